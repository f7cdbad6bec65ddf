/*
 * Starts one of two host-editor actions on the view model's scope: deleting the current host or
 * reloading it. Each branch first sets the view model's UI state synchronously, then leaves the
 * actual work to a coroutine it launches. The caller gets Unit back right away, before that
 * coroutine has run.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.lifecycle.ViewModelKt
import io.github.galtetor.npmmobile.data.`Repository$1`
import io.github.galtetor.npmmobile.data.`SessionManager$validate$1`
import kotlinx.coroutines.DelayKt

/** Deletes the host (variant 0) or reloads it (variant 1). */
internal class DeleteOrReloadHost(
    val vm: HostEditorViewModel,
    val variant: Byte
) : Function0<Any> {

    /**
     * Both branches read the view model's fields when invoked rather than when built, so a
     * remembered instance always sees the current host.
     */
    override fun invoke(): Any {
        val unit = Unit
        when (variant.toInt()) {
            0 -> {
                val host = vm.host
                // Nothing happens without a host. The busy message is set before launching, so the
                // dialog shows at once.
                if (host != null) {
                    vm.busy = "Deleting…"
                    DelayKt.`launch$default`(ViewModelKt.getViewModelScope(vm), null,
                        `SessionManager$validate$1`(vm, host, null, 6.toByte()), 3)
                }
                // With a null host the call does nothing, and busy keeps its previous value.
                return unit
            }
            else -> {
                // Loading is set and the error cleared before launching, so the body switches
                // straight to its loading box.
                vm.loading = true
                vm.loadError = null
                DelayKt.`launch$default`(ViewModelKt.getViewModelScope(vm), null,
                    `Repository$1`(vm, null, 13.toByte()), 3)
                return unit
            }
        }
    }
}
