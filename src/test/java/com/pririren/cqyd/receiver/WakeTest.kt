package com.pririren.cqyd.receiver

import android.content.Intent
import com.pririren.cqyd.idleUntil
import com.pririren.cqyd.startBackend
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WakeTest {
    @Test
    fun wakesAreTrackedAndOnlyTheFirstSetsAndReportsTheType() {
        val backend = startBackend()
        val context = RuntimeEnvironment.getApplication()
        fun wake(type: Int) = context.sendBroadcast(Intent(context, JiGuangWakedResultReceiver::class.java).putExtra("wakeType", type))
        // Each value list is compared as its JSON text.
        fun values(event: String) = backend.events.filter { it["event"].asString == event }.map { it["values"].toString() }

        wake(1)
        idleUntil { values("user_action").size == 1 && values("l").size == 1 }
        assertEquals("2", Constants.TYPE)
        assertEquals(listOf("[\"2\"]"), values("l"))
        // The last value is the wake type that was sent.
        assertEquals("[\"jg\",\"wake_success\",\"null\",\"null\",\"1\"]", values("user_action")[0])

        wake(4)
        idleUntil { values("user_action").size == 2 }
        // A second wake of another type leaves the type and the single "l" event unchanged.
        assertEquals("2", Constants.TYPE)
        assertEquals(1, values("l").size)
        backend.stop()
    }
}
