// Stand-in for the PDF viewer (not served here): told the page shown and the page count.
package com.github.barteksc.pdfviewer.listener

interface OnPageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}
