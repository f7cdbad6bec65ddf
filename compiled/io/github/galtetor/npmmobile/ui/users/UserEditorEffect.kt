/*
 * Runs one of nine small coroutine bodies, picked by the variant byte, on values held in the
 * untyped vm and nav fields. Variants 0 and 2 to 6 pop the navigation back stack once a view model
 * flag shows its work is finished. Variant 7 asks the app graph's repository to ensure DNS
 * providers, any other id requests a local network permission, and 1 replaces a cursor animation
 * job. create copies an instance with a fresh continuation and invoke runs that copy's
 * invokeSuspend straight away, so each run works on its own copy while the original keeps its
 * captured values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.github.galtetor.npmmobile.ui.users

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionValidate
import io.github.galtetor.npmmobile.ui.access.AccessListEditorViewModel
import io.github.galtetor.npmmobile.ui.certificates.CertificateDetailViewModel
import io.github.galtetor.npmmobile.ui.certificates.CustomCertificateViewModel
import io.github.galtetor.npmmobile.ui.certificates.NewLetsEncryptViewModel
import io.github.galtetor.npmmobile.ui.hosts.HostEditorViewModel
import io.github.galtetor.npmmobile.ui.hosts.SslForm
import io.github.galtetor.npmmobile.ui.login.LoginViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Shared coroutine body for several screen effects; variant picks the one that runs.
private class UserEditorEffect(
    @JvmField
    var vm: Any?,
    @JvmField
    val nav: Any?,
    completion: Continuation<Any?>?,
    @field:JvmField
    val variant: Byte,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Secondary form fixes variant at 1 and stores the animation state in nav; vm stays null until
     * create supplies the scope.
     */
    constructor(state: CursorAnimationState, completion: Continuation<Any?>?) : this(null, state, completion, 1)
    override fun create(
        value: Any?,
        completion: Continuation<*>
    ): Continuation<Unit> {
        // For variant 1 the value handed to create, the coroutine scope, becomes vm; every other
        // id keeps the view model captured at construction.
        val receiver = when (this.variant) {
            1.toByte() -> value
            else -> this.vm
        }
        // The copy keeps nav and variant, so the constructed instance acts as a template and each
        // start gets a separate object bound to completion.
        @Suppress("UNCHECKED_CAST")
        val result = UserEditorEffect(receiver, nav, completion as Continuation<Any?>, this.variant)
        return result
    }

    /**
     * Starts a run: p2 becomes the copy's completion, and the copy's body gets a successful Unit
     * result that no branch reads.
     */
    override fun invoke(
        p1: CoroutineScope,
        p2: Continuation<Any?>
    ): Any? {
        when (this.variant) {
            // Only variant 1 passes on what invokeSuspend returns, the compareAndSet result; the
            // other ids discard it and return Unit.
            1.toByte() -> return (create(p1, p2) as UserEditorEffect).invokeSuspend(Result.success(Unit))
            else -> {
                (create(p1, p2) as UserEditorEffect).invokeSuspend(Result.success(Unit))
                return Unit
            }
        }
    }

    /**
     * Each branch casts vm and nav to the pair its variant expects, so a variant given other types
     * fails with ClassCastException.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.variant) {
            0.toByte() -> {
                // A false flag leaves the back stack as it is and still returns Unit.
                if ((vm as UserEditorViewModel).done) (nav as NavHostController).popBackStack()
                return Unit
            }
            1.toByte() -> {
                val scope = vm as CoroutineScope
                val state = nav as CursorAnimationState
                // Emptying the slot first hands the running job, if any, to the new coroutine as
                // former while nothing is stored.
                val former = state.animationJob.getAndSet(null) as Job?
                val animationJob = state.animationJob
                @Suppress("UNCHECKED_CAST")
                val newJob = scope.launch(block = SessionValidate(former, state, null, 4) as suspend CoroutineScope.() -> Unit)
                // Only installs the new job if no other one was set in the meantime.
                return animationJob.compareAndSet(null, newJob)
            }
            2.toByte() -> {
                if ((vm as AccessListEditorViewModel).done) (nav as NavHostController).popBackStack()
                return Unit
            }
            3.toByte() -> {
                // Here the trigger is the deleted flag rather than done.
                if ((vm as CertificateDetailViewModel).deleted) (nav as NavHostController).popBackStack()
                return Unit
            }
            4.toByte() -> {
                if ((vm as CustomCertificateViewModel).done) (nav as NavHostController).popBackStack()
                return Unit
            }
            5.toByte() -> {
                // Pops as soon as created holds any non-null value.
                if ((vm as NewLetsEncryptViewModel).created != null) (nav as NavHostController).popBackStack()
                return Unit
            }
            6.toByte() -> {
                if ((vm as HostEditorViewModel).finished) (nav as NavHostController).popBackStack()
                return Unit
            }
            7.toByte() -> {
                // In this variant nav carries the AppGraph, not a NavHostController.
                if ((vm as SslForm).dnsChallenge) (nav as AppGraph).repository.dnsProviders.ensure()
                return Unit
            }
            else -> {
                // The else branch also catches every byte above 7 and every negative byte, and nav
                // must then be a launcher that takes the permission name as a String.
                @Suppress("UNCHECKED_CAST")
                if ((vm as LoginViewModel).askLocalNetwork) (nav as ManagedActivityResultLauncher<String, Any>).launch("android.permission.ACCESS_LOCAL_NETWORK")
                return Unit
            }
        }
    }
}
