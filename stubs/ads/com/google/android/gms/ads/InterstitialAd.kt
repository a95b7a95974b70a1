// Stand-in for Google Mobile Ads (not served here): an interstitial that never loads.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(val context: Context?)
