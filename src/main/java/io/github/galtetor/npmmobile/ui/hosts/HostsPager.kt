/*
 * Lays out the host lists as horizontally swipeable pages. The given padding is applied inside a
 * full-size pager, and every page index goes to one HostsPageContent built from the kinds,
 * navigation controller, action model, user and shared search query.
 */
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

/**
 * The page count comes from pagerState, not from kinds, and each page index is handed to the
 * content together with kinds.
 */
internal class HostsPager(
  private val pagerState: PagerState,
  private val kinds: List<HostKind>,
  private val controller: NavHostController,
  private val model: HostActionsViewModel,
  private val user: User?,
  private val query: MutableState<String>
) {
  @Composable
  operator fun invoke(padding: PaddingValues) {
        // Padding is applied after filling, so the pager fills the space left inside the padding.
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Built on each composition and shared by every page.
        val content = HostsPageContent(kinds, controller, model, user, query)
        // With beyondViewportPageCount = 1, one page on each side of the visible one is also
        // composed, ready for a swipe.
        HorizontalPager(
            state = pagerState,
            modifier = modifier,
            beyondViewportPageCount = 1,
            pageContent = { page -> content(this, page) }
        )
    }
}
