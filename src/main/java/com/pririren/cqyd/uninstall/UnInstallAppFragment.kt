/*
 * Lists apps that can be uninstalled, lets the user tick them while a running size total labels
 * the button, and starts the system uninstall dialog for each ticked app. onFragmentFirstVisible
 * sets up the list and clicks, then observes ad-rate config from MainViewModel; when it arrives,
 * ad slot "A" is shown. The button runs slot "B" through showAd and, in its callback, fires one
 * ACTION_DELETE intent per ticked app with the app's adapter position as request code.
 * onActivityResult reads that position back to check whether the package is gone, then subtracts
 * its size and drops the row. totalSize changes only through updateButtonText, and rateList stays
 * null until the observer fires.
 */
package com.pririren.cqyd.uninstall

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.pririren.cqyd.R
import com.pririren.cqyd.data.UninstallRateEntity
import com.pririren.cqyd.databinding.FragmentUninstallappBinding
import com.pririren.cqyd.viewmodule.MainViewModel
import com.zm.common.BaseFragment
import com.zm.common.extensions.getDp2px
import com.zm.common.router.KueRouter
import com.zm.common.util.LogUtils
import configs.APP_MAIN
import data.UninstallApkEntity
import datareport.DataReporter
import service.OnBottomNavigationSelected
import utils.AppUtils
import utils.MyDecoration
import utils.NormalAdDialogUtils
import utils.RateUtil

/**
 * 卸载应用
 */
@Route(path = "/app/uninstallapk")
class UnInstallAppFragment : BaseFragment() {
    companion object {
        /**
         * Totals at or below this count as nothing selected, so leftovers from adding and
         * subtracting doubles do not leave the button active.
         */
        const val MIN_SIZE_THRESHOLD = 0.001
    }

    private lateinit var mDatabinding: FragmentUninstallappBinding
    /**
     * Sum of appSize over ticked rows, shown in MB on the button.
     */
    private var totalSize: Double = 0.0
    /**
     * Null until the view model delivers rates; showAd does nothing before then.
     */
    private var rateList: List<UninstallRateEntity>? = null

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    private val uninstallApkAdapter by lazy {
        UninstallApkAdapter()
    }

    private fun initRecycler() {
        mDatabinding.rvUninstallApk.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            addItemDecoration(
                MyDecoration()
                    .setColor(ContextCompat.getColor(activity!!, R.color.color_F7F7F7))
                    .setLeftMargin(12f.getDp2px())
                    .setHeight(1f.getDp2px())
            )
            adapter = uninstallApkAdapter
        }
        // This adapter data list is the one that onActivityResult indexes by request code.
        uninstallApkAdapter.setList(AppUtils.getUninstallApps(activity!!))
        uninstallApkAdapter.addChildClickViewIds(R.id.scbUninstall, R.id.itemRoot)
        // Both the checkbox and the row root flip the same flag, and the total moves by that app's
        // size, e.g. ticking a 12.5 app adds 12.5.
        uninstallApkAdapter.setOnItemChildClickListener { _, _, position ->
            // 设置选择没有选择
            uninstallApkAdapter.getItem(position).isSelected =
                !uninstallApkAdapter.getItem(position).isSelected
            uninstallApkAdapter.notifyItemChanged(position)
            updateButtonText(
                uninstallApkAdapter.getItem(position).isSelected,
                uninstallApkAdapter.getItem(position).appSize
            )
        }
        // Shows how many apps are listed, not how many are ticked.
        updateCountText()
    }

    private fun initClicks() {
        mDatabinding.tbTitle.setNavigationOnClickListener {
            onBackPressed()
        }
        mDatabinding.btnUninstall.setOnClickListener {
            DataReporter.report("s1_c1")
            // With nothing ticked the total is about 0, so only a toast is shown.
            if (totalSize > MIN_SIZE_THRESHOLD) {
                showAd("B") {
                    DataReporter.report("s2")
                    // Each ticked app gets its own uninstall dialog, with its current position as
                    // request code so the result can be matched to its row.
                    uninstallApkAdapter.data.forEach {
                        if (it.isSelected) {
                            val packageURI = Uri.parse("package:${it.appPackage}")
                            val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
                            startActivityForResult(
                                uninstallIntent,
                                uninstallApkAdapter.getItemPosition(it)
                            )
                        }
                    }
                }
            } else {
                toast("请选择应用进行卸载")
            }
        }
    }

    /**
     * 加载广告
     */
    private fun showAd(lo: String, callback: () -> Unit = {}) {
        // Uses the first entry whose lo matches; if rateList is null or nothing matches, callback
        // is never invoked.
        rateList?.find { it.lo == lo }?.also {
            // RateUtil.calculation decides from the rate whether an ad is shown; false runs the
            // callback directly.
            if (!RateUtil.calculation(it.rate)) {
                //关闭广告
                callback()
            } else {
                // at picks the ad kind: 0 shows none, 2 a rewarded video, any other value an
                // interstitial; the ad paths run callback from their completion lambda.
                when (it.at) {
                    0 -> {
                        callback()
                    }
                    2 -> {
                        //激励视频广告
                        NormalAdDialogUtils.showVideo(
                            this,
                            mDatabinding.clRoot,
                            "in_xz_video"
                        ) {
                            callback()
                        }
                    }
                    else -> {
                        //插屏
                        NormalAdDialogUtils.showInterstitial(
                            this,
                            mDatabinding.clRoot,
                            "in_xz_chaping"
                        ) {
                            callback()
                        }
                    }
                }
            }
            // Logs the matched entry whether or not an ad was shown.
            LogUtils.debug(
                "UninstallTag",
                "lo=${it.lo},rate=${it.rate},at=${it.at}"
            )
        }
    }

    private fun updateButtonText(isSelected: Boolean, size: Double) {
        // Example: total 0.0, ticking a 30.25 app gives 30.25 and the label "一键卸载30.25MB";
        // unticking it brings the total back near 0, which shows as 0MB.
        totalSize = if (isSelected) totalSize + size else totalSize - size
        if (totalSize > MIN_SIZE_THRESHOLD) {
            mDatabinding.btnUninstall.text = "一键卸载" + String.format("%.2f", totalSize) + "MB"
        } else {
            mDatabinding.btnUninstall.text = "一键卸载0MB"
        }
    }

    private fun updateCountText() {
        mDatabinding.tvUninstallNumb.text = uninstallApkAdapter.data.size.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.debug(
            "UninstallTag",
            "requestCode=$requestCode,resultCode=$resultCode,data=$data"
        )
        // requestCode is the adapter position set when the intent was started; any exception here
        // is caught and the result is dropped.
        try {
            if (!AppUtils.isPackageInstalled(
                    activity!!,
                    uninstallApkAdapter.getItem(requestCode).appPackage
                )
            ) {
                DataReporter.reportWithName(
                    "s2_c2_s",
                    uninstallApkAdapter.getItem(requestCode).appName
                )
                // The size is subtracted before removeAt, while getItem(requestCode) still returns
                // the uninstalled app.
                updateButtonText(
                    false,
                    uninstallApkAdapter.getItem(requestCode).appSize
                )
                // Removing the row shifts every later item down by one position.
                uninstallApkAdapter.data.removeAt(requestCode)
                uninstallApkAdapter.notifyItemRemoved(requestCode)
                updateCountText()
            } else {
                DataReporter.reportWithName(
                    "s2_c2_f",
                    uninstallApkAdapter.getItem(requestCode).appName
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reports the back action, opens the main screen and switches its bottom tab to the task
     * module; returning true marks the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        DataReporter.report("s1_c2")
        KueRouter.forward(APP_MAIN)
        (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.switchFragment(
            "/module_task/index"
        )
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mDatabinding is set here, so initRecycler and initClicks must run only after this, which
        // onFragmentFirstVisible provides.
        mDatabinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_uninstallapp,
            container,
            false
        )
        return mDatabinding.root
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        DataReporter.report("s1")
        initRecycler()
        initClicks()
        // The observer is registered before loadUninstallRates is called; each delivery replaces
        // rateList and shows slot "A" with no follow-up action.
        viewModel.getUninstallRates().observe(this, Observer {
            rateList = it
            showAd("A")
        })
        viewModel.loadUninstallRates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
