package io.github.galtetor.npmmobile.ui.hosts

/**
 * [field] 0 sets domains, and any other value sets advanced. A mismatched value fails the cast.
 */
internal class DeadHostEditorSetter(
    val model: DeadHostEditorViewModel,
    val field: Byte,
) : Function1<Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: Any?) {
        when (field.toInt()) {
            0 -> model.domains = it as List<String>
            else -> model.advanced = it as String
        }
    }
}
