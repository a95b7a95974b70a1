// Stand-in for the PDF viewer (not served here; a renderer): it shows which file and page are
// open as text, fails plainly for a missing file, and reports the opening page to the page-change
// listener as the real view does once a document has loaded. Paging itself is not done here.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator(private val file: File) {
        private var page = 0
        private var listener: OnPageChangeListener? = null

        fun defaultPage(page: Int) = apply { this.page = page }

        fun onPageChange(listener: OnPageChangeListener) = apply { this.listener = listener }

        fun scrollHandle(handle: DefaultScrollHandle) = this

        fun load() {
            if (!file.isFile) {
                text = "PDF açılamadı: " + file.path
                return
            }
            // Page objects of the document, as "/Type /Page" entries (the page tree is "/Pages").
            val count = Regex("/Type\\s*/Page(?!s)").findAll(file.readText(Charsets.ISO_8859_1)).count()
            text = file.name + " — " + (page + 1) + " / " + count
            listener?.onPageChanged(page, count)
        }
    }
}
