// Stand-in for the badge SDK's config (magicx.ad.badge, not served): the number the launcher badge shows.
package magicx.ad.badge

class BadgeConfig(val count: Int)
