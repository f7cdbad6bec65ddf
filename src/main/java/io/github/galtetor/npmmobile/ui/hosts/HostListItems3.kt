package io.github.galtetor.npmmobile.ui.hosts

/** Content type of each list item; none is set. */
internal class HostListItems3(private val items: List<Any?>, private val classId: Byte) : (Any?) -> Any? {
  override fun invoke(p1: Any?) : Any? = when (classId) {
    0.toByte() -> {
        // An out-of-range index still throws here, though the item is thrown away.
        items[(p1 as Number).toInt()]
        null
    }
    1.toByte() -> {
        items[(p1 as Number).toInt()]
        null
    }
    2.toByte() -> {
        items[(p1 as Number).toInt()]
        null
    }
    else -> {
        items[(p1 as Number).toInt()]
        null
    }
  }
}
