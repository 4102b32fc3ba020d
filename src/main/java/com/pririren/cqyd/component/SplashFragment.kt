/*
 * Runs the launch screen: once first visible, it makes sure a device UDI exists, creating one and
 * waiting for the callback if needed, then syncs the device QID and prepares the user. When no
 * token is stored it creates a temporary user; otherwise it calls initUser, and init() runs only
 * after that user step. init() loads the daily init step and the badge config, and getBadgeConfig
 * triggers the activity-scoped navTabs load whose observer routes off the splash. Two
 * MainViewModel instances are used, one scoped to this fragment and one to the host activity.
 * Launcher shortcuts are published only after every icon load has reported back.
 */
package com.pririren.cqyd.component

import ad.repository.AdConfigManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.HotStartBridge
import app.SysNotifyReceiver
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.android.sdk.realization.ReaSDK
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pririren.cqyd.MainActivity
import com.pririren.cqyd.R
import com.pririren.cqyd.data.ShortCutEntity
import com.pririren.cqyd.viewmodule.MainViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.util.AndroidExecutor
import com.zm.common.util.LogUtils
import com.zm.common.util.PreloadWebView
import com.zm.sdk_badge.BadgeSdk
import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper
import configs.get
import configs.getHttp
import configs.getSp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import magicx.ad.badge.BadgeConfig
import magicx.device.DeviceRepository
import repository.PageStatistics
import service.IMineService

//启动页
@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {

    /**
     * Fragment-scoped instance that holds startup data, user init state, the badge reset and the
     * shortcut list for this screen only.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    /**
     * Activity-scoped instance, shared with any fragment of the same activity that asks the
     * activity for MainViewModel; the activity!! throws if this fragment is not attached when
     * first read.
     */
    private val activityViewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }

    /**
     * Filled by ARouter from the route arguments; false means a cold start, and the splash-ad
     * route pushed in jumpNext sets it to true.
     */
    @Autowired
    @JvmField
    var isHotstartBack: Boolean = false

    /**
     * Used to hand follow-up work out of the IO coroutine in jumpFragment.
     */
    internal val executor: AndroidExecutor by lazy { AndroidExecutor() }

    /**
     * The whole startup chain starts here, so it runs once per first visibility, not on every
     * resume.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
        PageStatistics.page.start("startup_home_page")
    }

    private fun initView() {
        viewModel.loadStartupData()
        // A non-empty UDI skips registration; startApp is guarded by isStartApp so it is not sent
        // a second time.
        if (Constants.UDI.isNotEmpty()) {
            LogUtils.debug("UdiTag", "成功获取udi，udi=${Constants.UDI}，接下来执行startapp")
            //启动
            if (!Constants.isStartApp) {
                DeviceRepository.startApp()
            }
            jumpFragment()
        } else {
            LogUtils.debug("UdiTag", "没获取到udi，udi=${Constants.UDI}，接下来执行regist_device去获取udi")

            // The callback may arrive with the UDI still empty, so it is checked again before
            // continuing and the user gets a toast instead of a jump.
            DeviceRepository.createUDI(object : DeviceRepository.DeviceCall {
                override fun onUDIReceive() {
                    // Moves the callback onto the main dispatcher because jumpFragment registers
                    // LiveData observers and toast touches the UI.
                    GlobalScope.launch(Dispatchers.Main) {
                        LogUtils.debug("UdiTag", "udi=${Constants.UDI}，接下来执行startapp")
                        if (!Constants.isStartApp) {
                            DeviceRepository.startApp()
                        }
                        if (Constants.UDI.isNotEmpty()) {
                            jumpFragment()
                        } else {
                            toast("初始化设备信息失败，请稍后再试！")
                        }
                    }
                }
            })
        }
    }

    internal fun jumpFragment() {
        // Runs independently of the rest of jumpFragment; only a reported update with a non-empty
        // qid resets the SDK qid, refetches the ad config in the background and broadcasts the
        // change.
        DeviceRepository.syncDevice(object : DeviceRepository.QIDCall {
            override fun onQIDUpdate(update: Boolean, map: Map<String, String>) {
                val newQid = map["qid"]
                LogUtils.tag("DeviceTag").d("result= $map,update=$update}")
                if (!newQid.isNullOrEmpty() && update) {
                    ReaSDK.reSetQid(newQid)
                    GlobalScope.launch {
                        AdConfigManager.config()
                    }
                    LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).post(true)
                }
            }
        })
        // Must run before the service lookup below, which casts the "/mine/service" result to
        // IMineService.
        KueRouter.init("/mine/service")
        //预加载SSP配置信息
        AdConfigManager.preLoadSSPConfig("in_kaiping2")
        // With no stored token a temporary user is created on the IO dispatcher; if that fails
        // only a toast is shown and init() never runs, so navTabs is never loaded and the splash
        // stays on screen.
        if (TokenHelper.getToken(BaseApplication.app).isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                val success = (KueRouter.service("/mine/service") as IMineService).initUserTemp()
                if (success) {
                    executor.execute { init() }
                } else {
                    executor.execute {
                        toast("初始化用户信息失败，请稍后再试！")
                    }
                }
            }
        } else {
            // The observer ignores the value, so any user init result, success or not, leads to
            // init().
            viewModel.userInitState.observe(this, Observer {
                init()

            })
            viewModel.initUser()
        }
        // Navigation off the splash happens only from here. navTabs is filled by loadNavTabs in
        // getBadgeConfig, so the jump waits for init(). A null context there skips loadNavTabs.
        activityViewModel.navTabs.observe(this, Observer {
            // A null tab list skips the preload but still falls through to jumpNext with the
            // pending notification path.
            it?.let {
                it.forEach { nav ->
                    LogUtils.tag("navTabData").i("name=${nav.name} path=${nav.path} icon=${nav.icon}")
                    // Only the tab with this exact name is preloaded, using the "url" query
                    // parameter of its path with the goindex flag added.
                    if (nav.name == "乐乐") {
                        val query = router.getMapByUri(nav.path)["url"].orEmpty()
                        if (query.isNotEmpty()) {
                            PreloadWebView.getInstance().preload(goIndexUrl(query))
                        }
                    }
                }
            }
            //启动
            jumpNext(SysNotifyReceiver.pending.takePath())
        })

    }


    /**
     * Reached from both the temporary-user branch and the userInitState observer.
     */
    internal fun init() {
        LogUtils.tag("AboutStep").d("init step http request")
        initStep()
        getBadgeConfig(context)
    }

    /**
     * The observers were registered with the fragment itself as lifecycle owner, so they are
     * removed here to stop them firing once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.userInitState.removeObservers(this)
        activityViewModel.navTabs.removeObservers(this)
        PageStatistics.page.end("startup_home_page")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SplashFragment") //统计页面
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }

    private fun getBadgeConfig(context: Context?) {
        context ?: return
        viewModel.resetBadge()
        activityViewModel.loadNavTabs()
        // The badge config is fetched asynchronously; runCatching swallows any exception thrown by
        // BadgeSdk.setup so a bad config cannot crash the splash.
        Kue.kue.getHttp().get {
            url = "/cornerMarker/config"
            then {
                val config = it.get(BadgeConfig::class.java)
                kotlin.runCatching {
                    BadgeSdk.setup(context, ".MainActivity", config, R.mipmap.icon_launcher)
                }
            }
        }

        // Every new shortcut list rebuilds the launcher shortcuts through addDynamicShortcuts.
        viewModel.shortCuts.observe(this, Observer {
            addDynamicShortcuts(it)
        })
    }

    /**
     * Dynamic shortcuts exist only from API 25; below that, and when no current
     * BaseActivity.activity is set, nothing happens.
     */
    private fun addDynamicShortcuts(shortcutslist: List<ShortCutEntity>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            BaseActivity.activity?.let {
                it.getSystemService(ShortcutManager::class.java)?.run {
                    // The review state, a null list or an empty list all clear the existing
                    // dynamic shortcuts instead of adding any; return@let ends the method here.
                    if (Constants.DYNAMIC_REVIEW_STATE || shortcutslist == null || shortcutslist.isEmpty()) {
                        removeAllDynamicShortcuts()
                        return@let
                    }
                    //添加动态Shortcuts
                    realAddShortCut(shortcutslist, this, it)
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun realAddShortCut(sourceData: List<ShortCutEntity>,
                                shortcutManager: ShortcutManager, context: Context) {
        // Only the highest-sorted entries up to the per-activity limit are built, e.g. 6 entries
        // with a limit of 4 keeps the top 4 and starts the countdown at 4.
        var createCount = Math.min(sourceData.size, shortcutManager.maxShortcutCountPerActivity)
        // Keyed by the entry's sort value, so two entries with the same sort keep only the one
        // whose icon arrives last.
        val createdMaps = mutableMapOf<Int, ShortcutInfo>()
        val createdShortCuts = mutableListOf<ShortcutInfo>()
        sourceData.sortedByDescending { it.sort }.take(createCount).forEach {
            Glide.with(context).asBitmap().load(it.icon_url).listener(object : RequestListener<Bitmap> {
                // A failed icon still counts down; if it was the last callback, the shortcuts
                // built so far are published in descending sort order, e.g. 4 loads with 1 failure
                // publish 3.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    LogUtils.tag("shortcutManager").i("Glide onLoadFailed msg=${e?.message} ")
                    createCount--
                    if (createCount == 0) {
                        shortcutManager.dynamicShortcuts = createdMaps.keys.sortedDescending().mapNotNull { key -> createdMaps[key] }
                    }
                    // Returning false lets Glide go on to the target's own failure handling.
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    LogUtils.tag("shortcutManager").i("onResourceReady")
                    // Returning false lets the SimpleTarget below receive the bitmap.
                    return false
                }

            }).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                    try {
                        // The count drops before the build, so a builder exception still counts as
                        // a finished load but stores no shortcut.
                        createCount--
                        val shortcutInfo = ShortcutInfo.Builder(context, "shortcut${it.id}")
                                .setLongLabel(it.text)
                                .setShortLabel(it.text)
                                .setIcon(Icon.createWithBitmap(resource))
                                .setIntent(
                                        Intent(context, MainActivity::class.java).apply {
                                            // MainActivity receives the shortcut id and the
                                            // entry's target_url under "push".
                                            action = Intent.ACTION_VIEW
                                            putExtra("shortcutId", it.id)
                                            putExtra("push", it.target_url)
                                        }
                                ).build()

                        LogUtils.debug("shortcutManager", " 设置 shortCut createCount = $createCount")
                        createdMaps[it.sort] = shortcutInfo
                        // Whichever callback brings the count to zero publishes the list, ordered
                        // from highest to lowest sort.
                        if (createCount == 0) {
                            createdMaps.keys.sortedDescending().forEach { key ->
                                createdMaps[key]?.let { shortcutInfo ->
                                    createdShortCuts += shortcutInfo
                                }
                            }
                            shortcutManager.dynamicShortcuts = createdShortCuts
                        }
                    } catch (e: Exception) {
                        LogUtils.debug("shortcutManager", "e= $e")
                    }
                }

            })
        }
    }

    /**
     * Adds goindex=true unless present, using & when a query exists: "a/b?x=1" becomes
     * "a/b?x=1&goindex=true", "a/b" becomes "a/b?goindex=true".
     */
    private fun goIndexUrl(url: String): String {
        if (url.indexOf("goindex=true") > 0) {
            return url
        }
        return url + if (url.indexOf("?") > 0) {
            "&goindex=true"
        } else {
            "?goindex=true"
        }
    }

    /**
     * A stored time of 0 means never requested; a stored time that falls on today skips the
     * request; any older day requests again.
     */
    private fun initStep() {
        val initstepSaveTime = Kue.kue.getSp().getLong("InitStepSaveTime", 0)
        if (initstepSaveTime == 0L) {
            viewModel.loadInitStep()
            return
        }
        if (DateUtils.isToday(initstepSaveTime)) {
            LogUtils.tag("AboutStep").d("init step has requested")
            return
        }
        viewModel.loadInitStep()
    }


    /**
     * In both branches the review state or a pending notification path bypasses the splash ad.
     */
    private fun jumpNext(path: String) {
        LogUtils.tag("startTrack").i("SplashFragment jumpNext")
        // Hot start: the splash is popped and either the pending intent task is forwarded or the
        // splash ad is pushed with isHotstartBack set. Cold start: the splash is replaced by main
        // or by the splash ad.
        if (isHotstartBack) {
            if (Constants.DYNAMIC_REVIEW_STATE || path.isNotEmpty()) {
                // 回退（热启动）
                router.back()
                postIntentTask()
            } else {
                router.back()
                router.push("/app/splashAd", mapOf("isHotstartBack" to true), giveUpReturnBack = false)
                LogUtils.tag("HotStartTag").d("isnot HW_STATE")
            }
        } else {
            if (Constants.DYNAMIC_REVIEW_STATE || path.isNotEmpty()) {
                router.replace(APP_MAIN)   //冷启动
            } else {
                router.replace("/app/splashAd")
            }
        }
    }

    /**
     * Works only when the host activity implements HotStartBridge; a consumed intent is posted on
     * the "PUSHGO" bus, and a null one posts nothing.
     */
    private fun postIntentTask() {
        if (activity != null && activity is HotStartBridge) {
            val bridge = activity as HotStartBridge
            val intentTask = bridge.consumeIntentTask()
            LogUtils.tag("startTrack").i("SplashFragment postIntentTask intent=${intentTask == null}")
            intentTask?.run {
                LiveEventBus.get<Intent>("PUSHGO").post(this)
            }
        }
    }

}
