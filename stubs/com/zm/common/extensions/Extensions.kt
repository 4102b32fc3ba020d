// Stand-in for the maker's framework extensions (com.zm.common.extensions, not served).
package com.zm.common.extensions

import android.util.TypedValue
import com.zm.common.BaseApplication

fun Float.getDp2px(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, BaseApplication.app.resources.displayMetrics).toInt()
