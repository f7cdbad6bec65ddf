package io.github.galtetor.npmmobile.data

/** Activate the current active account (no-op when none). */
internal suspend fun SessionManager.activateActive() = activate(store.getActive())
