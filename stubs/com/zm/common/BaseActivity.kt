// Stand-in for the maker's framework (com.zm.common, not served): an activity that hosts every page in
// one fragment container (its content view) and keeps itself as the current `activity`.
package com.zm.common

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zm.common.router.Router

open class BaseActivity : FragmentActivity() {
    val router by lazy { Router(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity == this) activity = null
    }

    companion object {
        var activity: BaseActivity? = null
    }
}
