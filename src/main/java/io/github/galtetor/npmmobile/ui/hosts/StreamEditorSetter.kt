package io.github.galtetor.npmmobile.ui.hosts

/**
 * [field] picks what is set: 0 incomingPort, 1 forwardHost, 2 forwardPort, 3 tcp, anything else udp.
 * A null or mismatched value fails the cast.
 */
internal class StreamEditorSetter(
    val model: StreamEditorViewModel,
    val field: Byte,
) : Function1<Any?, Unit> {
    @Suppress("CyclomaticComplexMethod")
    override fun invoke(it: Any?) {
        when (field.toInt()) {
            0 -> model.incomingPort = it as String
            1 -> model.forwardHost = it as String
            2 -> model.forwardPort = it as String
            3 -> model.tcp = it as Boolean
            else -> model.udp = it as Boolean
        }
    }
}
