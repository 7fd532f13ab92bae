/*
 * Callback through which IndoorListAdapter reports the Indoor object after a floor is tapped.
 */
package th.co.midetec.nostramap.indoor

import th.co.midetec.nostramap.model.Indoor

interface IndoorListener{
    fun onFloorSelecterListener(indoorObj: Indoor)
}
