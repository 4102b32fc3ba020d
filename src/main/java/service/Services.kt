/*
 * Declares the mine-service and bottom-navigation contracts. MineService.initUserTemp posts to
 * /user/temp, reads the token from the reply and saves it through TokenHelper.
 */
package service

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.TokenHelper
import configs.get
import configs.getHttp

interface IMineService {
    fun initUserTemp(): Boolean
}

interface OnBottomNavigationSelected {
    fun switchFragment(path: String)
}

/** /mine/service: creates a temporary user at the backend and keeps its token; blocks, so call it off the main thread. */
class MineService : IMineService {
    private class User(val token: String?)

    override fun initUserTemp() = runCatching {
        val token = Kue.kue.getHttp().execute("POST", "/user/temp").get(User::class.java).token
        /**
         * This is a non-local return out of the inline runCatching block: a null or empty token
         * saves nothing and yields false. Any thrown error also yields false.
         */
        if (token.isNullOrEmpty()) return false
        TokenHelper.saveToken(BaseApplication.app, token)
        true
    }.getOrDefault(false)
}
