/*
 * Times pages with elapsedRealtime, which wall-clock changes don't move, and reports the page name
 * and elapsed milliseconds as a "page" event.
 */
package repository

import android.os.SystemClock
import datareport.DataReporter

object PageStatistics {
    val page = Page()

    /** Reports the milliseconds spent on a page when it ends. */
    class Page {
        private val starts = HashMap<String, Long>()

        fun start(name: String) {
            starts[name] = SystemClock.elapsedRealtime()
        }

        fun end(name: String) {
            // An end without a start reports nothing, and a repeated start restarts the timer.
            val start = starts.remove(name) ?: return
            DataReporter.reportList("page", listOf(name, (SystemClock.elapsedRealtime() - start).toString()))
        }
    }
}
