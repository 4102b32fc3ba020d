/*
 * nextInt(100) gives 0 to 99, so rate 0 never passes and rate 100 always does.
 */
package utils

import kotlin.random.Random

object RateUtil {
    /** True with a chance of rate percent. */
    fun calculation(rate: Int) = Random.nextInt(100) < rate
}
