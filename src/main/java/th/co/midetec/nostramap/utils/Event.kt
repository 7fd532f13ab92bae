package th.co.midetec.nostramap.utils

/**
 * LiveData content that is handed out once: a second read gives null.
 */
open class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
