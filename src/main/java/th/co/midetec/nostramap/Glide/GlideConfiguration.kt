/*
 * Empty AppGlideModule whose annotation lets Glide generate the app's module.
 */
package th.co.midetec.nostramap.Glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideConfiguration : AppGlideModule() {}
