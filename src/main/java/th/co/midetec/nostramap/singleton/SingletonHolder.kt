package th.co.midetec.nostramap.singleton

// Lazily creates a single instance from the first argument, using double-checked locking;
// the creator is released once the instance exists.
open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
  private var creator: ((A) -> T)? = creator
  @Volatile private var instance: T? = null

  /**
   * arg is only used by the call that creates the instance; later calls ignore it.
   */
  fun getInstance(arg: A): T {
    val i = instance
    if (i != null) {
      return i
    }

    // Checked again under the lock because another thread may have created the instance after the
    // first read.
    return synchronized(this) {
      val i2 = instance
      if (i2 != null) {
        i2
      } else {
        val created = creator!!(arg)
        instance = created
        creator = null
        created
      }
    }
  }
}
