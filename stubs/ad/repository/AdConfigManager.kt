// Stand-in for the ad SDK's config manager (not served): loads no ad config.
package ad.repository

object AdConfigManager {
    fun config() {}

    fun preLoadSSPConfig(position: String) {}
}
