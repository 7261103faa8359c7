/*
 * Builds, with Anko, the edit-profile form for the owning fragment: a scrollable column with a
 * photo picker, text fields, gender, province and city pickers and an ID-card image, and an update
 * button pinned below it. Each input is stored in a public lateinit property as it is created, so
 * the owner can read and fill the fields after createView returns. The view model drives the
 * screen through LiveData observed on the fragment's view lifecycle. A loading flag enables the
 * button, province and city lists fill the dropdown adapters, and selected positions move the
 * spinners. User actions call back into the fragment for image permissions and the update, and
 * into the view model when a province is picked.
 */
package unnamed

import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import java.text.DecimalFormat
import java.util.Calendar
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.collect
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

/**
 * The view model comes in through the constructor and is observed during createView. Every
 * observer is bound to ui.owner.viewLifecycleOwner, so observation follows the fragment's view
 * lifecycle rather than the fragment's.
 */
class EditProfileUI(private val viewmodel: EditProfileViewModel) : AnkoComponent<EditProfileFragment> {
    /**
     * Every property below is assigned only while createView runs, and reading one before that
     * throws UninitializedPropertyAccessException. This spinner's selection is shown in provinces
     * and its position is passed to viewmodel.selectProvince.
     */
    lateinit var spinProvincies: SpinnerView
    lateinit var spinCity: SpinnerView
    /**
     * Shows the chosen province; it is not focusable, so its text comes from the spinner selection
     * rather than from typing.
     */
    lateinit var provinces: EditText
    lateinit var cities: EditText
    lateinit var name: EditText
    lateinit var email: EditText
    lateinit var phone: EditText
    lateinit var phone2: EditText
    /**
     * Holds the text of the entry picked in spinGender.
     */
    lateinit var gender: EditText
    /**
     * Kept in dd-mm-yyyy form by maskDateWatcher.
     */
    lateinit var dateBirth: EditText
    lateinit var sim: EditText
    lateinit var zipcode: EditText
    lateinit var address: EditText
    lateinit var photo: CircleImageView
    /**
     * ktp holds the full-width image with id img_id_card, while imgIdCard holds the 56dp
     * placeholder with id img_ktp.
     */
    lateinit var ktp: ImageView
    lateinit var imgIdCard: ImageView
    lateinit var textUploadktp: TextView
    lateinit var spinGender: SpinnerView

    /**
     * The root is a RelativeLayout so the button can be pinned to the bottom and the scroll view
     * laid out above it. The button is built first so the btnUpdate val is in scope for the scroll
     * view's above rule.
     */
    override fun createView(ui: AnkoContext<EditProfileFragment>): View {
        return ui.relativeLayout {
            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
            backgroundColorResource = R.color.white

            // Starts disabled; only the loading observer below enables it.
            val btnUpdate = loadingButtonPrimary {
                // The id is required because the scroll view's above(btnUpdate) rule refers to the
                // button by id.
                id = R.id.btn_update
                button.isEnabled = false
                buttonTextSize = 20f
                buttonTextResource = R.string.update
                initSpinner()
                setButtonOnClickListener {
                    // The update runs as a coroutine in the fragment's scope, so onUpdateProfile
                    // may suspend without blocking the click handler.
                    ui.owner.launch {
                        ui.owner.onUpdateProfile()
                    }
                }
                // loading is true once the profile has loaded: the button is ready, its spinner hidden.
                viewmodel.loading.observe(ui.owner.viewLifecycleOwner) {
                    button.isEnabled = it
                    // The same flag sets both the enabled state and the progress state, so a
                    // disabled button always shows loading and an enabled one never does.
                    if (it) {
                        hideLoading()
                    } else {
                        showLoading()
                    }
                }
                // Small paddings, a zero minHeight and no font padding keep the inner button close
                // to its text, and setAllCaps(false) keeps the string resource's own casing.
                withButton {
                    typeface = ResourcesCompat.getFont(context, R.font.lato_regular)
                    backgroundResource = R.drawable.background_ripple_primary_corner_10
                    textColorResource = R.color.colorPrimary
                    leftPadding = dip(10)
                    rightPadding = dip(10)
                    topPadding = dip(2)
                    bottomPadding = dip(2)
                    setAllCaps(false)
                    minHeight = dip(0)
                    includeFontPadding = false
                }
            }.lparams(width = matchParent, height = wrapContent) {
                margin = dip(12)
                alignParentBottom()
            }

            // Fills the space above the button (see the above rule at its end), so the form
            // scrolls while the button stays visible.
            nestedScrollView {
                backgroundColorResource = R.color.colorBackground
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    relativeLayout {
                        backgroundColorResource = R.color.edit_profile_fragment
                        // The photo and its label both ask for permissions with
                        // GALLERY_REQUEST_CODE, so a tap on either starts the same gallery flow.
                        photo = circleImageView {
                            // The id is needed by the label's below(photo) rule.
                            id = R.id.photo
                            imageResource = R.drawable.ic_camera
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    ui.owner.askImagePermissions(EditProfileFragment.GALLERY_REQUEST_CODE)
                                }
                            })
                        }.lparams(width = dip(90), height = dip(90)) {
                            centerHorizontally()
                            topMargin = dip(22)
                        }
                        // theme = 0 builds a plain TextView without wrapping its context in
                        // another theme.
                        ankoView({ TextView(it) }, theme = 0) {
                            typeface = ResourcesCompat.getFont(context, R.font.lato_regular)
                            id = R.id.photo_label
                            textSize = 14f
                            textColorResource = R.color.colorTextGray
                            textResource = R.string.change_photo
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    ui.owner.askImagePermissions(EditProfileFragment.GALLERY_REQUEST_CODE)
                                }
                            })
                        }.lparams {
                            centerHorizontally()
                            below(photo)
                            bottomMargin = dip(15)
                            topMargin = dip(8)
                        }
                    }.lparams(width = matchParent, height = wrapContent)
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        singleLine = true
                        padding = dip(15)
                        hintResource = R.string.hint_name
                        id = R.id.name
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        setMaxLength(90)
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_person_blue, 0, 0, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        // The key listener allows only the 26 Latin letters in upper and lower
                        // case; spaces, digits and punctuation are not among them.
                        keyListener = DigitsKeyListener.getInstance("qwertzuiopasdfghjklyxcvbnmQWERTZUIOPASDFGHJKLYXCVBNM")
                        // setRawInputType changes the keyboard type without replacing the key
                        // listener above. Setting inputType instead would reset keyListener, so
                        // this must stay a raw call made after it.
                        setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                        highlightEditTextLinks(arrayOf("*"))
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        name = this
                    }
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        padding = dip(15)
                        singleLine = true
                        hintResource = R.string.hint_email
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_email_blue, 0, 0, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        // Disabled, so the value shown cannot be edited here; it only displays
                        // text set on it from code.
                        isEnabled = false
                        highlightEditTextLinks(arrayOf("*"))
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        email = this
                    }
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        padding = dip(15)
                        hintResource = R.string.hint_phone
                        id = R.id.edtPhone
                        singleLine = true
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_phone, 0, 0, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        setMaxLength(15)
                        // Numeric keyboard, combined with the 15-character cap set above.
                        inputType = InputType.TYPE_CLASS_NUMBER
                        highlightEditTextLinks(arrayOf("*"))
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        phone = this
                    }
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        padding = dip(15)
                        singleLine = true
                        hintResource = R.string.hint_phone2
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_group, 0, 0, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        // Capped at 14 characters, one fewer than the first phone field.
                        setMaxLength(14)
                        inputType = InputType.TYPE_CLASS_NUMBER
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        phone2 = this
                    }
                    // The spinner is added first and the edit text second, so in this FrameLayout
                    // the edit text is drawn on top and receives taps. The spinner sits behind it,
                    // 40dp in, and only supplies the dropdown.
                    frameLayout {
                        spinGender = spinnerView {
                            // Entries come from the R.array.genders resource and are fixed when
                            // the view is built, unlike the province and city lists, which come
                            // from the view model.
                            adapter = ArrayAdapter.createFromResource(
                                ui.ctx,
                                R.array.genders,
                                android.R.layout.simple_spinner_dropdown_item
                            )
                            // Opens the dropdown 40dp lower than the spinner would place it by
                            // default.
                            dropDownVerticalOffset = dip(40)
                        }.lparams(width = matchParent, height = wrapContent) { leftMargin = dip(40) }
                        editText {
                            applyFontToEditText()
                            textSize = 14f
                            singleLine = true
                            padding = dip(15)
                            hintResource = R.string.hint_gender
                            hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                            val left = R.drawable.ic_ungroup
                            val right = R.drawable.ic_down
                            setCompoundDrawablesRelativeWithIntrinsicBounds(left, 0, right, 0)
                            backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                            compoundDrawablePadding = dip(8)
                            // Not focusable and not long-clickable, so no keyboard or text
                            // selection opens. A tap goes only to the click listener, which opens
                            // the spinner.
                            isFocusable = false
                            isLongClickable = false
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    spinGender.performClick()
                                }
                            })
                            highlightEditTextLinks(arrayOf("*"))
                        }.lparams(width = matchParent, height = wrapContent).apply { gender = this }

                        // Writes the chosen entry's text into gender and ignores the position, so
                        // the owner reads the gender as text.
                        spinGender.setOnItemSelected { _, name ->
                            gender.setText(name)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        singleLine = true
                        padding = dip(15)
                        hintResource = R.string.hint_date_birth
                        id = R.id.date
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        val left = R.drawable.ic_calendar
                        val right = R.drawable.dropdown_gray
                        setCompoundDrawablesRelativeWithIntrinsicBounds(left, 0, right, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        // Numeric keyboard for the digits; the mask inserts the dashes and
                        // placeholder letters itself.
                        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        maskDateWatcher(ui)
                        highlightEditTextLinks(arrayOf("*"))
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        dateBirth = this
                    }
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        singleLine = true
                        padding = dip(15)
                        hintResource = R.string.hint_sim
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        val left = R.drawable.ic_sim_gray
                        val right = R.drawable.dropdown_gray
                        setCompoundDrawablesRelativeWithIntrinsicBounds(left, 0, right, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        // Gets the same dd-mm-yyyy mask and end-icon date picker as the birth date
                        // field.
                        maskDateWatcher(ui)
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        sim = this
                    }
                    frameLayout {
                        spinProvincies = spinnerView {
                            // Starts empty; names arrive only through provinceNames.
                            val adaptProv = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
                                android.R.id.text1)
                            adapter = adaptProv
                            dropDownVerticalOffset = dip(40)
                            // The value goes straight to setSelection, so it is used as a position
                            // in the adapter list. A null value is skipped and leaves the current
                            // selection in place.
                            viewmodel.selectedProvinceId.observe(ui.owner.viewLifecycleOwner) {
                                if (it != null) setSelection(it)
                            }
                            viewmodel.provinceNames.observe(ui.owner.viewLifecycleOwner) {
                                // The adapter is refilled inside a coroutine in the fragment's
                                // scope. clear followed by addAll replaces the whole list with the
                                // new names.
                                ui.owner.launch {
                                    adaptProv.clear()
                                    adaptProv.addAll(it)
                                }
                            }
                        }.lparams(
                            width = matchParent,
                            height = wrapContent
                        ) { leftMargin = dip(40) }
                        editText {
                            applyFontToEditText()
                            textSize = 14f
                            singleLine = true
                            padding = dip(15)
                            hintResource = R.string.hint_province
                            hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                            val left = R.drawable.ic_map
                            val right = R.drawable.ic_down
                            setCompoundDrawablesRelativeWithIntrinsicBounds(left, 0, right, 0)
                            backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                            compoundDrawablePadding = dip(8)
                            isFocusable = false
                            isLongClickable = false
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    spinProvincies.performClick()
                                }
                            })
                            // A user pick sends the position to viewmodel.selectProvince and shows
                            // the name in provinces. provinces is assigned only after this block,
                            // but the lambda reads it only when it is called.
                            spinProvincies.setOnItemSelected { position, name ->
                                viewmodel.selectProvince(position)
                                provinces.setText(name)
                            }
                            highlightEditTextLinks(arrayOf("*"))
                        }.lparams(width = matchParent, height = wrapContent).apply {
                            provinces = this
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }
                    frameLayout {
                        // Created outside the spinner block so the cityNames observer further down
                        // can refill it.
                        val adaptCity = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
                            android.R.id.text1)
                        spinCity = spinnerView {
                            adapter = adaptCity
                            dropDownVerticalOffset = dip(40)
                            // As with provinces, the value is used as an adapter position, and
                            // null is skipped.
                            viewmodel.selectedCityId.observe(ui.owner.viewLifecycleOwner) { id ->
                                if (id != null) setSelection(id)
                            }
                        }.lparams(width = matchParent, height = wrapContent) { leftMargin = dip(40) }
                        editText {
                            applyFontToEditText()
                            textSize = 14f
                            singleLine = true
                            padding = dip(15)
                            hintResource = R.string.hint_city
                            hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                            val left = R.drawable.ic_map
                            val right = R.drawable.ic_down
                            setCompoundDrawablesRelativeWithIntrinsicBounds(left, 0, right, 0)
                            backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                            compoundDrawablePadding = dip(8)
                            isFocusable = false
                            isLongClickable = false
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    spinCity.performClick()
                                }
                            })
                            highlightEditTextLinks(arrayOf("*"))
                        }.lparams(width = matchParent, height = wrapContent).apply {
                            cities = this
                        }
                        // Registered after cities is assigned, because the callback writes to it.
                        // Each new list replaces the adapter content and puts the list's first
                        // name in the field, so after a province change the field shows the first
                        // city rather than the old choice. A null list leaves the adapter empty.
                        viewmodel.cityNames.observe(ui.owner.viewLifecycleOwner) {
                            cities.setText(it?.firstOrNull())
                            adaptCity.clear()
                            adaptCity.addAll(it.orEmpty())
                        }
                        // A user pick replaces that default text with the chosen name; the
                        // position is not passed to the view model.
                        spinCity.setOnItemSelected { _, name -> cities.setText(name) }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        singleLine = true
                        padding = dip(15)
                        hintResource = R.string.hint_zipcode
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_location, 0, 0, 0)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        compoundDrawablePadding = dip(8)
                        setMaxLength(15)
                        // Numeric keyboard, capped at 15 characters.
                        inputType = InputType.TYPE_CLASS_NUMBER
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply { zipcode = this }
                    // The only multi-line field here: no singleLine, at least 90dp high, text
                    // starting at the top and start edge, capped at 190 characters.
                    editText {
                        applyFontToEditText()
                        textSize = 14f
                        padding = dip(15)
                        backgroundDrawable = createRoundedDrawable(colorId = R.color.edit_profile_fragment)
                        minimumHeight = dip(90)
                        gravity = Gravity.TOP or Gravity.START
                        hintResource = R.string.hint_address
                        id = R.id.address
                        setMaxLength(190)
                        hintTextColor = ContextCompat.getColor(context, R.color.gray_b5)
                        highlightEditTextLinks(arrayOf("*"))
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }.apply {
                        address = this
                    }
                    // The placeholder, the wide image and the label all ask for
                    // CAMERA_REQUEST_CODE, so a tap on any of them starts the same camera flow.
                    relativeLayout {
                        backgroundColorResource = R.color.edit_profile_fragment
                        imgIdCard = imageView {
                            // The id lets the label below be placed with below(imgIdCard).
                            id = R.id.img_ktp
                            imageResource = R.drawable.ic_photo_blank
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    ui.owner.askImagePermissions(EditProfileFragment.CAMERA_REQUEST_CODE)
                                }
                            })
                        }.lparams(width = dip(56), height = wrapContent) {
                            centerHorizontally()
                            topMargin = dip(22)
                        }
                        // hide() is called as this wide image is built. It shares the
                        // placeholder's top margin and horizontal centring, so both occupy the
                        // same area, and it is stored in ktp.
                        imageView {
                            id = R.id.img_id_card
                            hide()
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    ui.owner.askImagePermissions(EditProfileFragment.CAMERA_REQUEST_CODE)
                                }
                            })
                        }.lparams(width = matchParent, height = dip(150)) {
                            centerHorizontally()
                            topMargin = dip(22)
                            bottomMargin = dip(22)
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                        }.apply {
                            ktp = this
                        }
                        ankoView({ TextView(it) }, theme = 0) {
                            typeface = ResourcesCompat.getFont(context, R.font.lato_regular)
                            textSize = 14f
                            textColorResource = R.color.gray_b5
                            textResource = R.string.upload_ktp
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(view: View) {
                                    ui.owner.askImagePermissions(EditProfileFragment.CAMERA_REQUEST_CODE)
                                }
                            })
                        }.lparams {
                            below(imgIdCard)
                            centerHorizontally()
                            bottomMargin = dip(15)
                        }.apply {
                            textUploadktp = this
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(12)
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }.lparams(width = matchParent, height = matchParent) {
                above(btnUpdate)
            }
        }
    }

    /**
     * Keeps the field in dd-mm-yyyy form while the user types, and lets a tap on the end drawable
     * open a date picker. The state current, currentSize and cal lives in this closure, so each
     * field that calls the method gets its own copy. All listeners are installed inside post.
     */
    fun EditText.maskDateWatcher(ui: AnkoContext<EditProfileFragment>) {
        // The last text this watcher wrote. A change equal to it is the echo of its own setText
        // and is skipped.
        var current = ""
        // Supplies the placeholder letters for the positions not yet filled, one letter per
        // missing digit.
        val ddmmyyyy = "DDMMYYYY"
        // The digit count seen on the previous change, used to tell a deletion from typing.
        var currentSize = 0
        // Created once and reused for every clamp; DAY_OF_MONTH, MONTH and YEAR are set on it
        // before the day limit is read.
        val cal = Calendar.getInstance()
        // Read while the view is built: the block below is posted and may run after the view is
        // gone.
        val viewLifecycle = ui.owner.viewLifecycleOwner.lifecycle

        // Runs later from the view's message queue, not during createView.
        post {
            // The fallback start date for the picker, taken when post ran, used when the field's
            // text does not parse.
            val calendar = Calendar.getInstance()
            // Two-digit pattern, so 5 is written as "05".
            val formatter = DecimalFormat("00")
            val collectJob = ui.owner.launch {
                // Collection runs in the fragment's coroutine scope and stops when that scope is
                // cancelled or this field's view is destroyed.
                rxTextChanges().collect {
                    // The setText below fires this collector again with current, and this check
                    // stops that from looping.
                    if (it != current) {
                        // Keeps only digits: the dashes and placeholder letters the mask added,
                        // and any dots, are removed. For example, "12-3M-YYYY" becomes "123".
                        val cleanString = it.replace("[^\\d.]|\\.".toRegex(), "")
                        val cleanCurrent = current.replace("[^\\d.]|\\.".toRegex(), "")

                        // cl is the number of digits entered.
                        val cl = cleanString.length
                        // cursor position, moved past the separators already typed
                        var sel = cl
                        // Adds one for each dash the caret has passed: one dash after 2 digits and
                        // a second after 4, never more. For example, cl = 5 gives sel = 7, just
                        // after the fifth digit in "12-34-5YYY".
                        var i = 2
                        while (i <= cl && i < 6) {
                            sel++
                            i += 2
                        }
                        // The same digits as before means the edit changed only non-digits, such
                        // as a deleted dash, so the caret steps back one.
                        if (cleanString == cleanCurrent)
                            sel--

                        var sop: String
                        // With fewer than 8 digits the rest is padded from the placeholder: "123"
                        // becomes "123MYYYY", shown as "12-3M-YYYY".
                        if (cleanString.length < 8) {
                            sop = cleanString + ddmmyyyy.substring(cleanString.length)
                        } else {
                            // With 8 or more digits, only the first 8 are read as day, month and
                            // year; any further digits are dropped by the reformat below.
                            var day = cleanString.substring(0, 2).toInt()
                            var mon = cleanString.substring(2, 4).toInt()
                            var year = cleanString.substring(4, 8).toInt()

                            // The month is clamped to 1..12: "13" becomes 12 and "00" becomes 1.
                            mon = when {
                                mon < 1 -> 1
                                mon > 12 -> 12
                                else -> mon
                            }

                            // The day is set to 1 before the month so the day the calendar already
                            // holds cannot push it into the next month. With 31 left in and
                            // February set, the lenient calendar would move to March and report 31
                            // days.
                            cal.set(Calendar.DAY_OF_MONTH, 1)
                            cal.set(Calendar.MONTH, mon - 1)
                            // The year is clamped to 1900..2100, so it always has four digits in
                            // the format below.
                            year = when {
                                year < 1900 -> 1900
                                year > 2100 -> 2100
                                else -> year
                            }
                            cal.set(Calendar.YEAR, year)

                            // The day is capped at the month's length. "31022023" becomes
                            // 28-02-2023, and "30022024" becomes 29-02-2024 because 2024 is a leap
                            // year. Smaller values, including 00, are kept.
                            if (day > cal.getActualMaximum(Calendar.DATE))
                                day = cal.getActualMaximum(Calendar.DATE)

                            // %02d on the four-digit year still gives four characters, so sop is
                            // always eight digits here.
                            sop = String.format("%02d%02d%02d", day, mon, year)
                        }
                        // Splits the eight characters into dd-mm-yyyy, ten characters in all.
                        sop = String.format(
                            "%s-%s-%s", sop.substring(0, 2),
                            sop.substring(2, 4),
                            sop.substring(4, 8)
                        )

                        // Keeps the caret from going below 0; the next setSelection keeps it
                        // within the text's length.
                        sel = if (sel < 0) 0 else sel
                        current = sop
                        // This fires the collector again, and the current check skips that pass.
                        setText(current)
                        setSelection(if (sel < current.length) sel else current.length)
                        // On a deletion, a caret just after a dash (position 3 or 6) moves before
                        // it. For example, deleting the 3 from "12-3M-YYYY" leaves cl = 2 and sel
                        // = 3, so the caret goes to 2 in "12-MM-YYYY".
                        if (cl < currentSize) {
                            if (sel == 3)
                                setSelection(2)
                            if (sel == 6)
                                setSelection(5)
                        }
                        // Saved for the next change's deletion check.
                        currentSize = cl
                    }
                }
            }
            // Cancels the collecting coroutine when the fragment's view is destroyed, using the
            // lifecycle captured while the view was built, so the collector does not outlive the
            // field.
            viewLifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) collectJob.cancel()
            })

            // Only ACTION_DOWN is examined. The listener always returns false, so the field's own
            // touch handling, such as focus and caret placement, still runs.
            setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // a tap on the end drawable opens the date picker
                    val xDrawable = right - paddingRight - compoundDrawables[2].bounds.width()
                    if (event.rawX >= xDrawable) {
                        // No picker is shown when fragmentManager is null.
                        ui.owner.fragmentManager?.let {
                            // The picker opens on the field's date when the text parses as
                            // dd-MM-yyyy, and otherwise on the fallback calendar.
                            val parseCal = DateUtils.parseCalendar(text.toString(), "dd-MM-yyyy")
                            val setCal = parseCal ?: calendar
                            // The picker's month is zero-based, hence monthOfYear + 1. Picking 5
                            // March 1990 gives monthOfYear 2 and the text "05-03-1990", which the
                            // collector then reads as eight valid digits and keeps. The dialog is
                            // shown with the tag "birth".
                            DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                                setText(formatter.format(dayOfMonth) + "-" + formatter.format(monthOfYear + 1) + "-" + formatter.format(year))
                            }, setCal.get(Calendar.YEAR),
                                setCal.get(Calendar.MONTH), setCal.get(Calendar.DAY_OF_MONTH))
                                .show(it, "birth")
                        }
                    }
                }
                // Returning false leaves the event unconsumed.
                false
            }
        }
    }
}
