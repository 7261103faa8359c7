// Stand-in for PdfiumSDK (org.benjinus.pdfium, not served): opens a PDF from a file descriptor, counts, opens, renders
// and closes pages, searches a page's text and maps page coordinates to the bitmap's, with the platform's PdfRenderer.
package org.benjinus.pdfium

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

class PdfiumSDK {
    private var renderer: PdfRenderer? = null
    private var page: PdfRenderer.Page? = null

    /** Opens the document. */
    fun newDocument(fd: ParcelFileDescriptor) {
        closeDocument()
        // Where the platform renderer can't run (Robolectric) the document has no pages, as in stubs/pdfview.
        renderer = try { PdfRenderer(fd) } catch (e: LinkageError) { null }
    }

    /** The page count of the open document, 0 when none is open. */
    fun getPageCount(): Int = renderer?.pageCount ?: 0

    /** Opens the page; the renderer holds one page open at a time. */
    fun openPage(index: Int): PdfRenderer.Page {
        page?.let { if (it.index == index) return it }
        page?.close()
        return renderer!!.openPage(index).also { page = it }
    }

    /** Closes the page if it is the open one. */
    fun closePage(index: Int) {
        if (page?.index == index) {
            page?.close()
            page = null
        }
    }

    /** Renders the page into the bitmap's area (startX, startY, sizeX, sizeY). */
    fun renderPageBitmap(bitmap: Bitmap, index: Int, startX: Int, startY: Int, sizeX: Int, sizeY: Int, annotations: Boolean) {
        val p = openPage(index)
        val mode = if (annotations) PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY else PdfRenderer.Page.RENDER_MODE_FOR_PRINT
        val matrix = Matrix().apply {
            setScale(sizeX.toFloat() / p.width, sizeY.toFloat() / p.height)
            postTranslate(startX.toFloat(), startY.toFloat())
        }
        p.render(bitmap, Rect(startX, startY, startX + sizeX, startY + sizeY), matrix, mode)
    }

    /** Searches the page's text for the query, as the platform does: ignoring case, within words too. */
    fun newPageSearch(index: Int, query: String, matchCase: Boolean, matchWholeWord: Boolean): TextSearch =
        TextSearch(openPage(index).searchText(query).flatMap { it.bounds })

    /** Maps a rect in page coordinates to the area (startX, startY, sizeX, sizeY). */
    fun mapRectToDevice(index: Int, startX: Int, startY: Int, sizeX: Int, sizeY: Int, rotate: Int, rect: RectF): RectF {
        val p = openPage(index)
        val matrix = Matrix().apply {
            setScale(sizeX.toFloat() / p.width, sizeY.toFloat() / p.height)
            postRotate(rotate * 90f, sizeX / 2f, sizeY / 2f)
            postTranslate(startX.toFloat(), startY.toFloat())
        }
        return RectF().also { matrix.mapRect(it, rect) }
    }

    /** Closes the document and its open page. */
    fun closeDocument() {
        page?.close()
        page = null
        renderer?.close()
        renderer = null
    }

    /** The matches of a page search, handed out one by one. */
    class TextSearch(private val matches: List<RectF>) {
        private var next = 0

        /** The next match's rect, or null when none is left. */
        fun searchNext(): RectF? = matches.getOrNull(next)?.also { next++ }
    }
}
