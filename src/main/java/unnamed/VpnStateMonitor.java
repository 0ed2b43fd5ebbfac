/*
 * Watches connection state and, on a change, logs a message and sends an action to one of two
 * services. Both listener callbacks go through refreshState, which compares the freshly read
 * ConnectionState with lastState. It calls handleStateChange before overwriting lastState, so the
 * handler sees the previous state and the new one together.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.service.OpenVPNService;

public class VpnStateMonitor extends ContextTracker implements StateChangeListener {
    /**
     * Evaluated after super(context) returns, so ContextTracker is fully constructed before the
     * first read.
     */
    public ConnectionState lastState = currentState();

    public VpnStateMonitor(Context context) {
        super(context);
    }

    @Override
    public void onChange(Object obj) {
        refreshState();
    }

    @Override
    public void onUpdate(Object obj) {
        refreshState();
    }

    public final void refreshState() {
        ConnectionState currentState = currentState();
        // lastState must be reassigned only after handleStateChange, which reads it as the
        // previous state. Assigning it first would make every transition check compare the new
        // state with itself.
        if (this.lastState.differsFrom(currentState)) {
            handleStateChange(currentState);
        }
        this.lastState = currentState;
    }

    public final ConnectionState currentState() {
        return ConnectionState.of(source());
    }

    public final void handleStateChange(ConnectionState newState) {
        AppSettings settings = AppSettings.getInstance(this.context);
        // A match here sends actions to OpenVPNService, and otherwise they go to PrideVexService.
        // Either of the two matches below stops handling entirely.
        boolean useOpenVpnService = settings.getServerType().equals(StringDecoder.decode("", ""));
        boolean isSkippedMode = settings.getServerType().equals(StringDecoder.decode("", ""));
        boolean isOtherSkippedMode = settings.getServerType().equals(StringDecoder.decode("", ""));
        if (isSkippedMode || isOtherSkippedMode) {
            return;
        }
        // Connected to disconnected: when Logger is active, the lost-connection message is logged
        // and sent to the chosen service, and PrideVexService also receives it as an extra. With
        // Logger inactive nothing happens.
        if (this.lastState.isConnected() && newState.isDisconnected()) {
            if (Logger.isActive()) {
                Logger.write(StringDecoder.decode("", ""), this.context.getResources().getString(StringIds.msgConnectionLost));
                if (useOpenVpnService) {
                    this.context.startService(new Intent(this.context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                    return;
                } else {
                    this.context.startService(new Intent(this.context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), this.context.getResources().getString(StringIds.msgConnectionLost)));
                    return;
                }
            }
            return;
        }
        // Disconnected to connected clears the log before writing the restored message.
        if (this.lastState.isDisconnected() && newState.isConnected()) {
            if (Logger.isActive()) {
                Logger.clear();
                Logger.write(StringDecoder.decode("", ""), this.context.getResources().getString(StringIds.msgConnectionRestored));
                if (useOpenVpnService) {
                    this.context.startService(new Intent(this.context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                    return;
                } else {
                    this.context.startService(new Intent(this.context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), this.context.getResources().getString(StringIds.msgConnectionRestored)));
                    return;
                }
            }
            return;
        }
        // Any differing state that matched neither transition above reaches here. It sends the
        // network-changed message only when ReconnectPolicy.shouldReconnect also returns true.
        if (Logger.isActive() && ReconnectPolicy.shouldReconnect(this.context)) {
            Logger.clear();
            Logger.write(StringDecoder.decode("", ""), this.context.getResources().getString(StringIds.msgNetworkChanged));
            if (useOpenVpnService) {
                this.context.startService(new Intent(this.context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
            } else {
                this.context.startService(new Intent(this.context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), this.context.getResources().getString(StringIds.msgNetworkChanged)));
            }
        }
    }
}
