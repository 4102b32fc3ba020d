/*
 * Binding classes for the uninstall screen and its list rows; each looks up every view by id once,
 * at construction.
 */
package com.pririren.cqyd.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.pririren.cqyd.R

/**
 * Each property is declared non-null, so a root that lacks one of the ids makes construction
 * throw. A view of another type throws a ClassCastException.
 */
class FragmentUninstallappBinding(root: View) : ViewDataBinding(root) {
    val clRoot: ViewGroup = root.findViewById(R.id.clRoot)
    val tbTitle: Toolbar = root.findViewById(R.id.tbTitle)
    val tvUninstallNumb: TextView = root.findViewById(R.id.tvUninstallNumb)
    val rvUninstallApk: RecyclerView = root.findViewById(R.id.rvUninstallApk)
    val btnUninstall: Button = root.findViewById(R.id.btnUninstall)
}

class ItemUninstallapkBinding(root: View) : ViewDataBinding(root) {
    val ivApkIcon: ImageView = root.findViewById(R.id.ivApkIcon)
    val tvApkName: TextView = root.findViewById(R.id.tvApkName)
    val tvUninstallSize: TextView = root.findViewById(R.id.tvUninstallSize)
    val scbUninstall: CheckBox = root.findViewById(R.id.scbUninstall)
}
