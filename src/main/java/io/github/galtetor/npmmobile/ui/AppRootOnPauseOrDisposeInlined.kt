package io.github.galtetor.npmmobile.ui

/**
 * Holds no state.
 */
class AppRootOnPauseOrDisposeInlined
