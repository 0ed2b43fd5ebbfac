/*
 * Coroutine body, launched by ConfigFetcher.Companion.launchAkiUrl, that stores the value returned
 * by OpenVPNClient.aKiUrl() into the given AppSettings through setDnsServerList.
 * ConfigFetcher.fetchConfig later reads that field as its request URL, so the fetch only sees the
 * new value once this body has run.
 */
package unnamed;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadAkiUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured settings object; create passes it on to each fresh instance, so every launch writes
     * into the same AppSettings.
     */
    public final AppSettings $config;
    public int label;

    public LoadAkiUrlCoroutine(AppSettings appSettings, Continuation continuation) {
        super(2, continuation);
        this.$config = appSettings;
    }

    @Override 
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadAkiUrlCoroutine(this.$config, continuation);
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // With no suspension point, a correct run always enters with label 0; any other value
        // means a resume that is not expected and ends in the IllegalStateException below.
        if (this.label == 0) {
            ResultKt.throwOnFailure(obj);
            // Runs on whichever dispatcher the launch used, the IO dispatcher in launchAkiUrl, so
            // a blocking aKiUrl call does not hold up the main thread.
            this.$config.setDnsServerList(OpenVPNClient.aKiUrl());
            return Unit.INSTANCE;
        }
        throw new IllegalStateException(StringDecoder.decode("", ""));
    }

    public final Object invoke(CoroutineScope launchScope, Continuation continuation) {
        // Builds a fresh instance for the given continuation and runs it at once, passing Unit as
        // the initial result.
        return ((LoadAkiUrlCoroutine) create(launchScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public Object invoke(Object obj, Object obj2) {
        return invoke((CoroutineScope) obj, (Continuation) obj2);
    }
}
