/*
 * Gathers app-wide access points: the main path, device state read afresh on each access, and a
 * mutable review flag. It also provides the "config" preferences file, which holds both the token
 * and the type.
 */
package configs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.KueHttp
import magicx.device.DeviceRepository

const val APP_MAIN = "/app/main"

private const val SP_NAME = "config"

object Constants {
    val UDI get() = DeviceRepository.udi
    val isStartApp get() = DeviceRepository.started
    /**
     * Stays false until loadStartupData sets it from the startup response.
     */
    var DYNAMIC_REVIEW_STATE = false
    var TYPE: String
        get() = Kue.kue.getSp().getString("type", "")!!
        set(value) = Kue.kue.getSp().edit().putString("type", value).apply()
}

object TokenHelper {
    private fun sp(context: Context) = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getToken(context: Context) = sp(context).getString("token", "")!!

    fun saveToken(context: Context, token: String) = sp(context).edit().putString("token", token).apply()
}

fun Kue.getSp(): SharedPreferences = BaseApplication.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

fun Kue.getHttp() = http

/**
 * Parses the whole body with a fresh Gson; fields missing from the JSON can come back null even
 * when declared non-null.
 */
fun <T> KueHttp.Response.get(type: Class<T>): T = Gson().fromJson(body, type)
