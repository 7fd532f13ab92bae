/* Stand-in for LightCompressor's CompressionListener (com.abedelazizshe.lightcompressorlibrary), see VideoCompressor. */
package com.abedelazizshe.lightcompressorlibrary

interface CompressionListener {
    fun onStart()
    fun onSuccess()
    fun onFailure(failureMessage: String)
    fun onProgress(percent: Float)
    fun onCancelled()
}
