package io.github.galtetor.npmmobile.data

/** Asynchronous state of a loaded resource. */
data class Resource<T>(
    val data: T? = null,
    val loading: Boolean = false,
    val error: String? = null,
) {
    /**
     * True only before any data exists; refreshing over existing data is not initial.
     */
    val isInitialLoading get() = data == null && loading
}
