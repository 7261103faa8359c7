/*
 * Renders the HTML text of the first WelcomeNoteModel as UTF-8, with a font asset as base URL; an
 * empty list throws IndexOutOfBoundsException.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.webkit.WebView
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel

fun WebView.loadWelcomeNote(list: List<WelcomeNoteModel>) {
    loadDataWithBaseURL(
        "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
        list[0].text,
        "text/html; charset=utf-8",
        "UTF-8",
        null
    )
}
