/*
 * Each photo or text page is inflated from the highlight layout, added to the container in
 * instantiateItem and returned as that page's key. isViewFromObject then compares keys by
 * identity, and destroyItem removes that same view. Subclasses only decide which of the image,
 * title and text to fill. CarDetailPagerAdapter instead hands out four fragments that it is given
 * ready-made, after adding the car to each one's arguments.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import java.text.NumberFormat
import java.util.Locale

/*
 * The car detail screens' pagers: photos, colours, price list, the gallery's exterior and interior photos, and the
 * detail's four tabs.
 */

/** A pager of [items], each page one row built from R.layout.highlight (image, title, text). */
abstract class CarPagePagerAdapter<T>(private val context: Context?, private val items: List<T>) : PagerAdapter() {

    /**
     * Called once for each page as it is instantiated, before the page is added to the container.
     */
    abstract fun bind(page: View, item: T)

    override fun getCount() = items.size

    /**
     * The key returned by instantiateItem is the page view itself, so identity is the match.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A null context falls back to the pager's own context.
        val page = LayoutInflater.from(context ?: container.context).inflate(R.layout.highlight, container, false)
        bind(page, items[position])
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    /**
     * Every call sets all three views, so passing null for the title or text clears whatever text
     * the layout held.
     */
    protected fun View.show(photo: String?, title: String?, text: String?) {
        findViewById<ImageView>(R.id.image).loadImageWithOptions(photo)
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.desc).text = text
    }
}

class PhotoPagerAdapter(context: Context?, photos: List<String>) : CarPagePagerAdapter<String>(context, photos) {
    override fun bind(page: View, item: String) = page.show(item, null, null)
}

class CarColorPagerAdapter(context: Context?, colors: List<CarDetailModel.Color>) :
    CarPagePagerAdapter<CarDetailModel.Color>(context, colors) {
    override fun bind(page: View, item: CarDetailModel.Color) = page.show(item.photo, item.title, null)
}

/** Each price page: the type and variant, then the price in rupiah and the description. */
class CarPricelistPagerAdapter(context: Context?, prices: List<CarDetailModel.Pricelist>) :
    CarPagePagerAdapter<CarDetailModel.Pricelist>(context, prices) {
    /**
     * The title is "title variant" trimmed, so an empty variant leaves no trailing space. The
     * price uses Indonesian grouping: for example, 350000000 becomes "Rp 350.000.000", followed by
     * a line break and the description.
     */
    override fun bind(page: View, item: CarDetailModel.Pricelist) = page.show(
        null, "${item.title} ${item.variant}".trim(),
        "Rp " + NumberFormat.getNumberInstance(Locale("in", "ID")).format(item.price) + "\n" + item.description
    )
}

class ExteriorPagerAdapter(context: Context?, photos: List<CarDetailModel.Gallery>) :
    CarPagePagerAdapter<CarDetailModel.Gallery>(context, photos) {
    override fun bind(page: View, item: CarDetailModel.Gallery) = page.show(item.photo, null, null)
}

/**
 * Built the same way as the exterior pager; only the gallery list passed in differs.
 */
class InteriorPagerAdapter(context: Context?, photos: List<CarDetailModel.Gallery>) :
    CarPagePagerAdapter<CarDetailModel.Gallery>(context, photos) {
    override fun bind(page: View, item: CarDetailModel.Gallery) = page.show(item.photo, null, null)
}

/** The car detail's tabs, in the order of [titles]; each tab gets the loaded car under "car". */
class CarDetailPagerAdapter(
    fm: FragmentManager,
    private val titles: Array<CharSequence>,
    private val count: Int,
    highlight: Fragment,
    gallery: Fragment,
    specification: Fragment,
    accessories: Fragment,
    data: CarDetailModel.Data
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Any existing arguments are kept, and only "car" is added or replaced; CarHighlightsFragment
     * reads the car from this key.
     */
    private val tabs = listOf(highlight, gallery, specification, accessories).onEach { tab ->
        tab.arguments = (tab.arguments ?: Bundle()).apply { putParcelable("car", data) }
    }

    /**
     * count is used as given, so it must be at most four and at most the size of titles, or
     * getItem and getPageTitle index out of range.
     */
    override fun getItem(position: Int) = tabs[position]

    override fun getCount() = count

    override fun getPageTitle(position: Int) = titles[position]
}
