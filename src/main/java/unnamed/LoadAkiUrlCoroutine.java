package unnamed;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;

public final class LoadAkiUrlCoroutine extends SuspendLambdaBase implements SuspendBlock {
    public final AppSettings $config;
    public int label;

    public LoadAkiUrlCoroutine(AppSettings appSettings, SuspendContinuation continuation) {
        super(2, continuation);
        this.$config = appSettings;
    }

    @Override 
    public final SuspendContinuation create(Object obj, SuspendContinuation continuation) {
        return new LoadAkiUrlCoroutine(this.$config, continuation);
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        SuspendMarkers.coroutineSuspended();
        if (this.label == 0) {
            ResultUtils.throwOnFailure(obj);
            this.$config.setDnsServerList(OpenVPNClient.aKiUrl());
            return UnitValue.INSTANCE;
        }
        throw new IllegalStateException(StringDecoder.decode("", ""));
    }

    public final Object invoke(LaunchScope launchScope, SuspendContinuation continuation) {
        return ((LoadAkiUrlCoroutine) create(launchScope, continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override 
    public Object invoke(Object obj, Object obj2) {
        return invoke((LaunchScope) obj, (SuspendContinuation) obj2);
    }
}
