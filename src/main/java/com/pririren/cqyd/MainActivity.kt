/*
 * Hosts the router and carries a push path across starts. onCreate and onNewIntent keep the latest
 * intent that has a "push" extra. MainFragment takes that intent once through consumeIntentTask
 * and posts it on the "PUSHGO" bus, and the observer here pushes its path. Each return from the
 * background pushes the splash again, marked as a hot start.
 */
package com.pririren.cqyd

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.HotStartBridge
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment

class MainActivity : BaseActivity(), HotStartBridge {
    private var intentTask: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepIntentTask(intent)
        LiveEventBus.get("PUSHGO", Intent::class.java).observe(this, Observer { task ->
            task.getStringExtra("push")?.let { router.push(it) }
        })
        // This is skipped on recreation, when the fragment manager restores the earlier pages.
        if (savedInstanceState == null) router.replace("/app/splash")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        keepIntentTask(intent)
    }

    override fun onRestart() {
        super.onRestart()
        router.push("/app/splash", mapOf("isHotstartBack" to true))
    }

    override fun consumeIntentTask() = intentTask.also { intentTask = null }

    private fun keepIntentTask(intent: Intent?) {
        // An intent without a path leaves any earlier kept intent in place.
        if (intent?.getStringExtra("push") != null) intentTask = intent
    }

    override fun onBackPressed() {
        val page = supportFragmentManager.findFragmentById(android.R.id.content) as? BaseFragment
        // The page in the content view handles back first. The activity goes back only when that
        // page returns false or is not a BaseFragment.
        if (page?.onBackPressed() != true) super.onBackPressed()
    }
}
