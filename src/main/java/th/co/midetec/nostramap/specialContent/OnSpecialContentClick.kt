/*
 * Callbacks through which the special-content lists report a layer's selection change or a
 * see-more request.
 */
package th.co.midetec.nostramap.specialContent

import th.co.midetec.nostramap.favourite.edit.LayerInfo

interface OnSpecialContentClick {
  fun onSubItemSelectChange(isSelected: Boolean, layerInfo: LayerInfo)
  fun onSeeMoreContent(layerInfo: LayerInfo)
}
