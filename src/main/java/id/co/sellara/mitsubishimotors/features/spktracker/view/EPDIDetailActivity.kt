/*
 * Shows one PDF page per entry in the SPK's tracking history inside a ViewPager. Swipes and the
 * arrow buttons share the position field and keep the label set to the current entry's vin.
 * onCreate must call initViews first, because the later setup steps use the views it assigns.
 * bounceCounter starts a 5-second timer, and if the screen pauses before the timer ends, onPause
 * logs a "Bounced" event. The check icon only switches its image and the checked flag.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.spktracker.model.SpkDetailModel
import kotlinx.android.synthetic.main.activity_epdi_detail.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.PdfViewerFragment
import unnamed.SafeClickListener
import unnamed.TabPagerAdapter
import unnamed.addPageSelectedListener

class EPDIDetailActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var ivCheck: ImageView
    private lateinit var tvSPKNumber: TextView
    private lateinit var btnBackToMenu: Button

    /**
     * Index of the page being shown. The swipe listener and both arrow buttons read and write it.
     */
    private var position = 0
    private var checked = false
    // Stays true until the screen has been open for 5 seconds
    private var bounced = true
    /**
     * Called from onCreate, so the 5 seconds are counted from screen creation.
     */
    private fun bounceCounter() {
        launch {
            delay(5000)
            bounced = false
        }
    }

    companion object

    /**
     * Reads the "data_spk" extra as a string.
     */
    private fun bindSpkNumber() {
        tvSPKNumber.text = intent.getStringExtra("data_spk")
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        ivCheck = findViewById(R.id.iv_checked)
        tvSPKNumber = findViewById(R.id.tv_spk_number)
        btnBackToMenu = findViewById(R.id.btn_back_to_menu)
        toolbar.setNavigationOnClickListener { finish() }

        // This must run after tvSPKNumber is assigned above, otherwise the lateinit access throws.
        bindSpkNumber()
    }

    private fun setupClicks() {
        // Each click flips the state. When checked is false, the filled icon is shown and checked
        // becomes true. The next click restores the outline icon and sets checked back to false.
        ivCheck.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                when (checked) {
                    true -> {
                        ivCheck.setImageResource(R.drawable.ic_checked_circle)
                        checked = false
                        // TODO: add function to un confirm
                    }
                    false -> {
                        ivCheck.setImageResource(R.drawable.ic_checked_circle_filled)
                        checked = true
                        // TODO: add function to confirm
                    }
                }
            }
        })
        btnBackToMenu.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                finish()
            }
        })
    }

    private fun setupPager() {
        // The !! throws if the extra is missing, which aborts onCreate.
        val intentData = intent?.getParcelableExtra<SpkDetailModel>("data_spk")!!
        val tabContents = intentData.tracking_status.history
        val viewPager: ViewPager = view_pager_pdf
        val count = tabContents.size

        // An adapter is only built when none is set. Page i becomes a PdfViewerFragment for
        // history[i].pdi_file and history[i].vin.
        if (viewPager.adapter == null) {
            val adapter = TabPagerAdapter(count, supportFragmentManager)
            adapter.setPageFactory { i ->
                PdfViewerFragment.newInstance(tabContents[i].pdi_file, tabContents[i].vin) to "pdf"
            }
            viewPager.adapter = adapter
        }

        // Swiping updates the label and position, so the arrow buttons continue from the shown page.
        view_pager_pdf.addPageSelectedListener {
            position = it
            tvSPKNumber.text = tabContents[it].vin
        }
        // On an empty history the text bindSpkNumber set in initViews is kept. Otherwise this
        // replaces it.
        intentData.tracking_status.history.firstOrNull()?.let { tvSPKNumber.text = it.vin }
        iv_arrow_next.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The index stops at the last page. With 3 entries, position 2 stays 2 and the
                // same page is shown again.
                if (position < tabContents.size - 1) position += 1
                view_pager_pdf.setCurrentItem(position)
                tvSPKNumber.text = tabContents[position].vin
            }
        })
        iv_arrow_previous.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The index stops at 0, so a click on the first page shows that page again.
                if (position > 0) position -= 1
                view_pager_pdf.setCurrentItem(position)
                tvSPKNumber.text = tabContents[position].vin
            }
        })
    }

    /**
     * Passes the "Konfirmasi PDI" event with a current_page value to setMoengageLogEvent, once per
     * onCreate.
     */
    private fun setupConfirm(){
        setMoengageLogEvent("Konfirmasi PDI") {
            add("current_page" to "Konfirmasi PDI")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epdi_detail)

        initViews()
        setupClicks()
        setupPager()
        bounceCounter()
        setupConfirm()
    }

    /**
     * This runs on every pause, so each pause within the first 5 seconds logs the bounced event
     * again.
     */
    override fun onPause() {
        if (bounced){
            setMoengageLogEvent("Konfirmasi PDI - Bounced"){
                add("current_page" to "Konfirmasi PDI")
            }
        }
        super.onPause()
    }
}
