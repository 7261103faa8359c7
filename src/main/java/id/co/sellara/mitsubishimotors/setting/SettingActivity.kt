/*
 * Settings screen that, after the base onCreate, hands itself with a SettingsToolbarUi helper to
 * UiComponentBinder.
 */
package id.co.sellara.mitsubishimotors.setting

import android.os.Bundle

import unnamed.BaseActivity
import unnamed.SettingsToolbarUi
import unnamed.UiComponentBinder

class SettingActivity : BaseActivity() {

    private val lifecycleHelper = SettingsToolbarUi()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiComponentBinder.bind(lifecycleHelper, this)
    }
}
