/*
 * Coroutine that runs a given two-argument suspend block. It is built inactive, so nothing runs
 * until it is started and onStart fires.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.intrinsics.CancellableKt;

public final class ServiceScope extends AbstractCoroutine<Unit> {
    public final Continuation scope;

    public ServiceScope(CoroutineContext cc, Function2 block) {
        super(cc, true, false);
        // The block receives this coroutine as both its receiver and its completion.
        this.scope = IntrinsicsKt.createCoroutineUnintercepted((Function2) block, this, this);
    }

    @Override
    public void onStart() {
        CancellableKt.startCoroutineCancellable(this.scope, this);
    }

}
