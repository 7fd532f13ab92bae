/*
 * Maps an extra-content response into an ExtraContent that always holds all four category objects:
 * food, fuel, hotel and travel. Each object gets its own optional sub-fields. The shared contact
 * fields (email, website, pictures, tel) go only to the object matching the response type, and the
 * others get empty strings or an empty array. The category is the identify result's catCode when
 * the type is normal, else the type itself.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Function
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.extraContent.Food
import th.co.midetec.nostramap.model.extraContent.Fuel
import th.co.midetec.nostramap.model.extraContent.Hotel
import th.co.midetec.nostramap.model.extraContent.Travel
import th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse.ExtraContentResponse

/* mapping to ExtraContent model */

class LoadExtraContentMapper(private val idenResult: IdenResult)
    : Function<ExtraContentResponse, ExtraContent> {

    /**
     * Type matching is case-insensitive through toLowerCase. Example: type "Hotel" gives the hotel
     * its email, website, pictures and tel, leaves food, fuel and travel with "" and arrayOf(),
     * and sets the category to "Hotel" unchanged.
     */
    override fun apply(it: ExtraContentResponse): ExtraContent {

        // Fields read through food?. are null when the response has no food section; only the
        // shared contact fields depend on the type.
        val food = Food(
                it.extraContent.food?.detail,
                it.extraContent.food?.facilities,
                it.extraContent.food?.open,
                it.extraContent.food?.payment,
                it.extraContent.food?.price,
                it.extraContent.food?.wongnai,
                if (it.extraContent.type.toLowerCase() == "food")
                    it.extraContent.email
                else "",
                if (it.extraContent.type.toLowerCase() == "food")
                    it.extraContent.website
                else ""
                ,
                if (it.extraContent.type.toLowerCase() == "food")
                    it.extraContent.pictures
                else arrayOf()
                ,
                if (it.extraContent.type.toLowerCase() == "food")
                    it.extraContent.tel
                else ""

        )

        // Fuel matches by prefix rather than equality, so any type starting with fuel, such as
        // "fuelstation", fills these fields.
        val fuel = Fuel(it.extraContent.fuel, if (it.extraContent.type.toLowerCase().startsWith("fuel"))
            it.extraContent.email
        else ""
                , if (it.extraContent.type.toLowerCase().startsWith("fuel"))
            it.extraContent.tel
        else ""
                , if (it.extraContent.type.toLowerCase().startsWith("fuel"))
            it.extraContent.website
        else ""
                , if (it.extraContent.type.toLowerCase().startsWith("fuel"))
            it.extraContent.pictures
        else arrayOf()
        )

        // hotelRating, like agoda and the check-in and check-out times, is copied without any type
        // check.
        val hotel = Hotel(
                it.extraContent.hotel?.agoda,
                it.extraContent.hotel?.checkIn,
                it.extraContent.hotel?.checkOut,
                it.extraContent.hotel?.facilities,
                if (it.extraContent.type.toLowerCase() == "hotel")
                    it.extraContent.email
                else ""
                ,
                it.extraContent.hotel?.hotelRating,
                if (it.extraContent.type.toLowerCase() == "hotel")
                    it.extraContent.website
                else ""
                ,

                if (it.extraContent.type.toLowerCase() == "hotel")
                    it.extraContent.pictures
                else arrayOf()
                ,
                if (it.extraContent.type.toLowerCase() == "hotel")
                    it.extraContent.tel
                else ""
        )

        val travel = Travel(it.extraContent.travel?.detail
                , it.extraContent.travel?.open
                , it.extraContent.travel?.price
                , if (it.extraContent.type.toLowerCase() == "travel")
            it.extraContent.email
        else ""
                , if (it.extraContent.type.toLowerCase() == "travel")
            it.extraContent.website
        else ""
                , if (it.extraContent.type.toLowerCase() == "travel")
            it.extraContent.pictures
        else arrayOf()
                , if (it.extraContent.type.toLowerCase() == "travel")
            it.extraContent.tel
        else ""
        )


        // "normal" in any case maps to the catCode of the IdenResult given at construction; any
        // other type is kept with its original case.
        val category = if (it.extraContent.type.toLowerCase() == "normal")
            idenResult.catCode else it.extraContent.type

        return ExtraContent(
                food,
                fuel,
                hotel,
                travel,
                category
        )

    }

}
