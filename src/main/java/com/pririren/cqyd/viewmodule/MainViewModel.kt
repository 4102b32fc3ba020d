/*
 * Holds the results of backend calls made through the shared Kue HTTP client. Some results go into
 * LiveData for the pages, others into global state or preferences. Each load method only starts a
 * request. Results arrive later in then or fail, which set LiveData.value and so must run on the
 * main thread.
 */
package com.pririren.cqyd.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pririren.cqyd.data.NavTabEntity
import com.pririren.cqyd.data.ShortCutEntity
import com.pririren.cqyd.data.UninstallRateEntity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.sdk_badge.BadgeSdk
import configs.Constants
import configs.TokenHelper
import configs.get
import configs.getHttp
import configs.getSp

class MainViewModel : ViewModel() {
    private class StartupData(val review: Boolean, val shortcuts: List<ShortCutEntity>?)

    val userInitState = MutableLiveData<Boolean>()
    /**
     * Set to null on failure, so observers can tell a failed load from an empty list.
     */
    val navTabs = MutableLiveData<List<NavTabEntity>?>()
    val shortCuts = MutableLiveData<List<ShortCutEntity>?>()
    private val uninstallRates = MutableLiveData<List<UninstallRateEntity>>()

    private val http get() = Kue.kue.getHttp()

    fun loadStartupData() = http.get {
        url = "/startup"
        then {
            val data = it.get(StartupData::class.java)
            // The flag is written before shortCuts is set, so observers of shortCuts already see
            // the new review flag.
            Constants.DYNAMIC_REVIEW_STATE = data.review
            shortCuts.value = data.shortcuts
        }
    }

    fun initUser() = http.post {
        url = "/user/init"
        data = mapOf("token" to TokenHelper.getToken(BaseApplication.app))
        then { userInitState.value = true }
        fail { userInitState.value = false }
    }

    fun loadInitStep() = http.get {
        url = "/step"
        then {
            // The raw body is kept together with its save time so readers can judge its age. A
            // failed request leaves both values untouched.
            Kue.kue.getSp().edit().putString("InitStep", it.body)
                .putLong("InitStepSaveTime", System.currentTimeMillis()).apply()
        }
    }

    fun resetBadge() = BadgeSdk.clear(BaseApplication.app)

    fun loadNavTabs() = http.get {
        url = "/nav/tabs"
        then { navTabs.value = it.get(Array<NavTabEntity>::class.java).toList() }
        fail { navTabs.value = null }
    }

    fun getUninstallRates(): LiveData<List<UninstallRateEntity>> = uninstallRates

    fun loadUninstallRates() = http.get {
        url = "/uninstall/rates"
        then { uninstallRates.value = it.get(Array<UninstallRateEntity>::class.java).toList() }
    }
}
