// Stand-in for Google Mobile Ads (not served here): the reward an ad network hands its listener.
package com.google.android.gms.ads.reward

interface RewardItem
