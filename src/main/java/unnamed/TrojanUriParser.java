/*
 * Converts trojan share links into ProfileItem records, and ProfileItem records into outbound
 * configuration beans. parseTrojanUri escapes the link and parses it as a URI. It takes remarks
 * from the fragment, the server from the IDN host, and the port and password from the authority,
 * then applies query parameters through the inherited helpers, with the allow-insecure default
 * taken from a stored preference. toOutboundBean fills the first server entry of a fresh trojan
 * outbound, then transport settings, then TLS settings, using the value returned by the transport
 * step as the SNI fallback.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension.UriExtensions;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrojanUriParser extends BaseConfigParser {
    public static final TrojanUriParser INSTANCE = new TrojanUriParser();

    public final ProfileItem parseTrojanUri(String str) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));

        // The allow-insecure default is read from stored preferences on each call and is false
        // when unset.
        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);

        ProfileItem trojan = ProfileItem.Companion.create(EConfigType.TROJAN);

        Utils utils = Utils.INSTANCE;
        // The link is escaped first; if it is still malformed, new URI throws the declared
        // URISyntaxException.
        URI url = new URI(utils.escapeForUri(str));

        String rawFragment = url.getFragment();
        // A missing fragment gives empty remarks.
        trojan.setRemarks(utils.urlDecode(rawFragment != null ? rawFragment : ""));
        trojan.setServer(UriExtensions.getIdnHost(url));
        // getPort returns -1 when the link has no port, so the port is then stored as "-1".
        trojan.setServerPort(String.valueOf(url.getPort()));
        trojan.setPassword(url.getUserInfo());

        String rawQuery = url.getRawQuery();
        // Without a query string, the profile gets TCP, a decoded default security value and the
        // preference's insecure flag, and is returned at once.
        if (rawQuery == null || rawQuery.length() == 0) {
            trojan.setNetwork(NetworkType.TCP.getType());
            trojan.setSecurity(StringDecoder.decode("", ""));
            trojan.setInsecure(allowInsecure);
            return trojan;
        }

        Map<String, String> params = getQueryParams(url);
        // getQueryParams and applyQueryParams come from BaseConfigParser; the preference flag is
        // passed along to applyQueryParams.
        applyQueryParams(trojan, params, allowInsecure);

        String security = params.get(StringDecoder.decode("", ""));
        // A security parameter overrides the decoded default; when it is absent, the default is
        // used.
        trojan.setSecurity(security != null ? security : StringDecoder.decode("", ""));
        return trojan;

    }

    /**
     * Returns null when the outbound factory gives null; missing settings, servers or stream
     * settings only skip their own part.
     */
    public final V2rayConfig.OutboundBean toOutboundBean(ProfileItem profileItem) {
        String fallbackSni = null;
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean create = V2rayConfig.OutboundBean.Companion.create(EConfigType.TROJAN);
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettingsBean = null;
        if (create != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = create.getSettings();
            if (settings != null) {
                java.util.List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = settings.getServers();
                if (servers != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.ServersBean firstOrNull = CollectionsKt.firstOrNull((java.util.List<? extends V2rayConfig.OutboundBean.OutSettingsBean.ServersBean>) servers);
                    if (firstOrNull != null) {
                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        firstOrNull.setAddress(server);
                        String serverPort = profileItem.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // A null port becomes an empty string, which parseInt rejects with
                        // NumberFormatException; "443" becomes 443.
                        firstOrNull.setPort(Integer.parseInt(serverPort));
                        firstOrNull.setPassword(profileItem.getPassword());
                        firstOrNull.setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        // streamSettingsBean is assigned inside the condition and read again further down.
        if (create != null && (streamSettingsBean = create.getStreamSettings()) != null) {
            String network = profileItem.getNetwork();
            String headerType = profileItem.getHeaderType();
            String host = profileItem.getHost();
            String path = profileItem.getPath();
            String seed = profileItem.getSeed();
            String quicSecurity = profileItem.getQuicSecurity();
            String quicKey = profileItem.getQuicKey();
            String mode = profileItem.getMode();
            String serviceName = profileItem.getServiceName();
            String authority = profileItem.getAuthority();
            if (network == null) {
                network = "";
            }
            // The returned value is kept as the SNI fallback; it stays null when there are no
            // stream settings.
            fallbackSni = streamSettingsBean.populateTransportSettings(network, headerType, host, path, seed, quicSecurity, quicKey, mode, serviceName, authority);
        }
        if (create != null) {
            streamSettingsBean = create.getStreamSettings();
            if (streamSettingsBean != null) {
                String security = profileItem.getSecurity();
                if (security == null) {
                    security = "";
                }
                // A null insecure flag counts as false.
                boolean allowInsecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
                CharSequence sni = profileItem.getSni();
                // A non-empty profile SNI takes precedence; otherwise the transport step's value
                // is used, so an empty SNI with fallback X gives X.
                streamSettingsBean.populateTlsSettings(security, allowInsecure, !(sni == null || sni.length() == 0) ? profileItem.getSni() : fallbackSni, profileItem.getFingerPrint(), profileItem.getAlpn(), profileItem.getPublicKey(), profileItem.getShortId(), profileItem.getSpiderX());
            }
        }
        return create;
    }

}
