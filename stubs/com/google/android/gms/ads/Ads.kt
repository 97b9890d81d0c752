// Stand-in for Google Mobile Ads, which loads no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class AdRequest {
    class Builder {
        /**
         * Ignores the ID, unlike the real builder, which registers a test device.
         */
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }

    companion object {
        const val DEVICE_ID_EMULATOR = "emulator"
    }
}
