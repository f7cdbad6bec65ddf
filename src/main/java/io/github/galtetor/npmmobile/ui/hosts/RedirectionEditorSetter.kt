package io.github.galtetor.npmmobile.ui.hosts

/**
 * [field] 0 to 5 pick a field in the order below, and anything else sets blockExploits. A
 * mismatched value fails the cast, and the List cast does not check its elements.
 */
internal class RedirectionEditorSetter(
    val model: RedirectionEditorViewModel,
    val field: Byte,
) : Function1<Any?, Unit> {
    @Suppress("CyclomaticComplexMethod", "UNCHECKED_CAST")
    override fun invoke(it: Any?) {
        when (field.toInt()) {
            0 -> model.domains = it as List<String>
            1 -> model.scheme = it as String
            2 -> model.target = it as String
            3 -> model.code = it as Int
            4 -> model.advanced = it as String
            5 -> model.preservePath = it as Boolean
            else -> model.blockExploits = it as Boolean
        }
    }
}
