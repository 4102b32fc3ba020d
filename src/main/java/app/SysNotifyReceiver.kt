/*
 * Turns a notification broadcast that carries a "push" path into a launch of MainActivity with
 * that path. It also leaves the path in a process-wide Pending holder, whose takePath hands it out
 * once and resets it to empty.
 */
package app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pririren.cqyd.MainActivity

interface HotStartBridge {
    /** The intent that carries a `push` path, handed out once. */
    fun consumeIntentTask(): Intent?
}

/** Keeps a notification's path in [pending] and opens MainActivity with it. */
class SysNotifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val path = intent.getStringExtra("push") ?: return
        pending.path = path
        // A receiver's context is not an activity, so NEW_TASK is required to start one from here.
        context.startActivity(Intent(context, MainActivity::class.java).putExtra("push", path).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    class Pending {
        internal var path = ""

        fun takePath() = path.also { path = "" }
    }

    companion object {
        val pending = Pending()
    }
}
