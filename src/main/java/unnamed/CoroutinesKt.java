/*
 * Builds coroutines in a scope and switches context inside a suspending call. create merges the
 * scope's context with the extra elements and starts the coroutine it builds. withContext chooses
 * one of three start strategies by comparing the caller's context with the merged one. It returns
 * either the block's value or the suspension marker.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DispatchedCoroutine;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.intrinsics.CancellableKt;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

public abstract class CoroutinesKt {
    /**
     * The coroutine itself is the returned Job. It is passed to start as the receiver the block
     * runs on. A lazy start gets a ServiceScope, and any other start gets the anonymous coroutine
     * below.
     */
    public static final Job create(CoroutineScope config_scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 suspendBlock) {
        CoroutineContext context = CoroutineContextKt.newCoroutineContext(config_scope, coroutineContext);
        AbstractCoroutine<Unit> abstractCoroutine;
        if (coroutineStart.isLazy()) {
            abstractCoroutine = new ServiceScope(context, suspendBlock);
        } else {
            // The two true arguments attach it to the parent job found in context and create it
            // already active.
            abstractCoroutine = new AbstractCoroutine<Unit>(context, true, true) {
                @Override
                protected boolean handleJobException(Throwable exception) {
                    // Uncaught failures go to the context's exception handler, and returning true
                    // marks them as handled.
                    CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), exception);
                    return true;
                }
            };
        }
        abstractCoroutine.start(coroutineStart, abstractCoroutine, suspendBlock);
        return abstractCoroutine;
    }

    /**
     * Bit 1 of i replaces coroutineContext with the empty context and bit 2 replaces
     * coroutineStart with DEFAULT, while obj is not read. For example, i = 3 launches with both
     * defaults, and i = 0 keeps the given arguments.
     */
    public static Job createDefault(CoroutineScope config_scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 suspendBlock, int i, Object obj) {
        if ((i & 1) != 0) {
            coroutineContext = EmptyCoroutineContext.INSTANCE;
        }
        if ((i & 2) != 0) {
            coroutineStart = CoroutineStart.DEFAULT;
        }
        return BuildersKt.launch(config_scope, coroutineContext, coroutineStart, suspendBlock);
    }

    public static final Object withContext(CoroutineContext coroutineContext, Function2 suspendBlock, Continuation frameStore) {
        Object result;
        CoroutineContext oldContext = frameStore.getContext();
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(oldContext, coroutineContext);
        // Throws a cancellation exception before any work when the job in the merged context is no
        // longer active.
        JobKt.ensureActive(newContext);
        if (newContext == oldContext) {
            // The context is unchanged, so the block starts in the caller's frame without dispatch
            // and completes into frameStore.
            ScopeCoroutine scopedCoroutine = new ScopeCoroutine(newContext, frameStore);
            result = UndispatchedKt.startUndispatchedOrReturn(scopedCoroutine, scopedCoroutine, suspendBlock);
        } else {
            ContinuationInterceptor.Key key = ContinuationInterceptor.Key;
            // Same interceptor: run in place with the new thread context instead of redispatching
            if (Intrinsics.areEqual(newContext.get(key), oldContext.get(key))) {
                UndispatchedCoroutine directCoroutine = new UndispatchedCoroutine(newContext, frameStore);
                // Installs the thread-local elements of newContext for the synchronous part of the
                // block. The finally block puts the previous values back even when the start
                // throws.
                Object oldState = ThreadContextKt.updateThreadContext(newContext, null);
                try {
                    result = UndispatchedKt.startUndispatchedOrReturn(directCoroutine, directCoroutine, suspendBlock);
                } finally {
                    ThreadContextKt.restoreThreadContext(newContext, oldState);
                }
            } else {
                // With a different interceptor the block is dispatched, so getResult returns the
                // suspension marker unless the block has already completed.
                DispatchedCoroutine dispatchingCoroutine = new DispatchedCoroutine(newContext, frameStore);
                CancellableKt.startCoroutineCancellable(suspendBlock, dispatchingCoroutine, dispatchingCoroutine, null);
                result = dispatchingCoroutine.getResult$kotlinx_coroutines_core();
            }
        }
        // Only a suspended outcome is reported to the debug probes, and a direct value is returned
        // as it is.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(frameStore);
        }
        return result;
    }
}
