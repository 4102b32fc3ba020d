package com.pririren.cqyd

import android.os.Bundle
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) router.replace("/app/splash")
    }

    override fun onBackPressed() {
        val page = supportFragmentManager.findFragmentById(android.R.id.content) as? BaseFragment
        if (page?.onBackPressed() != true) super.onBackPressed()
    }
}
