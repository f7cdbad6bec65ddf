/*
 * Maps a lazy list index to a content type: the index is cast to Number and the item at it is
 * read, and every variant returns null whatever the item is.
 */
package io.github.galtetor.npmmobile.ui.hosts

/** Content type of each list item; none is set. */
internal class HostListContentType(private val items: List<Any?>, private val variant: Byte) : (Any?) -> Any? {
  override fun invoke(index: Any?) : Any? = when (variant) {
    0.toByte() -> {
        // An out-of-range index still throws here, though the item is thrown away.
        items[(index as Number).toInt()]
        null
    }
    1.toByte() -> {
        items[(index as Number).toInt()]
        null
    }
    2.toByte() -> {
        items[(index as Number).toInt()]
        null
    }
    else -> {
        items[(index as Number).toInt()]
        null
    }
  }
}
