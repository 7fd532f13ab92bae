/*
 * Holds sync counts and home and work flags, defaulting to zero or false when a value is absent.
 */
package th.co.midetec.nostramap.model.favourite

data class PulldataResponse(var mostsyncid: Long = 0,
                            var currentsyncid: Long = 0,
                            var numofpoi:Int = 0,
                            var numofjou: Int = 0,
                            var hashome: Boolean = false,
                            var haswork:Boolean = false)
