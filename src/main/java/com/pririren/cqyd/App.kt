/*
 * Sets the HTTP base URL from resources and registers a lambda that creates each page or service
 * under its router path.
 */
package com.pririren.cqyd

import ad.SplashAdFragment
import com.pririren.cqyd.component.SplashFragment
import com.pririren.cqyd.uninstall.UnInstallAppFragment
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import configs.APP_MAIN
import configs.getHttp
import service.MineService

class App : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        Kue.kue.getHttp().baseUrl = getString(R.string.base_url)
        KueRouter.registerPage("/app/splash") { SplashFragment() }
        KueRouter.registerPage("/app/splashAd") { SplashAdFragment() }
        KueRouter.registerPage(APP_MAIN) { MainFragment() }
        KueRouter.registerPage("/app/uninstallapk") { UnInstallAppFragment() }
        KueRouter.registerService("/mine/service") { MineService() }
        // This lookup is resolved each time: it returns the fragment tagged APP_MAIN in the
        // current activity, or null when there is none.
        KueRouter.registerService("/main/service") { BaseActivity.activity?.supportFragmentManager?.findFragmentByTag(APP_MAIN) }
    }
}
