// Stand-in for the device SDK (magicx.device, not served): registers the device at the backend, keeps
// its UDI and qid, reports the app start and syncs the qid.
package magicx.device

import android.content.Context
import com.google.gson.Gson
import com.zm.common.BaseApplication
import com.zm.common.Kue

object DeviceRepository {
    interface DeviceCall {
        fun onUDIReceive()
    }

    interface QIDCall {
        fun onQIDUpdate(update: Boolean, map: Map<String, String>)
    }

    private class Device(val udi: String?, val qid: String?, val update: Boolean)

    private val sp get() = BaseApplication.app.getSharedPreferences("device", Context.MODE_PRIVATE)
    private val http get() = Kue.kue.http

    val udi get() = sp.getString("udi", "")!!
    var started = false
        private set

    fun createUDI(call: DeviceCall) = http.post {
        url = "/device/register"
        then {
            val device = Gson().fromJson(it.body, Device::class.java)
            sp.edit().putString("udi", device.udi).putString("qid", device.qid).apply()
            call.onUDIReceive()
        }
        fail { call.onUDIReceive() }
    }

    fun startApp() = http.post {
        url = "/device/start"
        data = mapOf("udi" to udi)
        then { started = true }
    }

    fun syncDevice(call: QIDCall) = http.post {
        url = "/device/sync"
        data = mapOf("udi" to udi, "qid" to sp.getString("qid", ""))
        then {
            val device = Gson().fromJson(it.body, Device::class.java)
            if (device.update) sp.edit().putString("qid", device.qid).apply()
            call.onQIDUpdate(device.update, mapOf("qid" to (device.qid ?: "")))
        }
    }
}
