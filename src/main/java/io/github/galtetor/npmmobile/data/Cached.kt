/*
 * Holds one value from a suspending loader and publishes its progress as a Resource in a
 * StateFlow. ensure and refresh launch load in the given scope, and load runs under a mutex, so a
 * call that arrives during a load waits for it instead of loading again. An NpmException keeps the
 * old data and sets error.
 */
package io.github.galtetor.npmmobile.data

import io.github.galtetor.npmmobile.core.NpmException

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Light in-memory cache with a reactive `state`. */
class Cached<T>(private val scope: CoroutineScope, private val loader: suspend () -> T) {
    private val _state = MutableStateFlow(Resource<T>())
    val state: StateFlow<Resource<T>> = _state.asStateFlow()
    private val lock = Mutex()

    /** Forgets the data, as after an account change. */
    fun reset() {
        _state.value = Resource()
    }

    fun ensure() {
        // Loads only when nothing is held and nothing is loading, so an earlier error with no data
        // still allows a retry.
        if (_state.value.data == null && !_state.value.loading) refresh()
    }

    fun refresh() {
        scope.launch {
            load()
        }
    }

    suspend fun load() {
        // A load is already running: only wait for it to finish.
        if (lock.isLocked) { lock.withLock { }; return }
        lock.withLock {
            _state.value = _state.value.copy(loading = true)
            _state.value = try {
                Resource(data = loader(), loading = false, error = null)
            } catch (e: CancellationException) {
                // The try's result is never assigned on cancellation, so loading must be cleared
                // here before rethrowing.
                _state.value = _state.value.copy(loading = false)
                throw e
            } catch (e: NpmException) {
                _state.value.copy(loading = false, error = e.message)
            }
        }
    }
}
