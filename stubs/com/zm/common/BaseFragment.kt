// Stand-in for the maker's framework (com.zm.common, not served): a page that fills its @Autowired
// fields (by name) from its arguments and calls onFragmentFirstVisible when it is first resumed.
package com.zm.common

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    private var visible = false

    val router get() = (requireActivity() as BaseActivity).router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: return
        var type: Class<*>? = javaClass
        while (type != null && type != BaseFragment::class.java) {
            type.declaredFields.filter { args.containsKey(it.name) }.forEach {
                it.isAccessible = true
                it.set(this, args.get(it.name))
            }
            type = type.superclass
        }
    }

    override fun onResume() {
        super.onResume()
        if (!visible) {
            visible = true
            onFragmentFirstVisible()
        }
    }

    open fun onFragmentFirstVisible() {}

    open fun onBackPressed(): Boolean = false

    fun toast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
