/*
 * Kotlin extension and helper functions for Android views: Glide image loading, spans that bold,
 * colour or make phrases clickable, RxJava PublishSubjects fed by text listeners, click and
 * selection listeners, fonts and colours, rounded GradientDrawables, visibility toggles, EditText
 * validators, deep-link launching and a static-map URL. Most functions act only on the receiver
 * view and return at once. The listener helpers install a listener that stays on the view until it
 * is replaced. The validators set the field's error text and return false on failure; all except
 * validateInput also move focus to the field.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import id.co.sellara.mitsubishimotors.base.view.CircleImageView

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

/**
 * default only sets the placeholder shown while loading; a failed load always shows place_holder.
 * Glide.with(this) ties the request to the view's lifecycle, and into(this) cancels an earlier
 * request on the same view, so a recycled row does not end up with an older image.
 */
fun ImageView.loadImage(url: String?, default: Int = R.drawable.place_holder) {
    val requestOption = RequestOptions()
        .placeholder(default)
        .error(R.drawable.place_holder)

    Glide.with(this)
        .load(url)
        .apply(requestOption)
        .into(this)
}

@SuppressLint("ClickableViewAccessibility")
fun TextView.linkifyText(links: Array<String>, clickableSpans: Array<ClickableSpan>) {
    // Spans go on a copy of the current text. For each link only its first occurrence gets both a
    // bold StyleSpan and the ClickableSpan at the same index, so clickableSpans needs at least as
    // many entries as links.
    val textContent = SpannableString(this.text)
    links.forEachIndexed { index, s ->
        val span = clickableSpans[index]
        val startIndexOfLink = this.text.indexOf(s)
        textContent.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            startIndexOfLink,
            startIndexOfLink + s.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textContent.setSpan(
            span,
            startIndexOfLink,
            startIndexOfLink + s.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

    }
    // LinkMovementMethod is what passes taps to the ClickableSpans; without it the text is bold
    // but does not respond. The SPANNABLE buffer type keeps the spans.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(textContent, TextView.BufferType.SPANNABLE)
}

/**
 * The subject is hot and never completes: only subscribers present when the text changes receive
 * values, and nothing is replayed.
 */
fun SearchView.rxTextChanges(): PublishSubject<String> {
    val subject = PublishSubject.create<String>()
    // setOnQueryTextListener replaces any earlier listener, so a second call leaves the first
    // subject silent.
    this.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            // Returning false leaves submit to the SearchView's default handling.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // Empty text is not emitted, so clearing the query sends nothing; e.g. typing "ab" and
            // then deleting both letters emits "a", "ab", "a".
            if (newText.isNotEmpty()) {
                subject.onNext(newText)
            }
            return true
        }
    })
    return subject
}


fun AutoCompleteTextView.rxTextChanges(): PublishSubject<String> {
    val subject = PublishSubject.create<String>()
    // addTextChangedListener adds rather than replaces, so each call adds another watcher with its
    // own subject. Unlike the SearchView form, every change is emitted, an empty string included.
    this.addTextChangedListener(object :TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Fires on every edit, setText calls made from code included.
            subject.onNext(s.toString())
        }

    })
    return subject
}
fun EditText.rxTextChanges(): PublishSubject<String> {
    val subject = PublishSubject.create<String>()
    // Same behaviour as the AutoCompleteTextView form: one new watcher per call, and every change
    // is emitted.
    this.addTextChangedListener(object :TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            subject.onNext(s.toString())
        }

    })
    return subject
}

/**
 * crossinline is needed because unit is called from inside the anonymous listener object, not
 * directly in this function. The listener replaces any earlier one, and unit is not called when
 * the selection is cleared.
 */
inline fun Spinner.setOnItemSelected(crossinline unit: (Int, String?) -> Unit) {
    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        // Android also calls this for the initial selection when the adapter is laid out, not only
        // when the user picks an item. The string is the Spinner's own selectedItem.toString();
        // e.g. position 2 of an adapter of strings gives (2, that string).
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val selected = selectedItem.toString()
            unit(position, selected)
        }
    }
}



/**
 * Clicks are wired to each child as it attaches and cleared as it detaches, so recycled views do
 * not keep an old listener and the adapter needs no click code.
 */
fun RecyclerView.setOnSupporItemClickListener(mListener: (RecyclerView, Int, View) -> Unit) {

    val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }

        override fun onChildViewAttachedToWindow(view: View) {
            view.setOnClickListener(clickListener)
        }

        // One lambda is shared by all children. It looks up the holder at click time, so the
        // position passed is the current adapterPosition, which is RecyclerView.NO_POSITION if the
        // item was removed and layout has not run yet.
        private val clickListener: (View) -> Unit = {
            val holder = getChildViewHolder(it)
            mListener(this@setOnSupporItemClickListener, holder.adapterPosition, it)
        }
    }
    // This adds rather than replaces: calling it twice installs two attach listeners that both set
    // the child's single click listener, so only one mListener runs per click.
    addOnChildAttachStateChangeListener(attachListener)
}


/**
 * Function for handling deeplink: opens the screen whose intent filter (in the manifest) takes the URL, e.g.
 * sellara://login, motorapp://home?type=firstLaunch.
 *
 * @param [url] String
 * @param [requestCode] Int; a result is asked for when it is 0 or more
 * @return Boolean, false when no screen takes the URL
 */
fun Activity.openDeepLink(url: String, requestCode: Int = -1): Boolean {
    // Only ActivityNotFoundException, thrown when no activity takes the intent, is caught; other
    // failures from deepLinkIntent or the launch propagate.
    return try {
        startActivityForResult(deepLinkIntent(this, url), requestCode)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

/**
 * ResourcesCompat.getFont loads the font synchronously on the calling thread.
 */
fun TextView.applyCustomFont(){
    this.typeface = ResourcesCompat.getFont(this.context,
        R.font.aeonik_regular
    )
}

/** The app font on the given text view (the form the code-built layouts call). */
@JvmName("applyCustomFontOf")
fun applyCustomFont(textView: TextView) = textView.applyCustomFont()

/** The caption font (light) on the given text view. */
fun applyCustomCaptionFont(textView: TextView) {
    textView.typeface = ResourcesCompat.getFont(textView.context, R.font.light)
}

fun TextView.applyPrimaryTextStyle() {
    ViewUtils.applyTextColor(this, R.color.primary)
}

fun TextView.applySecondaryTextStyle() {
    ViewUtils.applyTextColor(this, R.color.secondary)
}

fun EditText.applyFontToEditText() {
    this.typeface = ResourcesCompat.getFont(this.context,
        R.font.input_font
    )
}

/**
 * Undoes both hide and makeInvisible.
 */
fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.createRoundedDrawable(
    cornerRadius: Float = 10f,
    @ColorRes colorId: Int = R.color.border,
    solidColor: Boolean = false
): GradientDrawable {
    // cornerRadius and the stroke width of 2 are pixels, not dp. With solidColor false there is no
    // fill, only a 2 px outline in colorId; with true, the fill and the outline share that colour.
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        if (solidColor) {
            setColor(ContextCompat.getColor(this@createRoundedDrawable.context, colorId))
        }
        this.cornerRadius = cornerRadius
        setStroke(2, ContextCompat.getColor(this@createRoundedDrawable.context, colorId))
    }
}

/**
 * color goes through Color.parseColor, which takes forms such as "#RRGGBB" or "#AARRGGBB" and
 * throws IllegalArgumentException on anything it cannot parse. It is parsed twice when solidColor
 * is true.
 */
fun View.createRoundedDrawableFromColor(
    cornerRadius: Float = 10f,
    color: String,
    solidColor: Boolean = false
): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        if (solidColor) {
            setColor(Color.parseColor(color))
        }
        this.cornerRadius = cornerRadius
        setStroke(2, Color.parseColor(color))
    }
}

/**
 * Length counts the raw characters, untrimmed, so spaces count; e.g. minLength 8 with "abc" sets
 * invalidMsg, focuses the field and returns false, while "abcdefgh" returns true.
 */
fun EditText.validateMinLength(invalidMsg: String, minLength: Int): Boolean {
    return if (this.text.toString().length < minLength) {
        this.error = invalidMsg
        this.requestFocus()
        false
    } else {
        true
    }
}

fun <T: Fragment> T.createAnkoView(
    container: ViewGroup?,
    ankoComponent: AnkoComponent<T>
): View? {

    // Returns null when the fragment has no container; otherwise the component builds its view in
    // an AnkoContext owned by this fragment.
    return container?.context?.let { ctx ->
        AnkoContext.create(ctx, this)?.let { scope ->
            ankoComponent.createView(scope)
        }
    }
}


/**
 * The placement is relative: start is the left side in left-to-right layouts and the right side in
 * right-to-left ones. Passing null for the other three slots clears them, and a null drawableIcon
 * clears the start icon as well. The default padding is 8dp converted to pixels by the view's
 * density, e.g. 16 px at density 2.
 */
fun TextView.setStartDrawable(@DrawableRes drawableIcon: Int?, padding: Int = dip(8)) {
    val createdDrawable = drawableIcon?.let { VectorDrawableCompat.create(resources, it, null) }
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(createdDrawable, null, null, null);
    this.compoundDrawablePadding = padding
}

/**
 * Same as setStartDrawable but for the end slot; it also clears any start, top and bottom icon.
 */
fun TextView.setEndDrawable(@DrawableRes drawableIcon: Int?, padding: Int = dip(8)){
    val createdDrawable = drawableIcon?.let { VectorDrawableCompat.create(resources, it, null) }
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, createdDrawable, null);
    this.compoundDrawablePadding = padding
}

fun View.hide() {
    this.visibility = View.GONE
}

fun Activity.hideKeyboard() {
    // Does nothing when no view in the activity has focus, since the window token comes from the
    // focused view.
    this.currentFocus?.let { focus ->
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}

fun EditText.highlightEditTextLinks(links: Array<String>) {
    // Works on the hint, not the text. Only the first occurrence of each phrase is coloured, and
    // phrases missing from the hint are skipped.
    val textContent = SpannableString(this.hint)
    links.forEach { s ->
        val startIndexOfLink = this.hint.indexOf(s)
        if (startIndexOfLink >= 0) {
            textContent.setSpan(
                ForegroundColorSpan(Color.parseColor("#ED0000")), startIndexOfLink,
                startIndexOfLink + s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
    // Assigning the SpannableString keeps the colour spans; a plain String would drop them.
    this.hint = textContent
}

/**
 * These single-phrase forms wrap the array versions. Because EditText is a TextView, this one also
 * accepts EditText receivers.
 */
fun TextView.highlightTextHintLinks(link: String) = highlightTextHintLinks(arrayOf(link))

fun EditText.highlightEditTextHintLinks(link: String) = highlightEditTextLinks(arrayOf(link))

/**
 * Colours the hint in the same way as highlightEditTextLinks, for any TextView.
 */
fun TextView.highlightTextHintLinks(links: Array<String>) {
    val textContent = SpannableString(this.hint)
    links.forEach { s ->
        val startIndexOfLink = this.hint.indexOf(s)
        if (startIndexOfLink >= 0) {
            textContent.setSpan(
                ForegroundColorSpan(Color.parseColor("#ED0000")), startIndexOfLink,
                startIndexOfLink + s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
    this.hint = textContent
}

fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}

/**
 * text.length counts every character, so a field holding only spaces passes.
 */
fun EditText.validateNotEmpty(emptyMsg: String): Boolean {
    return if (this.text.length == 0) {
        this.error = emptyMsg
        this.requestFocus()
        false
    } else {
        true
    }
}

/**
 * More than one character is needed before StringUtils.isValidInput is consulted, so "a" fails
 * without that check. On failure only the error is set and focus stays where it is.
 */
fun EditText.validateInput(invalidMsg: String): Boolean {
    return if (this.text.length > 1) {
        if (StringUtils.isValidInput(this.text.toString())) {
            true

        } else {
            this.error = invalidMsg
            false
        }
    } else {
        this.error = invalidMsg
        false
    }
}

fun EditText.validateNotEmptyAndValid(
    emptyMsg: String,
    notvalid: String
): Boolean {
    // The two failures get different messages: emptyMsg for "", and notvalid when
    // StringUtils.isNumericOnly rejects the text.
    return if (this.text.length == 0) {
        this.error = emptyMsg
        this.requestFocus()
        false
    } else {
        if (StringUtils.isNumericOnly(this.text.toString())) {
            true
        } else {
            this.error = notvalid
            this.requestFocus()
            false
        }
    }
}

fun String.isValidEmail(): Boolean {
    // Patterns.EMAIL_ADDRESS must match the whole string, so leading or trailing spaces make it
    // fail.
    return if (this.isNotEmpty()) Patterns.EMAIL_ADDRESS.matcher(this).matches()
    else false
}

fun EditText.validateEmailField(
    emptyMsg: String,
    notvalid: String
): Boolean {
    // Same flow as validateNotEmptyAndValid, with isValidEmail in place of the numeric check.
    return if (this.text.length == 0) {
        this.error = emptyMsg
        this.requestFocus()
        false
    } else {
        if (this.text.toString().isValidEmail()) {
            true
        } else {
            this.error = notvalid
            this.requestFocus()
            false
        }
    }
}

fun EditText.setMaxLength(limit: Int) {
    // Replaces the whole filters array, so any earlier InputFilter on the field is dropped; e.g.
    // limit 10 also cuts pasted text to 10 characters.
    this.filters = arrayOf(InputFilter.LengthFilter(limit))
}

/**
 * dontAnimate is the only difference from loadImage; it tells Glide not to return animated
 * resources.
 */
fun ImageView.loadImageWithOptions(imageUrl: String?, placeHolder : Int = R.drawable.place_holder) {
    Glide.with(this)
        .load(imageUrl)
        .apply(
            RequestOptions()
                .dontAnimate()
                .placeholder(placeHolder)
                .error(R.drawable.place_holder)
        )
        .into(this)
}

/**
 * Takes a drawable resource id rather than a URL; the placeholder shows while Glide decodes it.
 */
fun CircleImageView.loadCircleImage(resourceImage: Int?, placeHolder : Int = R.drawable.place_holder) {
    Glide.with(this)
        .load(resourceImage)
        .apply(
            RequestOptions()
                .placeholder(placeHolder)
                .error(R.drawable.place_holder)
        )
        .into(this)
}

/** The screens' title text: primary colour. */
fun TextView.applyTextStyle() = applyPrimaryTextStyle()

/** Headings use the title font. */
fun TextView.applyHeaderCustomFont() {
    // Loaded synchronously like the other font helpers.
    typeface = ResourcesCompat.getFont(context, R.font.title_font)
}

/** Makes each phrase in the text clickable with the span at the same index; phrases not in the text are skipped. */
fun TextView.makeLinks(phrases: Array<String>, spans: Array<ClickableSpan>) {
    // Adds no bold style, unlike linkifyText. Only the first occurrence of each phrase gets its
    // span.
    val spannable = android.text.SpannableString(text)
    phrases.forEachIndexed { i, phrase ->
        val start = text.indexOf(phrase)
        if (start >= 0) spannable.setSpan(spans[i], start, start + phrase.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Without this movement method the spans receive no taps.
    movementMethod = android.text.method.LinkMovementMethod.getInstance()
    setText(spannable, TextView.BufferType.SPANNABLE)
}

/* The loaders above with their default placeholder, in the forms the chat rows call them. */
fun ImageView.loadImageWithDefaults(url: String?) = loadImage(url)

/**
 * The JVM name differs because this function and the loadImageWithDefaults extension both compile
 * to a static method taking (ImageView, String?), which would clash in one file class.
 */
@JvmName("loadImageWithDefaultsInto")
fun loadImageWithDefaults(view: ImageView, url: String?) = view.loadImage(url)

fun loadImageWithOptionsDefaults(view: ImageView, url: String?) = view.loadImageWithOptions(url)

fun CircleImageView.loadCircleImageWithDefaults(resourceImage: Int?) = loadCircleImage(resourceImage)

/**
 * No JvmName is needed here: the extension form also takes the placeholder parameter, so the JVM
 * signatures differ.
 */
fun loadCircleImage(view: CircleImageView, resourceImage: Int?) = view.loadCircleImage(resourceImage)

/**
 * The view keeps its layout space, unlike hide, which sets GONE.
 */
fun View.invisible() = makeInvisible()

/** A Google Static Maps picture of the point, with a marker, signed with the app's maps key. */
fun buildMapStaticUrl(latitude: String, longitude: String, context: Context): String =
    "https://maps.googleapis.com/maps/api/staticmap?center=$latitude,$longitude&zoom=16&size=400x200" +
        "&markers=$latitude,$longitude&key=" + context.getString(R.string.google_maps_key)
