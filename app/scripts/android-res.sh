#!/usr/bin/env bash
# Android resource step for a Maven build (no Android SDK, no Gradle).
#  1. unzips every AAR listed (in Maven resolution order) in target/aar-list.txt
#  2. merges their classes.jar (+ libs/*.jar) into target/classes  -> compile + test classpath
#  3. runs legacy aapt (Debian package `aapt`) on app res + all AAR res:
#       R.java for the app package and every AAR package -> target/generated-sources/r
#       binary resource apk                              -> target/resources.apk
#  4. writes com/android/tools/test_config.properties for Robolectric
# usage: android-res.sh <basedir> <builddir> <app-package> [framework-res.apk] [other R packages, :-separated]
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd); PKG=$3
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt" >&2; exit 1; }

# framework resources to compile against (-I): Debian package android-framework-res (API 29), project rule
FW=${4:-/usr/share/android-framework-res/framework-res.apk}
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$T/aars; mkdir -p "$AARS" "$T/classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
# aar-list.txt: ':'-separated list of .aar paths (maven-dependency-plugin build-classpath)
{ tr ':' '\n' < "$T/aar-list.txt"; echo; } | grep . > "$T/aar-list.lines" || true
while read -r aar; do
  name=$(basename "$aar" .aar)
  d=$AARS/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
done < "$T/aar-list.lines"
rm -rf "$T/classes/META-INF/MANIFEST.MF"
# test-scope-only AARs (androidx.test:monitor, espresso-idling-resource from Robolectric): classes -> target/test-classes
mkdir -p "$T/test-classes"
{ tr ':' '\n' < "$T/aar-list-test.txt"; echo; } | grep -vxF -f "$T/aar-list.lines" | grep . > "$T/aar-list-test.lines" || true
while read -r aar; do
  d=$AARS/test/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/test-classes" && jar xf "$j"); done
    touch "$d/.done"
  fi
done < "$T/aar-list-test.lines"
rm -rf "$T/test-classes/META-INF/MANIFEST.MF"

# aapt2-only syntax in AAR res -> legacy aapt syntax (in place, in target/aars; once)
if [ ! -f "$AARS/.fixed" ] || [ "$AARS/.fixed" -ot "$T/aar-list.txt" ]; then
  java "$(dirname "$0")/AarResFix.java" $(ls -d "$AARS"/*/res 2>/dev/null)
  touch "$AARS/.fixed"
fi
[ -n "${5:-}" ] && IFS=: read -ra OWN <<< "$5" && PKGS+=("${OWN[@]}")
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/r" \
  -F "$T/resources.apk"
set +x
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$PKG
PROPS
echo "android-res: ${#PKGS[@]} library R packages, apk $(stat -c %s "$T/resources.apk") bytes"
