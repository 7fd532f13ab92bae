/*
 * A transit route step that can be carried inside a Parcel. It has no SerializedName annotations,
 * so Gson would match JSON keys to the property names themselves. Its paths list may contain null
 * entries, so each entry gets its own flag. Entries are rebuilt through the creator returned by
 * parcelizeCreator, and the point through Point.CREATOR.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class DirectionsTranItem (
        val color: String? = null,
        val paths: List<PathsTranItem?>? = null,
        val length: Double? = null,
        val endtext: String? = null,
        val starttext: String? = null,
        val time: Double? = null,
        val type: String? = null,
        val point: Point? = null
) : Parcelable{
    override fun describeContents(): Int {
       return 0
    }

    // Each nullable value, including every path entry, is preceded by a 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      // color, endtext, starttext and type have no flag because writeString stores null directly.
      parcel.writeString(this.color)
        if (this.paths!=null){
            parcel.writeInt(1)
            parcel.writeInt(this.paths.size)
            // For paths [a, null] this writes 1, 2, then 1 followed by a's data, then 0.
            for (position in this.paths){
                if (position !=null){
                    parcel.writeInt(1)
                position.writeToParcel(parcel,0)
                }else parcel.writeInt(0)
            }
        }else parcel.writeInt(0)
        if (this.length !=null){
            parcel.writeInt(1)
            parcel.writeDouble(this.length)
        }else parcel.writeInt(0)

        parcel.writeString(this.endtext)
        parcel.writeString(this.starttext)
        if (this.time !=null){
            parcel.writeInt(1)
            parcel.writeDouble(this.time)
        }else parcel.writeInt(0)
        parcel.writeString(this.type)
        if (this.point !=null){
            parcel.writeInt(1)
            this.point.writeToParcel(parcel,0)
        }else parcel.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<DirectionsTranItem> {
        override fun createFromParcel(parcel: Parcel): DirectionsTranItem {
            // Arguments are positional, so their order must match both the constructor and the
            // order of the writes.
            return DirectionsTranItem(
                    parcel.readString(),
                    if(parcel.readInt()!=0){
                        parcel.let {
                            val size = parcel.readInt()
                            val stemp = ArrayList<PathsTranItem?>(size)
                            repeat(size) {
                                // A zero flag adds null, so a null entry comes back at the same
                                // index.
                                stemp.add(if (parcel.readInt() !=0) parcelizeCreator<PathsTranItem>().createFromParcel(parcel)
                                else null)
                            }
                            stemp
                        }
                    } else null,
                    parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.let { if (it.readInt() != 0) it.readDouble() else null },
                    parcel.readString(),
                    parcel.readInt().let { if (it != 0) Point.CREATOR.createFromParcel(parcel) else null }
            )
        }

        override fun newArray(size: Int): Array<DirectionsTranItem?> {
            return arrayOfNulls(size)
        }
    }


}
