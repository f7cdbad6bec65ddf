package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.User

internal class HostsScreenLambda8(
  private val state: PagerState,
  private val list: List<HostKind>,
  private val controller: NavHostController,
  private val model: HostActionsViewModel,
  private val user: User?,
  private val state1: MutableState<String>
) {
  @Composable
  operator fun invoke(p1: PaddingValues) {
        // Padding is applied after filling, so the pager fills the space left inside p1.
        val modifier = Modifier.fillMaxSize().padding(p1)
        // Built on each composition and shared by every page.
        val function = HostsPageContent(list, controller, model, user, state1)
        // With beyondViewportPageCount = 1, one page on each side of the visible one is also
        // composed, ready for a swipe.
        HorizontalPager(
            state = state,
            modifier = modifier,
            beyondViewportPageCount = 1,
            pageContent = { page -> function(this, page) }
        )
    }
}
