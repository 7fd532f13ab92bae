/* Stand-in for LightCompressor's VideoQuality (com.abedelazizshe.lightcompressorlibrary), see VideoCompressor: the quality asked for. */
package com.abedelazizshe.lightcompressorlibrary

enum class VideoQuality {
    MEDIUM
}
