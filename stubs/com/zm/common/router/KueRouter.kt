// Stand-in for the maker's router (com.zm.common.router, not served): pages and services registered by
// path, pages shown in the activity's fragment container, tagged with their path.
package com.zm.common.router

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zm.common.BaseActivity

object KueRouter {
    private val pages = HashMap<String, () -> Fragment>()
    private val services = HashMap<String, () -> Any?>()

    fun registerPage(path: String, create: () -> Fragment) {
        pages[path] = create
    }

    fun registerService(path: String, provide: () -> Any?) {
        services[path] = provide
    }

    fun init(path: String) {
        service(path)
    }

    fun service(path: String): Any? = services[path]?.invoke()

    /** Shows the page at path in place of all the pages shown now. */
    fun forward(path: String) {
        BaseActivity.activity?.router?.forward(path)
    }

    internal fun page(path: String, params: Map<String, Any>): Fragment = pages.getValue(path)().apply {
        arguments = Bundle().apply {
            params.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }
        }
    }
}

class Router(private val activity: FragmentActivity) {
    private val fragments get() = activity.supportFragmentManager

    fun replace(path: String, params: Map<String, Any> = emptyMap()) = push(path, params, giveUpReturnBack = true)

    fun push(path: String, params: Map<String, Any> = emptyMap(), giveUpReturnBack: Boolean = false) {
        fragments.beginTransaction().replace(android.R.id.content, KueRouter.page(path, params), path)
            .apply { if (!giveUpReturnBack) addToBackStack(path) }.commitAllowingStateLoss()
    }

    fun back() = fragments.popBackStack()

    fun forward(path: String) {
        fragments.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        replace(path)
        fragments.executePendingTransactions()
    }

    fun getMapByUri(uri: String): Map<String, String> = Uri.parse(uri).let { parsed ->
        parsed.queryParameterNames.associateWith { parsed.getQueryParameter(it) ?: "" }
    }
}
