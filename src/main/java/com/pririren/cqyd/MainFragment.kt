/*
 * Draws the bottom tabs from MainViewModel.navTabs as equal-width, weighted TextViews. It redraws
 * them whenever the tab list changes or switchFragment picks a path, and the selected path is held
 * only in this fragment. On first visibility it forwards the activity's one-time intent task to
 * the "PUSHGO" bus, where MainActivity's observer pushes it.
 */
package com.pririren.cqyd

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.HotStartBridge
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pririren.cqyd.viewmodule.MainViewModel
import com.zm.common.BaseFragment
import service.OnBottomNavigationSelected

/**
 * The main page (APP_MAIN, also /main/service): the activity's nav tabs, the selected one marked. When it
 * first shows, it opens the page of the activity's pending intent task.
 */
class MainFragment : BaseFragment(), OnBottomNavigationSelected {
    /**
     * The view model is scoped to the activity, so this is the same instance that other fragments
     * of MainActivity get.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(MainViewModel::class.java) }
    /**
     * Stays empty until a tab is picked; while it is empty, the first tab counts as selected.
     */
    private var selected = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.navTabs.observe(viewLifecycleOwner, Observer { showTabs() })
    }

    override fun onFragmentFirstVisible() {
        (activity as? HotStartBridge)?.consumeIntentTask()?.let { LiveEventBus.get<Intent>("PUSHGO").post(it) }
    }

    override fun switchFragment(path: String) {
        selected = path
        showTabs()
    }

    private fun showTabs() {
        // Returns early before the view exists or before any tab list has arrived, including after
        // a failed load that set null.
        val tabs = view?.findViewById<LinearLayout>(R.id.tabs) ?: return
        val items = viewModel.navTabs.value ?: return
        tabs.removeAllViews()
        items.forEach { tab ->
            tabs.addView(TextView(context).apply {
                text = tab.name
                // With selected empty and tabs [/a, /b], /a is marked; with selected /c, which no
                // tab has, no tab is marked.
                isSelected = tab.path == selected.ifEmpty { items[0].path }
                setTextColor(if (isSelected) Color.RED else Color.DKGRAY)
                setOnClickListener { switchFragment(tab.path) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
