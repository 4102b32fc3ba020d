// Stand-in for androidx data binding's runtime (databinding-runtime, not served): finds the binding class
// that data binding generates for a layout, <app package>.databinding.<LayoutName>Binding, by its name.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding(val root: View)

/**
 * A view whose tag is not a String gives null here, unlike data binding, which throws.
 */
object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        create(inflater.context.resources.getResourceEntryName(layoutId), inflater.inflate(layoutId, parent, attachToParent))

    /** The root's tag names the layout, as data binding tags it: "layout/<name>_0". */
    @JvmStatic
    fun <T : ViewDataBinding> bind(view: View): T? =
        (view.tag as? String)?.let { create(it.removePrefix("layout/").substringBeforeLast("_"), view) }

    @Suppress("UNCHECKED_CAST")
    private fun <T> create(layout: String, root: View): T {
        val name = layout.split("_").joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding"
        return Class.forName(root.context.packageName + ".databinding." + name).getConstructor(View::class.java).newInstance(root) as T
    }
}
