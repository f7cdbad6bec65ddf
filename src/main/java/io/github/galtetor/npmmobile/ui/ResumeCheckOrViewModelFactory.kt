/*
 * One Function1 type with two roles chosen by variant. Variant 0 is the body of a resume effect
 * that validates the session again. Every other variant is a view-model initializer that only
 * checks that its argument is CreationExtras. Each view model gets the shared graph.
 */
package io.github.galtetor.npmmobile.ui

import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.viewmodel.CreationExtras
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.certificates.NewLetsEncryptViewModel
import io.github.galtetor.npmmobile.ui.hosts.HostActionsViewModel
import io.github.galtetor.npmmobile.ui.settings.DefaultSiteViewModel
import java.time.Duration

class ResumeCheckOrViewModelFactory(
    private val graph: AppGraph,
    private val variant: Byte,
) : Function1<Any?, Any?> {
  /**
   * Variant 0 is the resume callback; every other variant builds a view model for its CreationExtras.
   */
  override fun invoke(receiver: Any?): Any? = when (this.variant) {
    0.toByte() -> {
          // Throws ClassCastException if receiver is of another type.
          receiver as LifecycleResumePauseEffectScope
      val session = graph.session
          // Re-checks the session when it was last checked more than five minutes ago.
          if (session.clock() - session.lastValidated > Duration.ofMinutes(5).toMillis()) {
            session.validate()
          }
          // Returned as the pause-or-dispose result.
          receiver.onPauseOrDispose { }
        }
    1.toByte() -> {
          receiver as CreationExtras
          NewLetsEncryptViewModel(graph)
        }
    2.toByte() -> {
          receiver as CreationExtras
          HostActionsViewModel(graph)
        }
    else -> {
          receiver as CreationExtras
          // Every variant other than 0, 1 and 2 builds this view model.
          DefaultSiteViewModel(graph)
        }
  }
}
