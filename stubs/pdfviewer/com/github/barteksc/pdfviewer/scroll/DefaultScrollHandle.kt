// Stand-in for the PDF viewer (not served here): the scroll handle, which only the renderer uses.
package com.github.barteksc.pdfviewer.scroll

import android.content.Context

class DefaultScrollHandle(val context: Context)
