package configs

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.BaseApplication
import com.zm.common.Kue

fun Kue.getSp(): SharedPreferences = BaseApplication.app.getSharedPreferences("config", Context.MODE_PRIVATE)
