/*
 * Handles the push SDK's wake callback: it logs the wake, tracks a wake event that carries the
 * wake type, and fills in Constants.TYPE when it is empty.
 */
package com.pririren.cqyd.receiver

import android.content.Context
import android.util.Log
import cn.jpush.android.service.WakedResultReceiver
import configs.Constants
import datareport.DataReporter
import helpers.ActionTracker

class JiGuangWakedResultReceiver : WakedResultReceiver() {
    override fun onWake(context: Context?, wakeType: Int) {
        super.onWake(context, wakeType)
        Log.d("JiGuangWake", "JiGuangWakedResultReceiver onWake")
        ActionTracker.track("user_action", listOf("jg", "wake_success", "null", "null", wakeType.toString()))
        // The type is set to "2" and reported only when no type was set before this wake.
        if (Constants.TYPE.isEmpty()) {
            Constants.TYPE = "2"
            DataReporter.reportList("l", listOf(Constants.TYPE))
        }
    }
}
