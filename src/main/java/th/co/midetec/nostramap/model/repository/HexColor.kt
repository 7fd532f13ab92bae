/*
 * Supplies five fixed colors as ARGB Ints through getters.
 */
package th.co.midetec.nostramap.model.repository

import androidx.annotation.ColorInt

class HexColor {

    /**
     * Each value is written as a negative Int whose magnitude is below 0x1000000, so its top alpha
     * byte is 0xFF and the color is opaque.
     */
    private val MapBackgroundWhite = -0x10
    @ColorInt
    private val DarkYellow = -0x3063ee

    @ColorInt
    private val Yellow = -0x34fb

    @ColorInt
    private val Purple = -0x4dd112

    @ColorInt
    private val DarkPurple = -0xabf90a

    fun getMapBackgroundWhite(): Int {
        return MapBackgroundWhite
    }

    fun getDarkYellow(): Int {
        return DarkYellow
    }

    fun getYellow(): Int {
        return Yellow
    }

    fun getPurple(): Int {
        return Purple
    }

    fun getDarkPurple(): Int {
        return DarkPurple
    }

}
