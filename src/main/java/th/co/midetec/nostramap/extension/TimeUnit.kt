/*
 * Picks seconds or minutes for getMediaDuration; MINUTE is its default.
 */
package th.co.midetec.nostramap.extension

enum class TimeUnit {
    SECOND,
    MINUTE,
}
