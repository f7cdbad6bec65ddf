package io.github.galtetor.npmmobile.ui.hosts

/**
 * [field] 0 to 7 set fields in the order below, and 8 or more sets websockets. A null or
 * mismatched value fails the cast, and the List cast does not check its elements.
 */
internal class ProxyHostEditorSetter(
    val model: ProxyHostEditorViewModel,
    val field: Byte,
) : Function1<Any?, Unit> {
    @Suppress("CyclomaticComplexMethod", "UNCHECKED_CAST")
    override fun invoke(it: Any?) {
        when (field.toInt()) {
            0 -> model.domains = it as List<String>
            1 -> model.scheme = it as String
            2 -> model.forwardHost = it as String
            3 -> model.forwardPort = it as String
            4 -> model.accessListId = it as Int
            5 -> model.advanced = it as String
            6 -> model.caching = it as Boolean
            7 -> model.blockExploits = it as Boolean
            else -> model.websockets = it as Boolean
        }
    }
}
