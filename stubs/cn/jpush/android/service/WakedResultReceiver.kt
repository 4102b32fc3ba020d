// Stand-in for JPush's Android SDK (not served): a receiver that hands the wake type in its intent to onWake.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class WakedResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = onWake(context, intent.getIntExtra("wakeType", 0))

    open fun onWake(context: Context?, wakeType: Int) {}
}
