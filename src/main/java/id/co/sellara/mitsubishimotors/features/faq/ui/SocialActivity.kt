/*
 * Lists the app's social media pages as four tappable tiles. Each tile opens its page's web
 * address and logs analytics events that name the network. Opening the screen also logs one event
 * of each kind. Two private helpers build the payloads: logMoengageEvent adds social_media only
 * when a name is given, and logTdEvent adds it only for a non-empty name and always includes the
 * cached user id.
 */
package id.co.sellara.mitsubishimotors.features.faq.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.setMoengageLogEvent
import unnamed.setTdLogEvent
import unnamed.CachePrefs
import unnamed.ClickThrottleListener
import unnamed.NavigationUtils

class SocialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Each tile uses an anonymous ClickThrottleListener subclass, so the tap handling lives in
        // onThrottledClick rather than in onClick.
        findViewById<FrameLayout>(R.id.sosmed_btn_facebook)
                .setOnClickListener(object: ClickThrottleListener(){
                    override fun onThrottledClick(v: View?) {
                        // For Facebook the page is opened before the events are logged, while the
                        // other tiles log first.
                        NavigationUtils.openUrl(this@SocialActivity, "https://www.facebook.com/example.page")
                        logMoengageEvent("Info Social Media - Open", "Facebook")
                        logTdEvent("t107071_mymitsubishiapp_infosocialmediaopen", "Facebook")
                    }
        })

        findViewById<FrameLayout>(R.id.sosmed_btn_twitter)
                .setOnClickListener(object: ClickThrottleListener(){
                    override fun onThrottledClick(v: View?) {
                        logMoengageEvent("Info Social Media - Open", "Twitter")
                        logTdEvent("t107071_mymitsubishiapp_infosocialmediaopen", "Twitter")
                        NavigationUtils.openUrl(this@SocialActivity,"https://twitter.com/example_page")
                    }
                })

        findViewById<FrameLayout>(R.id.sosmed_btn_instagram)
                .setOnClickListener(object: ClickThrottleListener(){
                    override fun onThrottledClick(v: View?) {
                        logMoengageEvent("Info Social Media - Open", "Instagram")
                        logTdEvent("t107071_mymitsubishiapp_infosocialmediaopen", "Instagram")
                        NavigationUtils.openUrl(this@SocialActivity,"https://www.instagram.com/example.page/")
                    }
                })

        findViewById<FrameLayout>(R.id.sosmed_btn_youtube)
                .setOnClickListener(object: ClickThrottleListener(){
                    override fun onThrottledClick(v: View?) {
                        logMoengageEvent("Info Social Media - Open", "Youtube")
                        NavigationUtils.openUrl(this@SocialActivity,"https://www.youtube.com/user/ExampleChannel")
                    }
                })

        // These are the screen-open events. The td call relies on the default empty socialMedia,
        // so no social_media key is added.
        logTdEvent("t107070_mymitsubishiapp_infosocialmedia")
        // Passing null explicitly matches the default and leaves social_media out of the payload.
        logMoengageEvent("Info Social Media", socialMedia = null)

    }

    /**
     * Up acts as back, and returning true reports the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Every MoEngage payload reports current_page as Panduan. For example, a Twitter tap gives
     * current_page=Panduan and social_media=Twitter.
     */
    private fun logMoengageEvent(eventName: String, socialMedia: String? = null){
       setMoengageLogEvent(eventName) {
           add("current_page" to "Panduan")
            if (socialMedia!=null) add("social_media" to socialMedia)
        }
    }

    /**
     * Here an empty string means no network, unlike the nullable parameter of logMoengageEvent.
     * user_id is read from CachePrefs.userId in the builder block.
     */
    private fun logTdEvent(tdKey: String, socialMedia: String = ""){
        setTdLogEvent(tdKey) {
            add("current_page" to socialMedia)
            add("user_id" to CachePrefs.userId)
            if(socialMedia.isNotEmpty()) add("social_media" to socialMedia)
        }
    }

}
