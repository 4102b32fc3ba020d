// Stand-in for an ad SDK (com.android.sdk.realization, not served): keeps the qid it was given.
package com.android.sdk.realization

object ReaSDK {
    var qid = ""
        private set

    fun reSetQid(qid: String) {
        this.qid = qid
    }
}
