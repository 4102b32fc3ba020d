// Stand-in for the maker's framework (com.zm.common, not served): the app-wide Kue instance.
package com.zm.common

class Kue {
    companion object {
        val kue = Kue()
    }
}
