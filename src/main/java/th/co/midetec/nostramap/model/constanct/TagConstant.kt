/*
 * Holds shared integer tags 0 to 2 and the prefix of a PNG base64 data URI.
 */
package th.co.midetec.nostramap.model.constanct

class TagConstant {
    companion object {
        const val first :Int = 0
        const val second:Int  = 1
        const val third:Int = 2

        const val BASE64_PREFIX = "data:image/png;base64,"
    }


}
