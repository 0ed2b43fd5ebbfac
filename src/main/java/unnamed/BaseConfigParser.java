package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension.UriExtensions;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the share-link parsers share: the query's parameters and the transport and TLS fields they set. */
public class BaseConfigParser {

    /** The URI's query as name → URL-decoded value. */
    public Map<String, String> getQueryParams(URI uri) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = uri.getRawQuery();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Utils.INSTANCE.urlDecode(name), Utils.INSTANCE.urlDecode(value));
        }
        return params;
    }

    /** Sets the transport and TLS fields from the standard share-link parameters. */
    public void applyQueryParams(ProfileItem item, Map<String, String> params, boolean allowInsecure) {
        String type = params.get("type");
        item.setNetwork(type == null || type.isEmpty() ? NetworkType.TCP.getType() : type);
        item.setHeaderType(params.get("headerType"));
        item.setHost(params.get("host"));
        item.setPath(params.get("path"));
        item.setSeed(params.get("seed"));
        item.setQuicSecurity(params.get("quicSecurity"));
        item.setQuicKey(params.get("key"));
        item.setMode(params.get("mode"));
        item.setServiceName(params.get("serviceName"));
        item.setAuthority(params.get("authority"));
        item.setSni(params.get("sni"));
        item.setFingerPrint(params.get("fp"));
        item.setAlpn(params.get("alpn"));
        item.setPublicKey(params.get("pbk"));
        item.setShortId(params.get("sid"));
        item.setSpiderX(params.get("spx"));
        item.setFlow(params.get("flow"));
        String insecure = params.get("allowInsecure");
        item.setInsecure(insecure == null ? allowInsecure : "1".equals(insecure) || "true".equals(insecure));
    }

    /** The URI's port; null when it has none. */
    protected static String portOf(URI uri) {
        return uri.getPort() < 0 ? null : String.valueOf(uri.getPort());
    }

    /** A new entry of the type with the URI's remarks (its fragment), host and port. */
    protected static ProfileItem fromUri(EConfigType type, URI uri) {
        ProfileItem item = ProfileItem.Companion.create(type);
        item.setRemarks(Utils.INSTANCE.urlDecode(uri.getRawFragment() == null ? "" : uri.getRawFragment()));
        item.setServer(UriExtensions.getIdnHost(uri));
        item.setServerPort(portOf(uri));
        return item;
    }

    /** The entry, or null when it has no host or no port. */
    protected static ProfileItem withAddress(ProfileItem item) {
        return item.getServer().isEmpty() || item.getServerPort() == null ? null : item;
    }
}
