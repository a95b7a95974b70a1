// Stand-in for Google Mobile Ads (not served here): a rewarded video that never loads, so it is
// never shown and never pays a reward by itself.
package com.google.android.gms.ads.reward

import android.content.Context
import com.google.android.gms.ads.AdRequest

class RewardedVideoAd {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    val isLoaded: Boolean = false

    fun loadAd(unitId: String, request: AdRequest) {}

    fun show() {}

    fun resume(context: Context) {}

    fun pause(context: Context) {}

    fun destroy(context: Context) {}
}
