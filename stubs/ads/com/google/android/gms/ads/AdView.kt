// Stand-in for Google Mobile Ads (not served here): a plain grey placeholder that takes a banner's
// space; loadAd loads nothing, so adListener is never called.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adListener: AdListener? = null
    var adSize: AdSize = AdSize.BANNER
    var adUnitId: String = ""

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (adSize.height * resources.displayMetrics.density).toInt()
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), height)
    }
}
