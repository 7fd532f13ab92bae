/*
 * Groups a category code with its parent CatSearch and a nullable, replaceable list of child
 * CatSearch entries, plus two mutable flags that start false.
 */
package th.co.midetec.nostramap.model.repository

import java.util.ArrayList

import th.co.midetec.nostramap.model.CatSearch

data class CatGroup(
        val catCode: String,
        val parentCat: CatSearch,
        var catChild: ArrayList<CatSearch>?,
        var isExpanded: Boolean = false,
        var isRotated: Boolean = false

)
