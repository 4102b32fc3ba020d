/*
 * Passes events unchanged to DataReporter.reportList.
 */
package helpers

import datareport.DataReporter

object ActionTracker {
    fun track(event: String, values: List<String>) = DataReporter.reportList(event, values)
}
