/*
 * Shows a chat thread in a RecyclerView from one mutable list of QiscusComment rows. addComments
 * and clear change that list and then redraw everything with notifyDataSetChanged. getItemViewType
 * picks a view type from the comment's type and from isMyComment. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it by wrapping the item view in a new holder of the
 * same class. The three click listeners and the neighbour checks isLastInGroup, isSameDayAsNext
 * and isSystemMessage are handed to those holders as bind arguments.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qiscus.sdk.chat.core.data.model.QiscusComment

import org.json.JSONObject

class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids 1 to 10 are all distinct. Text, image, video and location each have a left and
     * a right id, while carousel and buttons have a single id for both sides.
     */
    private val VIEW_TYPE_TEXT_LEFT = 1
    private val VIEW_TYPE_CAROUSEL = 2
    private val VIEW_TYPE_BUTTONS = 3
    private val VIEW_TYPE_IMAGE_LEFT = 4
    private val VIEW_TYPE_VIDEO_LEFT = 5
    private val VIEW_TYPE_TEXT_RIGHT = 6
    private val VIEW_TYPE_IMAGE_RIGHT = 7
    private val VIEW_TYPE_VIDEO_RIGHT = 8
    private val VIEW_TYPE_LOCATION_RIGHT = 9
    private val VIEW_TYPE_LOCATION_LEFT = 10

    /**
     * Position in RecyclerView is the index in this list, and every grouping check below compares
     * an index with index + 1.
     */
    private val comments: MutableList<QiscusComment> = mutableListOf()

    /**
     * Each listener stays null until its setter runs. At bind time the current reference, possibly
     * null, is passed to the holder, so setting a listener later reaches only rows bound after
     * that.
     */
    private var carouselClickListener: ((JSONObject) -> Unit)? = null
    private var urlClickListener: ((String) -> Unit)? = null
    private var buttonClickListener: ((JSONObject) -> Unit)? = null

    fun addComments(newComments: List<QiscusComment>?) {
        newComments?.let {
            // Only the new batch is reversed and placed before the earlier rows. For
            // example, with [a, b] and then [c] added, the list becomes [c, b, a].
            comments.addAll(0, it.reversed())
        }
        // This runs even when newComments is null, so a null batch still redraws every row.
        notifyDataSetChanged()
    }

    fun clear() {
        comments.clear()
        notifyDataSetChanged()
    }

    /**
     * It is true only when the next row has the same sender. It is false on the last row and on an
     * empty list. With 3 rows, position 2 gives false, because 2 < 2 fails before any index + 1
     * lookup.
     */
    fun isSameDayAsNext(position: Int): Boolean {
        return (comments.size > 0 && position < comments.size - 1)
                && (comments[position].sender == comments[position + 1].sender)
    }

    /**
     * The last row always ends a group. Any other row ends one when DateUtils.isSameDay finds that
     * its T() and the next row's T() differ.
     */
    fun isLastInGroup(position: Int): Boolean {
        return position == comments.size - 1 ||
                !DateUtils.isSameDay(
                    comments[position].T(),
                    if (comments.size > 0 && position < comments.size - 1) comments[position + 1].T()
                    else comments[position].T()
                )
    }

    /**
     * The username is compared with "System" ignoring case, so "system" and "SYSTEM" also match.
     * Onbind passes this result as isDeleted.
     */
    fun isSystemMessage(position: Int): Boolean {
        return comments[position].username.equals("System", ignoreCase = true)
    }

    fun setCarouselClickListener(listener: (JSONObject) -> Unit) {
        carouselClickListener = listener
    }

    fun setUrlClickListener(listener: (String) -> Unit) {
        urlClickListener = listener
    }

    fun setButtonClickListener(listener: (JSONObject) -> Unit) {
        buttonClickListener = listener
    }

    override fun getItemCount(): Int = comments.size

    /**
     * Only TEXT, IMAGE, VIDEO and LOCATION split by isMyComment. CAROUSEL and BUTTONS always get
     * one type, and any other comment type falls back to the text id for its side.
     */
    override fun getItemViewType(position: Int): Int {
        val comment = comments[position]
        val type = comment.getType()
        val isMine = comment.isMyComment()
        return when (type) {
            QiscusComment.Type.TEXT -> if (isMine) VIEW_TYPE_TEXT_RIGHT else VIEW_TYPE_TEXT_LEFT
            QiscusComment.Type.CAROUSEL -> VIEW_TYPE_CAROUSEL
            QiscusComment.Type.BUTTONS -> VIEW_TYPE_BUTTONS
            QiscusComment.Type.IMAGE -> if (isMine) VIEW_TYPE_IMAGE_RIGHT else VIEW_TYPE_IMAGE_LEFT
            QiscusComment.Type.VIDEO -> if (isMine) VIEW_TYPE_VIDEO_RIGHT else VIEW_TYPE_VIDEO_LEFT
            QiscusComment.Type.LOCATION -> if (isMine) VIEW_TYPE_LOCATION_RIGHT else VIEW_TYPE_LOCATION_LEFT
            else -> {
                if (isMine) VIEW_TYPE_TEXT_RIGHT else VIEW_TYPE_TEXT_LEFT
            }
        }
    }

    /**
     * Every id that getItemViewType returns has its own branch here. The else branch yields the
     * left text holder for any other value.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_TEXT_RIGHT -> CommentViewHolder(inflater.inflate(R.layout.item_comment_text_right, parent, false))
            VIEW_TYPE_TEXT_LEFT -> TextMessageViewHolder(inflater.inflate(R.layout.item_chat_text_left, parent, false))
            VIEW_TYPE_CAROUSEL -> CouponCardViewHolder(inflater.inflate(R.layout.item_coupon_card, parent, false))
            VIEW_TYPE_BUTTONS -> ButtonCarouselViewHolder(inflater.inflate(R.layout.item_button_carousel, parent, false))
            VIEW_TYPE_IMAGE_LEFT -> ChatImageViewHolder(inflater.inflate(R.layout.item_image_left, parent, false))
            VIEW_TYPE_IMAGE_RIGHT -> ImageMessageViewHolder(inflater.inflate(R.layout.item_image_right, parent, false))
            VIEW_TYPE_VIDEO_RIGHT -> RightVideoMessageViewHolder(inflater.inflate(R.layout.item_video_right, parent, false))
            VIEW_TYPE_VIDEO_LEFT -> VideoMessageViewHolder(inflater.inflate(R.layout.item_video_left, parent, false))
            VIEW_TYPE_LOCATION_LEFT -> ChatMessageViewHolder(inflater.inflate(R.layout.item_location_left, parent, false))
            VIEW_TYPE_LOCATION_RIGHT -> LocationMessageViewHolder(inflater.inflate(R.layout.item_location_right, parent, false))
            else -> TextMessageViewHolder(inflater.inflate(R.layout.item_chat_text_left, parent, false))
        }
    }

    /**
     * The holder passed in is not used for binding. Each branch builds a fresh holder around
     * holder.itemView, and that view must come from the layout inflated for the same view type in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val comment = comments[position]
        val view = holder.itemView

        Logger.log("cek view = %s", holder.itemViewType)

        // Every branch calls setIsRecyclable(true) before binding, so each row can be reused after
        // it scrolls off screen.
        when (holder.itemViewType) {
            VIEW_TYPE_TEXT_RIGHT -> {
                holder.setIsRecyclable(true)
                CommentViewHolder(view).bind(comment, isLastInGroup(position))
            }
            VIEW_TYPE_TEXT_LEFT -> {
                holder.setIsRecyclable(true)
                // Left text rows get four arguments: the group end, the System-username flag as
                // isDeleted, and the same-sender check as isSameSender.
                TextMessageViewHolder(view).bind(
                    comment,
                    isLastInGroup(position),
                    isDeleted = isSystemMessage(position),
                    isSameSender = isSameDayAsNext(position)
                )
            }
            VIEW_TYPE_CAROUSEL -> {
                holder.setIsRecyclable(true)
                // Carousel rows get carouselClickListener, and button rows get
                // buttonClickListener, as they stand at this moment.
                CouponCardViewHolder(view).bind(
                    comment,
                    carouselClickListener,
                    isLastInGroup(position),
                    isSameDayAsNext(position)
                )
            }
            VIEW_TYPE_BUTTONS -> {
                holder.setIsRecyclable(true)
                ButtonCarouselViewHolder(view).bind(
                    comment,
                    buttonClickListener,
                    isLastInGroup(position),
                    isSameDayAsNext(position)
                )
            }
            VIEW_TYPE_IMAGE_LEFT -> {
                holder.setIsRecyclable(true)
                ChatImageViewHolder(view).bind(
                    comment,
                    isLastInGroup(position),
                    isSameDayAsNext(position)
                )
            }
            VIEW_TYPE_IMAGE_RIGHT -> {
                holder.setIsRecyclable(true)
                // Right-side image, video and text rows take only the comment and the group end.
                // They get no same-sender flag.
                ImageMessageViewHolder(view).bind(comment, isLastInGroup(position))
            }
            VIEW_TYPE_VIDEO_RIGHT -> {
                holder.setIsRecyclable(true)
                RightVideoMessageViewHolder(view).bind(comment, isLastInGroup(position))
            }
            VIEW_TYPE_VIDEO_LEFT -> {
                holder.setIsRecyclable(true)
                // The left video holder is bound through bindMessage rather than bind.
                VideoMessageViewHolder(view).bindMessage(
                    comment,
                    isLastInGroup(position),
                    isSameDayAsNext(position)
                )
            }
            VIEW_TYPE_LOCATION_LEFT -> {
                holder.setIsRecyclable(true)
                // Both location holders get urlClickListener. The left one also gets the
                // same-sender flag.
                ChatMessageViewHolder(view).bind(
                    comment,
                    isLastInGroup(position),
                    isSameDayAsNext(position),
                    urlClickListener
                )
            }

            VIEW_TYPE_LOCATION_RIGHT -> {
                holder.setIsRecyclable(true)
                LocationMessageViewHolder(view).bind(
                    comment,
                    isLastInGroup(position),
                    urlClickListener
                )
            }
            else -> {
                // This branch binds exactly like the left text case.
                holder.setIsRecyclable(true)
                TextMessageViewHolder(view).bind(
                    comment,
                    isLastInGroup(position),
                    isDeleted = isSystemMessage(position),
                    isSameSender = isSameDayAsNext(position)
                )
            }
        }
    }
}
