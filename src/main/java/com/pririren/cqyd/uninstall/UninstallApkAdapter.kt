/*
 * Binds each UninstallApkEntity to an item_uninstallapk row in the uninstall list, filling in the
 * app's name, icon, size and checkbox state.
 */
package com.pririren.cqyd.uninstall

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.pririren.cqyd.R
import com.pririren.cqyd.databinding.ItemUninstallapkBinding
import data.UninstallApkEntity

class UninstallApkAdapter :
    BaseQuickAdapter<UninstallApkEntity, BaseDataBindingHolder<ItemUninstallapkBinding>>(R.layout.item_uninstallapk) {

    override fun convert(holder: BaseDataBindingHolder<ItemUninstallapkBinding>, item: UninstallApkEntity) {
        holder.dataBinding?.apply {
            tvApkName.text = item.appName
            ivApkIcon.setImageDrawable(item.appIcon)
            // The size is shown with two decimals and an "M" suffix.
            tvUninstallSize.text = String.format("%.2f", item.appSize) + "M"
            // The checkbox only mirrors isSelected; the fragment flips the flag and calls
            // notifyItemChanged, which re-runs this bind.
            scbUninstall.setChecked(item.isSelected)
        }
    }
}
