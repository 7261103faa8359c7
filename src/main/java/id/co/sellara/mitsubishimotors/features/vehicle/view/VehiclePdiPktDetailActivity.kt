/*
 * Shows one PDF full-screen from the path in the "path_file" extra, with the toolbar title taken
 * from the "type" extra. onCreate must run initViews before loadFile, because loadFile uses the
 * pdfView field that initViews assigns.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pdfview.PDFView
import unnamed.BaseActivity
import unnamed.Logger
import unnamed.R

class VehiclePdiPktDetailActivity : BaseActivity() {
	companion object
	{
		private const val KEY_FILE_PATH: String = "path_file"
	}
	
	private lateinit var toolbar: Toolbar
	private lateinit var titleText: TextView
	private lateinit var pdfView: PDFView
	
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_vehicle_pdi_pkt_detail)
		initViews()
		loadFile()
	}
	
	private fun setupToolbar()
	{
		setSupportActionBar(toolbar)
		// If the type extra is missing, setText gets null and the title shows as empty.
		this.titleText.text = intent.getStringExtra("type")
		toolbar.setNavigationOnClickListener { onNavigationClick(it) }
	}
	
	private fun onNavigationClick(view: View)
	{
		finish()
	}
	
	private fun loadFile()
	{
		// If the path extra is missing, the !! throws a NullPointerException here, before pdfView
		// is used, so the screen fails during creation instead of showing an empty viewer.
		Logger.log("HASIL -> ${intent?.getStringExtra(KEY_FILE_PATH)!!}")
		pdfView.fromFile(intent?.getStringExtra(KEY_FILE_PATH)!!).show()
	}
	
	private fun initViews()
	{
		toolbar = findViewById(R.id.toolbar_my_vehicle)
		titleText = findViewById(R.id.text_view_toolbar_title_my_vehicle)
		// Looked up but not used on this screen
		val progressBar: ProgressBar = findViewById(R.id.pb_pdi_pkt)
		pdfView = findViewById(R.id.pdf_view)
		setupToolbar()
	}
}
