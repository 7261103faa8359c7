/*
 * Binds one carousel card from a JSON string: bind parses the item, reads its image, title,
 * description and first button, and fills the card's views. The click callback receives that
 * button's payload with the item title added under "message". buttonList is cleared and refilled
 * on each bind, so a recycled holder never keeps an earlier item's buttons.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject

class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val image: ImageView = itemView.findViewById(R.id.iv_carousel_image)
    private val title: TextView = itemView.findViewById(R.id.tv_carousel_title)
    private val body: TextView = itemView.findViewById(R.id.tv_carousel_description)
    private val button: Button = itemView.findViewById(R.id.btn_carousel_action)

    private val context: Context = itemView.context
    private val card: CardView = itemView.findViewById(R.id.card_carousel)

    private val screenWidth = getScreenWidth(context)

    /**
     * Holds each element of the item's buttons array as JSON text; it is public, so other code can
     * read it after bind.
     */
    val buttonList: ArrayList<String> = ArrayList()

    @SuppressLint("ClickableViewAccessibility")
    fun bind(dataCarousel: String, onClick: ((JSONObject) -> Unit)?) {
        val carouselObj = JSONObject(dataCarousel)
        // The cast requires buttons to be a JSON array, and the later buttonList[0] requires at
        // least one element, or bind throws.
        val buttons = carouselObj.get("buttons") as JSONArray
        buttonList.clear()
        for (i in 0 until buttons.length()) {
            val buttonItem = buttons.getString(i)
            buttonList.add(buttonItem)
        }
        val buttonObject = JSONObject(buttonList[0])
        val payloadC = JSONObject(buttonObject.get("payload").toString())
        val newImage = carouselObj.get("image").toString()
        val newTitle = carouselObj.get("title").toString()
        val newDescription = carouselObj.get("description").toString()
        val buttonText = buttonObject.get("label").toString()
        // For an item titled Sale, the payload sent on click gains message = Sale, overwriting any
        // message it already had.
        payloadC.put("message", carouselObj.get("title").toString())

        // One fixed image URL goes through the options loader; every other URL uses the default
        // loader.
        if (newImage == "https://i.imgur.com/XY0yS23.png")
            loadImageWithOptionsDefaults(image, newImage)
        else
            loadImageWithDefaults(image, newImage)

        title.text             = newTitle
        body.text              = if (newDescription.isEmpty())
            "-" else newDescription
        body.movementMethod    = ScrollingMovementMethod()
        body.scrollTo(0,0)
        body.setOnTouchListener { v, _ ->
            // Keep the parent from intercepting touches so the description can scroll.
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the event to the TextView itself, so its scrolling still
            // happens.
            false
        }
        button.text            = buttonText

        button.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onClick?.invoke(payloadC)
            }
        })
    }


}
