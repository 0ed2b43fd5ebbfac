package unnamed;

public abstract class CoroutinesKt {
    public static final CoroutineJob create(ConfigScope config_scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, SuspendBlock suspendBlock) {
        CoroutineContext context = ContextBuilders.forScope(config_scope, coroutineContext);
        BaseCoroutine abstractCoroutine;
        if (coroutineStart.isLazy()) {
            abstractCoroutine = new LazyCoroutine(context, suspendBlock);
        } else {
            abstractCoroutine = new ActiveCoroutine(context, true);
        }
        abstractCoroutine.start(coroutineStart, abstractCoroutine, suspendBlock);
        return abstractCoroutine;
    }

    public static CoroutineJob createDefault(ConfigScope config_scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, SuspendBlock suspendBlock, int i, Object obj) {
        if ((i & 1) != 0) {
            coroutineContext = EmptyContext.INSTANCE;
        }
        if ((i & 2) != 0) {
            coroutineStart = CoroutineStart.DEFAULT;
        }
        return Launchers.launch(config_scope, coroutineContext, coroutineStart, suspendBlock);
    }

    public static final Object withContext(CoroutineContext coroutineContext, SuspendBlock suspendBlock, SuspendContinuation frameStore) {
        Object result;
        CoroutineContext oldContext = frameStore.getContext();
        CoroutineContext newContext = ContextBuilders.combine(oldContext, coroutineContext);
        JobChecks.ensureActive(newContext);
        if (newContext == oldContext) {
            ScopedCoroutine scopedCoroutine = new ScopedCoroutine(newContext, frameStore);
            result = Undispatched.startOrReturn(scopedCoroutine, scopedCoroutine, suspendBlock);
        } else {
            Interceptor.Key key = Interceptor.KEY;
            // Same interceptor: run in place with the new thread context instead of redispatching
            if (Checks.areEqual(newContext.get(key), oldContext.get(key))) {
                DirectCoroutine directCoroutine = new DirectCoroutine(newContext, frameStore);
                Object oldState = ThreadContexts.update(newContext, null);
                try {
                    result = Undispatched.startOrReturn(directCoroutine, directCoroutine, suspendBlock);
                } finally {
                    ThreadContexts.restore(newContext, oldState);
                }
            } else {
                DispatchingCoroutine dispatchingCoroutine = new DispatchingCoroutine(newContext, frameStore);
                CancellableStarts.startCancellableDefault(suspendBlock, dispatchingCoroutine, dispatchingCoroutine, null, 4, null);
                result = dispatchingCoroutine.getResult();
            }
        }
        if (result == SuspendMarkers.suspendedMarker()) {
            SuspendProbes.onSuspended(frameStore);
        }
        return result;
    }
}
