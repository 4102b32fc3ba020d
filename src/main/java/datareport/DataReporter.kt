/*
 * Sends every event as one POST to /events with its name and a value list. The two shorthands send
 * an empty or a single-element list.
 */
package datareport

import com.zm.common.Kue
import configs.getHttp

object DataReporter {
    fun report(event: String) = reportList(event, emptyList())

    fun reportWithName(event: String, name: String) = reportList(event, listOf(name))

    fun reportList(event: String, values: List<String>) = Kue.kue.getHttp().post {
        url = "/events"
        data = mapOf("event" to event, "values" to values)
    }
}
