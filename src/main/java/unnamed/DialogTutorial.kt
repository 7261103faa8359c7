/*
 * Shows a full-screen tutorial overlay that dims the display, cuts a hole over a target view's
 * rectangle and floats a card of paged messages with an arrow pointing at that hole. newInstance
 * captures the target's global rectangle and every option into the fragment arguments, and
 * onCreateView reads them back and builds the whole view tree in code through buildLayout.
 * Placement is deferred with View.post: the spotlight bitmap is drawn once the image view is
 * attached, the card is moved once its size is known, and the arrow is placed from the card's
 * final position and then reveals both. The same RectF object is handed to all three placement
 * steps. Pressing the button on the last page reports argFrom to a ResultListener and dismisses,
 * and every dismissal notifies any DismissListener.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class DialogTutorial : BaseDialogFragment() {

    private val views = mutableMapOf<Int, View>()

    companion object {
        val TAG: String = DialogTutorial::class.java.name
        private val argDarkMode = TAG + "_darkmode"
        private val argMessage = TAG + "_message"
        private val argFrom = TAG + "_from"
        private val argRect = TAG + "_rect"
        private val argGravity = TAG + "_gravity"
        private val argStroke = TAG + "_stroke"
        private val argCenter = TAG + "_center"
        private val argImageMode = TAG + "_image_mode"

        // Builds the dialog for targetView; darkMode picks colours and drawables, gravity true
        // puts the card above the target (false below), stroke outlines the hole, isCenter centres
        // card and arrow on the target, and imageMode is passed on to each page.
        fun newInstance(
            fragment: Fragment?,
            targetView: View,
            messages: Array<String>,
            from: String,
            darkMode: Boolean = true,
            gravity: Boolean = true,
            stroke: Boolean = false,
            isCenter: Boolean = false,
            imageMode: Boolean = false,
        ): BaseDialogFragment {
            val rect = Rect()
            // The target's rectangle is taken now, in window coordinates, and stored as a RectF;
            // if targetView moves after this call the overlay still points at the old spot.
            targetView.getGlobalVisibleRect(rect)
            val context = targetView.context
            context.intDpToPixels(4)
            Logger2.log("Location Size " + rect.flattenToString())
            return bundleOf(
                argMessage to messages,
                argDarkMode to darkMode,
                argFrom to from,
                argRect to RectF(rect),
                argGravity to gravity,
                argStroke to stroke,
                argCenter to isCenter,
                argImageMode to imageMode
            ).let { m ->
                val dialog = DialogTutorial()
                // The target fragment is what onDismiss and the button click later cast to the
                // listener interfaces.
                dialog.setTargetFragment(fragment, 303)
                dialog.arguments = m
                dialog
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.id.tutorialDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background and FLAG_LAYOUT_NO_LIMITS let the dimming bitmap cover
        // the whole display, including areas normally kept for system bars.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        )
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val messages = arguments?.getStringArray(argMessage)
        val rect = arguments?.getParcelable<RectF>(argRect)

        val darkDrawableShowMore =
            VectorDrawableCompat.create(resources, R.drawable.indicatorActiveDark, null)
        val darkDrawableSelected =
            VectorDrawableCompat.create(resources, R.drawable.indicatorInactiveDark, null)
        val lightDrawableShowMore =
            VectorDrawableCompat.create(resources, R.drawable.indicatorActiveLight, null)
        val lightDrawableSelected =
            VectorDrawableCompat.create(resources, R.drawable.indicatorInactiveLight, null)

        // Both indicator drawables are chosen once here and shared by every indicator ImageView,
        // so the page listener only swaps references and never creates drawables.
        val drawableSelected =
            if (arguments?.getBoolean(argDarkMode) == true) {
                darkDrawableSelected
            } else {
                lightDrawableSelected
            }
        val drawableShowMore =
            if (arguments?.getBoolean(argDarkMode) == true) {
                darkDrawableShowMore
            } else {
                lightDrawableShowMore
            }
        return ui(this) {
            buildLayout(
                rect,
                messages,
                drawableShowMore,
                drawableSelected,
            )
        }.view
    }

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Both the target fragment and the activity are notified when each implements DismissListener,
     * so a caller can receive onDismiss twice.
     */
    override fun onDismiss(dialog: DialogInterface) {
        (targetFragment as? DismissListener)?.onDismiss()
        (activity as? DismissListener)?.onDismiss()
        super.onDismiss(dialog)
    }

    interface ResultListener {
        fun onTagSelected(tag: String?)
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is started, so the match-parent size is applied
        // here rather than in onCreate.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    override fun clearViews() {
        views.clear()
    }

    /**
     * Dropping the cached views after the view is destroyed keeps the map from holding a dead
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Builds root, spotlight image, card (indicators, pager, button) and arrow in that order; the
     * card and arrow start invisible and are only shown by positionImage, so they never flash at
     * their unplaced positions.
     */
    private fun Scope<out Fragment>.buildLayout(
        rect: RectF?,
        messages: Array<String>?,
        drawableShowMore: VectorDrawableCompat?,
        drawableSelected: VectorDrawableCompat?,
    ) {
        val rootLayout = ConstraintLayoutFactories.getConstraintLayoutFactory()
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(this), 0))
        val damList = ArrayList<ImageView>()
        rootLayout.layoutParams = ConstraintLayout.LayoutParams(
            LayoutSizes.matchParent,
            LayoutSizes.matchParent,
        )
        val wm = rootLayout.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        // getRealSize includes the system bar areas, so the bitmap and image view below span the
        // physical display rather than the app's usable area.
        display.getRealSize(point)

        // Full screen overlay with the target area cut out
        val image = SdkViewFactories.imageViewFactory
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(rootLayout), 0))
        // Posted because drawSpotlight reads the image view's on-screen position, which exists
        // only once it is attached.
        image.post {
            drawSpotlight(image, point, rect, this@DialogTutorial)
        }
        ViewInternals.addView(rootLayout, image)
        image.layoutParams = ConstraintLayout.LayoutParams(point.x, point.y)

        val card = CardViewFactories.getCardViewFactory()
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(rootLayout), 0))

        card.apply {
            id = View.generateViewId()
            makeInvisible()
            // The card's width and height are zero until it is measured, and positionCardView
            // needs both, so the move waits for a posted callback.
            post {
                positionCardView(this, this@DialogTutorial, rect, this@buildLayout)
            }
            cardElevation = 0f
            radius = 15f
        }

        val container = ConstraintLayoutFactories.getConstraintLayoutFactory()
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(card), 0))
        val padding = container.context.intDpToPixels(8)
        container.setPadding(padding, padding, padding, padding)
        ViewUtils.setBackgroundColorRes(
            container,
            if (arguments?.getBoolean(argDarkMode) == true) R.color.cardDark else R.color.cardLight,
        )

        // One page indicator per message
        val indicators = LinearLayoutFactories.getLinearLayoutFactory()
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(container), 0))
        indicators.id = View.generateViewId()
        indicators.orientation = LinearLayout.HORIZONTAL
        // One indicator per message, all starting in the inactive look; damList keeps them in page
        // order so index i matches pager page i.
        messages?.forEach { _ ->
            val imageView = SdkViewFactories.imageViewFactory
                .invoke(ViewInternals.wrapContext(ViewInternals.getContext(indicators), 0))
            imageView.setImageDrawable(drawableSelected)
            ViewInternals.addView(indicators, imageView)
            damList.add(imageView)
        }

        // The first indicator is marked active to match the pager's initial page; messages must
        // hold at least one entry, otherwise this index throws.
        damList[0].setImageDrawable(drawableShowMore)
        ViewInternals.addView(container, indicators)
        val indicatorParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        )
        indicatorParams.topMargin = container.context.intDpToPixels(8)
        indicatorParams.bottomMargin = container.context.intDpToPixels(8)
        indicatorParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        indicatorParams.validate()
        indicators.layoutParams = indicatorParams

        val pager = ViewPagerFactories.getViewPagerFactory()
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(container), 0))
        pager.id = View.generateViewId()
        if (messages != null) {
            val pagerItemSize = messages.size
            val fragmentManager = this@DialogTutorial.childFragmentManager
            // Pages are nested fragments, hence childFragmentManager; the factory builds each page
            // lazily from its message, e.g. position 2 gets messages[2] with the same dark and
            // image mode flags.
            if (pager.adapter == null) {
                val adapter = PagerFragmentAdapter(pagerItemSize, fragmentManager)
                adapter.setPageFactory { position ->
                    TutorialFragment.newInstance(
                        messages[position],
                        arguments?.getBoolean(argDarkMode) == true,
                        arguments?.getBoolean(argImageMode) ?: false,
                    ) to "tutorial"
                }
                pager.adapter = adapter
            }
        }
        ViewInternals.addView(container, pager)
        // The pager gets a fixed 120dp height below the indicators; longer page content is not
        // grown to fit.
        val pagerParams = ConstraintLayout.LayoutParams(
            LayoutSizes.matchParent,
            container.context.intDpToPixels(120),
        )
        pagerParams.topToBottom = indicators.id
        pagerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.validate()
        pager.layoutParams = pagerParams

        val textTitle = SdkViewFactories.textViewFactory
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(container), 0))
        textTitle.apply {
            text = "Lanjut"
            ViewUtils.setBackgroundColorRes(this, R.color.buttonBackground)
            ViewUtils.setLeftPadding(this, context.intDpToPixels(15))
            ViewUtils.setRightPadding(this, context.intDpToPixels(15))
            ViewUtils.setTopPadding(this, context.intDpToPixels(4))
            ViewUtils.setBottomPadding(this, context.intDpToPixels(4))
            setupPrimaryTextStyle(this)
            setupPrimaryButtonStyle(this)
            // The adapter count minus one is the last page index: with three messages, pages 0 and
            // 1 scroll right and page 2 reports and dismisses.
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View) {
                    val adapter = pager.adapter

                    if (adapter != null && (adapter.count - 1) == pager.currentItem) {
                        (targetFragment as ResultListener?)?.onTagSelected(arguments?.getString(argFrom))
                        (activity as ResultListener?)?.onTagSelected(
                            arguments?.getString(
                                argFrom
                            )
                        )
                        dismiss()
                    } else {
                        pager.arrowScroll(View.FOCUS_RIGHT)
                    }
                }
            })

            // Keeps the indicators in step with swipes as well as button presses: the selected
            // index gets drawableShowMore and all others drawableSelected.
            pager.addPageSelectedListener {
                damList.forEachIndexed { index, drawableSelectedImage ->
                    if (index == it) {
                        drawableSelectedImage.setImageDrawable(drawableShowMore)
                    } else {
                        drawableSelectedImage.setImageDrawable(drawableSelected)
                    }
                }
            }
        }
        ViewInternals.addView(container, textTitle)
        val buttonParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        )
        buttonParams.topToBottom = pager.id
        buttonParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        buttonParams.validate()
        textTitle.layoutParams = buttonParams

        ViewInternals.addView(card, container)
        ViewInternals.addView(rootLayout, card)
        // The card is fixed at 280dp wide; positionCardView uses that measured width to keep it on
        // screen.
        card.layoutParams = ConstraintLayout.LayoutParams(
            rootLayout.context.intDpToPixels(280),
            LayoutSizes.wrapContent,
        )

        val arrowPoint = SdkViewFactories.imageViewFactory
            .invoke(ViewInternals.wrapContext(ViewInternals.getContext(rootLayout), 0))
        arrowPoint.apply {
            makeInvisible()
            // The arrow points towards the target: down when the card sits above it (gravity
            // true), up when the card sits below.
            when (arguments?.getBoolean(argGravity) == true) {
                true -> {
                    when (arguments?.getBoolean(argDarkMode) == true) {
                        true -> setImageRes(R.drawable.arrowDownDark)
                        else -> setImageRes(R.drawable.arrowDownLight)
                    }
                }
                else -> {
                    when (arguments?.getBoolean(argDarkMode) == true) {
                        true -> setImageRes(R.drawable.arrowUpDark)
                        else -> setImageRes(R.drawable.arrowUpLight)
                    }
                }
            }
            scaleType = ImageView.ScaleType.FIT_XY
            // The arrow needs both its own measured size and the card's placed position, so it
            // defers twice through postImagePosition.
            post {
                postImagePosition(card, this, this@DialogTutorial, rect)
            }
        }
        ViewInternals.addView(rootLayout, arrowPoint)
        arrowPoint.layoutParams = ConstraintLayout.LayoutParams(
            rootLayout.context.intDpToPixels(32),
            rootLayout.context.intDpToPixels(32),
        )
        ViewInternals.addView(this, rootLayout)
    }

    // Places the card above or below the target, keeping it inside the screen width
    private fun positionCardView(
        cardView: CardView,
        messageDialog: DialogTutorial,
        rect: RectF?,
        ui: Scope<*>
    ) {
        // Centre mode: x = centreX - width / 2, e.g. centreX 540 and width 700 give 190. Otherwise
        // the card aligns with the target's left edge, or with its right edge when that would
        // overflow the screen width: left 500 plus width 700 exceeds 1080, so x = right - 700 -
        // 8dp.
        val xPos = if (messageDialog.arguments?.getBoolean(argCenter) == true) {
            val xPos = rect?.centerX() ?: 0f
            xPos - cardView.width / 2
        } else {
            // Without centre mode the rectangle must be non-null, as it is dereferenced directly.
            val xPos = rect!!.left + cardView.width > ui.ctx.resources.displayMetrics.widthPixels
            if (xPos) {
                rect.right - cardView.width - cardView.context.intDpToPixels(8)
            } else {
                rect.left - cardView.context.intDpToPixels(8)
            }
        }

        val chatMarginBottom = 18
        // Gravity true places the card's bottom 30dp above the target's top; false places its top
        // 18dp below the target's bottom.
        val yPos = if (messageDialog.arguments?.getBoolean(argGravity) == true) {
            val yPos = rect?.top ?: 0f
            yPos - cardView.height - cardView.context.intDpToPixels(30)
        } else {
            val yPos = rect?.bottom ?: 0f
            yPos + cardView.context.intDpToPixels(chatMarginBottom)
        }

        cardView.x = xPos
        cardView.y = yPos
    }

    private fun postImagePosition(
        cardView: CardView,
        imageView: ImageView,
        messageDialog: DialogTutorial,
        rect: RectF?,
    ) {
        // Queuing onto the card's own message queue runs this after the card's earlier posted
        // positioning, so cardView.y and height are read once set.
        cardView.post {
            positionImage(imageView, messageDialog, rect, cardView)
        }
    }

    // Places the arrow on the card edge facing the target, then shows both
    private fun positionImage(
        imageView: ImageView,
        messageDialog: DialogTutorial,
        rect: RectF?,
        cardView: CardView
    ) {
        val xPos = if (messageDialog.arguments?.getBoolean(argCenter) == true) {
            val xPos = rect?.centerX() ?: 0f
            xPos - imageView.width / 2
        } else {
            // right - width / 2 is the target's horizontal centre, so both branches centre the
            // arrow on the target; only a null rectangle differs, giving x from 0 in centre mode.
            rect!!.right - (rect.width() / 2) - imageView.width / 2
        }

        // Gravity true hangs the arrow from the card's bottom edge, overlapping it by height / 2.5
        // (a 32px arrow overlaps by 12.8px); otherwise it straddles the card's top edge by half
        // its height.
        val yPos = if (messageDialog.arguments?.getBoolean(argGravity) == true) {
            cardView.y + cardView.height - imageView.height.toFloat() / 2.5f
        } else {
            cardView.y - imageView.height.toFloat() / 2f
        }

        imageView.x = xPos
        imageView.y = yPos

        cardView.show()
        imageView.show()
    }

    // Dims the whole screen and clears the target rectangle
    private fun drawSpotlight(
        imageView: ImageView,
        size: Point,
        rect: RectF?,
        tutorial: DialogTutorial
    ) {
        val transparent = Paint(Paint.ANTI_ALIAS_FLAG)
        // CLEAR mode sets every pixel it draws to fully transparent, which is what punches the
        // hole through the dim fill.
        transparent.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        transparent.setAntiAlias(true)
        val stroke = Paint()
        stroke.style = Paint.Style.STROKE
        stroke.color = Color.WHITE

        val paint = Paint()
        paint.color = Color.parseColor("#D91D1D1D")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        val layoutLocation = IntArray(2)
        imageView.getLocationOnScreen(layoutLocation)
        Logger2.log("Location target " + layoutLocation.joinToString())

        Logger2.log("canvas height " + size.y)
        Logger2.log("canvas width " + size.x)

        // The image view's global top is the offset between the target's stored coordinates and
        // this bitmap's own coordinates.
        val layoutSizeRect = Rect()
        imageView.getGlobalVisibleRect(layoutSizeRect)
        Logger2.log("layout size " + layoutSizeRect.flattenToString())

        val canvasSize = RectF(0f, 0f, size.x.toFloat(), size.y.toFloat())
        val target = rect

        // Converts the target into bitmap coordinates, e.g. a target top of 500 and an image top
        // of 63 give 437. This changes the shared RectF in place, so any later reader of rect sees
        // the shifted top and bottom.
        target!!.top -= layoutSizeRect.top.toFloat()
        target!!.bottom -= layoutSizeRect.top.toFloat()

        val bitmap = Bitmap.createBitmap((size.x), (size.y), Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // Order matters: fill the whole canvas first, then clear the target; reversing them would
        // paint over the hole.
        canvas.drawRect(canvasSize, paint)
        canvas.drawRect(target, transparent)

        // The outline is drawn after the clear so it stays visible around the hole.
        if (tutorial.arguments?.getBoolean(argStroke) == true) {
            canvas.drawRect(target, stroke)
        }

        imageView.setImageBitmap(bitmap)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
    }
}
