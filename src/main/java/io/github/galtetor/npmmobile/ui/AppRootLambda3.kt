package io.github.galtetor.npmmobile.ui

import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.viewmodel.CreationExtras
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.certificates.NewLetsEncryptViewModel
import io.github.galtetor.npmmobile.ui.hosts.HostActionsViewModel
import io.github.galtetor.npmmobile.ui.settings.DefaultSiteViewModel
import java.time.Duration

class AppRootLambda3(
    private val graph: AppGraph,
    private val classId: Byte,
) : Function1<Any?, Any?> {
  /**
   * classId 0 is the resume callback; every other id builds a view model for its CreationExtras.
   */
  override fun invoke(arg: Any?): Any? = when (this.classId) {
    0.toByte() -> {
          // Throws ClassCastException if arg is of another type.
          arg as LifecycleResumePauseEffectScope
      val session = graph.session
          // Re-checks the session when it was last checked more than five minutes ago.
          if (session.clock() - session.lastValidated > Duration.ofMinutes(5).toMillis()) {
            session.validate()
          }
          // Returned as the pause-or-dispose result.
          arg.onPauseOrDispose { }
        }
    1.toByte() -> {
          arg as CreationExtras
          NewLetsEncryptViewModel(graph)
        }
    2.toByte() -> {
          arg as CreationExtras
          HostActionsViewModel(graph)
        }
    else -> {
          arg as CreationExtras
          DefaultSiteViewModel(graph)
        }
  }
}
