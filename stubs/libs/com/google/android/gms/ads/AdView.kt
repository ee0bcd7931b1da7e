/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here and
 * needs an ad server: a plain banner placeholder that "loads" at once and tells its listener so.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    var adListener: AdListener? = null

    init {
        text = "Advertisement"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE))
        setTextColor(Color.DKGRAY)
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdLeftApplication() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

class LoadAdError(val code: Int, val message: String)
