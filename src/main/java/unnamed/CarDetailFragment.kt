/*
 * Shows one car's details, read from the "car" argument: banner areas sized to the screen width, a
 * specification list, and two paged carousels for colors and price lists, each with a row of
 * indicator dots. showColorDots and showPricelistDots fill the dot arrays and counts. The
 * page-change listeners then read them, reset every dot to inactive and highlight the selected
 * page. Tapping a specification opens CarContainerSpecificationActivity with the car and the
 * tapped position.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import id.co.sellara.mitsubishimotors.features.car.CarContainerSpecificationActivity
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

class CarDetailFragment : DialogFragmentType() {

    /**
     * Null when the fragment was created without a "car" parcelable; the list and carousels then
     * get no data.
     */
    private var car: CarDetailModel.Data? = null
    /**
     * Counts and arrays start empty and are filled only when the matching list is non-empty; the
     * page listeners loop up to these counts.
     */
    private var pricelistDotCount = 0
    private var colorDotCount = 0
    private var pricelistDots: Array<ImageView?> = Array(0){null}
    private var colorDots: Array<ImageView?> = Array(0){null}
    private var colorAdapter: CarColorPagerAdapter? = null
    private var priceAdapter: CarPricelistPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_car_detail, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val w = resources.displayMetrics.widthPixels
        // Banner heights are multiples of a sixteenth of the screen width, giving 16:6 and 16:9
        // boxes; with a 1080 px width, h is 67 by integer division, so the banners are 402 and 603
        // px tall.
        val h = (w / 16)

        requireView().findViewById<RelativeLayout>(R.id.rl_small_banner).apply {
            layoutParams.width = w
            layoutParams.height = 6 * h
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_large_banner).apply {
            layoutParams.width = w
            layoutParams.height = 9 * h
        }

        car = arguments?.getParcelable<CarDetailModel.Data>("car")

        val adapter = CarSpecificationAdapter(activity)
        val layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.rv_specification).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_specification).layoutManager = layoutManager

        // The adapter is attached first and filled only when the car has specifications.
        car?.spesifications?.let { adapter.setData(it) }

        // parent, view and id are forwarded, but only position is used when the detail screen
        // opens.
        adapter.setOnItemClickListener { parent, view, position, id ->
            onCarSpecificationClick(parent, view, position, id)
        }


        car?.colors?.let { c ->
            colorAdapter = CarColorPagerAdapter(
                activity,
                c
            )
            requireView().findViewById<ViewPager>(R.id.vp_color).adapter = colorAdapter
            // Setting the limit to the page count keeps every color page alive, so swiping never
            // rebuilds one.
            requireView().findViewById<ViewPager>(R.id.vp_color).offscreenPageLimit = c.size
            // Dots are drawn only for a non-empty list; an empty list keeps zero dots.
            c.takeIf { it.isNotEmpty() }?.let { showColorDots(it) }
        }

        car?.pricelist?.let { c ->
            priceAdapter =
                CarPricelistPagerAdapter(
                    activity,
                    c
                )
            requireView().findViewById<ViewPager>(R.id.vp_pricelist).adapter = priceAdapter
            requireView().findViewById<ViewPager>(R.id.vp_pricelist).offscreenPageLimit = c.size
            c.takeIf { it.isNotEmpty() }?.let { showPricelistDots(it) }
        }

        // Keep the dot indicators in step with the selected page
        requireView().findViewById<ViewPager>(R.id.vp_pricelist).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) { }
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageSelected(position: Int) {
                // Resets all dots, then marks the selected one; position indexes the dots array
                // directly, one dot per page.
                for (i in 0 until pricelistDotCount) {
                    pricelistDots[i]?.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity!!, R.drawable.dot_inactive
                        )
                    )
                }
                pricelistDots[position]?.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity!!, R.drawable.dot_active
                    )
                )
            }
        })
        requireView().findViewById<ViewPager>(R.id.vp_color).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) { }
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageSelected(position: Int) {
                for (i in 0 until colorDotCount) {
                    colorDots[i]?.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity!!, R.drawable.dot_inactive
                        )
                    )
                }
                // Color pages use their own active drawable, dot_active_color, in place of
                // dot_active.
                colorDots[position]?.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity!!, R.drawable.dot_active_color
                    )
                )
            }
        })
    }

    // One indicator dot per price page, the first one highlighted
    private fun showPricelistDots(dotData: List<CarDetailModel.Pricelist>) {
        // Replaces the array with one slot per page; each new ImageView is appended to
        // ll_pricelist_dots with 8 px side margins, so three pages give three dots in a row.
        pricelistDotCount = dotData.size
        pricelistDots = arrayOfNulls(pricelistDotCount)

        for (i in 0 until pricelistDotCount) {
            pricelistDots[i] = ImageView(activity)
            pricelistDots[i]?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(), R.drawable.dot_inactive
                )
            )
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            params.setMargins(8, 0, 8, 0)
            requireView().findViewById<LinearLayout>(R.id.ll_pricelist_dots)
                .addView(pricelistDots[i], params)

        }
        // Page 0 is shown first, so its dot starts active; both callers pass only non-empty lists,
        // so index 0 exists.
        pricelistDots[0]?.setImageDrawable(
            ContextCompat.getDrawable(
                requireActivity(), R.drawable.dot_active
            )
        )
    }
    // One indicator dot per color page, the first one highlighted
    private fun showColorDots(dotData: List<CarDetailModel.Color>) {
        // Same layout as the price dots, built in ll_color_dots, with dot_active_color marking the
        // first page.
        colorDotCount = dotData.size
        colorDots = arrayOfNulls(colorDotCount)

        for (i in 0 until colorDotCount) {
            colorDots[i] = ImageView(activity)
            colorDots[i]?.setImageRes(R.drawable.dot_inactive)

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            params.setMargins(8, 0, 8, 0)
            requireView()
                .findViewById<LinearLayout>(R.id.ll_color_dots)
                .addView(colorDots[i], params)

        }
        colorDots[0]?.setImageRes(R.drawable.dot_active_color)
    }

    private fun onCarSpecificationClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {

        // The car and position go in twice: under the "data" and "position" keys here, and again
        // under the keys CarContainerSpecificationActivity supplies, so a reader of either key set
        // finds the same values.
        val bundle = bundleOf(
            "data" to car,
            "position" to position
        )

        val intent = Intent(
            requireActivity(),
            CarContainerSpecificationActivity::class.java
        ).putExtras(bundle)

        startActivity(
            intent.putExtra(
                CarContainerSpecificationActivity.getTagDetail(),
                car
            ).putExtra(
                CarContainerSpecificationActivity.getTagPosition(),
                position
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
