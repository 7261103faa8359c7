#!/usr/bin/env bash
# Gathers the main source tree to compile: src/main/java less the files of left-out.txt (first-commit files that do not
# compile yet), plus each stand-in library under stubs/ (all but stubs/server and stubs/headunit, which are test-side).
# usage: sources.sh <root> <out-dir>
set -euo pipefail
ROOT=$(cd "$1" && pwd); OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$ROOT/src/main/java/." "$OUT/"
for d in "$ROOT"/stubs/*/; do [ -d "$d" ] || continue
  case "$(basename "$d")" in server|headunit) ;; *) cp -r "$d." "$OUT/" ;; esac
done
{ grep -v "^\s*\(#\|$\)" "$ROOT/left-out.txt" || true; } | while read -r f; do rm -f "$OUT/$f"; done
# MyApp.kt is compiled on its own, without the synthetic-view plugin (see app/pom.xml, execution compile-app)
rm -rf "$OUT-app"; mkdir -p "$OUT-app"
[ ! -f "$OUT/id/co/sellara/mitsubishimotors/MyApp.kt" ] || mv "$OUT/id/co/sellara/mitsubishimotors/MyApp.kt" "$OUT-app/"
