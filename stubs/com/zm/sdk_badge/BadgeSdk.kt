// Stand-in for the launcher badge SDK (com.zm.sdk_badge, not served): keeps the badge the launcher would show.
package com.zm.sdk_badge

import android.content.Context
import magicx.ad.badge.BadgeConfig

object BadgeSdk {
    var count = 0
        private set

    fun setup(context: Context, activityName: String, config: BadgeConfig, icon: Int) {
        count = config.count
    }

    fun clear(context: Context) {
        count = 0
    }
}
