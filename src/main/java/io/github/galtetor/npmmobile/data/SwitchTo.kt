package io.github.galtetor.npmmobile.data

/** Switch to another account (activating it directly). */
suspend fun SessionManager.switchTo(accountId: String) {
    store.setActive(accountId)
    activate(store.getActive())
}

/** Remove an account; when it was the active one, the first remaining account becomes active. */
suspend fun SessionManager.switchAndRemove(accountId: String) {
    // Read before removal, because the block below may reassign the active id.
    val wasActive = store.activeId.value == accountId
    synchronized(store) {
        store.persist(store.accounts.value.filter { it.id != accountId })
        if (store.activeId.value == accountId) {
            // This is null when no accounts remain, so none is active.
            store.setActive(store.accounts.value.firstOrNull()?.id)
        }
    }
    // Only when removing the ACTIVE account is the session replaced or signed out; removing another
    // account must not bounce/sign out the active account
    if (wasActive) activate(store.getActive())
}
