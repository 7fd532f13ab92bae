package th.co.midetec.nostramap.map.mapFragment

/** bound reference สำหรับ `this::tmpBottomSheet` */
internal val MapFragment.tmpBottomSheetRef get() = this::tmpBottomSheet
