package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

/** WireGuard: wireguard://privatekey@host:port?publickey=&address=&mtu=&reserved=#remarks links, and .conf texts. */
public final class WireguardUriParser extends BaseConfigParser {

    public static final WireguardUriParser INSTANCE = new WireguardUriParser();

    public ProfileItem parseWireguardUri(String text) {
        try {
            URI uri = new URI(Utils.INSTANCE.escapeForUri(text));
            ProfileItem item = fromUri(EConfigType.WIREGUARD, uri);
            item.setSecretKey(uri.getUserInfo());
            Map<String, String> params = getQueryParams(uri);
            item.setPublicKey(params.get("publickey"));
            item.setLocalAddress(params.get("address"));
            item.setMtu(params.get("mtu"));
            item.setReserved(params.get("reserved"));
            return withAddress(item);
        } catch (Exception e) {
            return null;
        }
    }

    /** A WireGuard .conf text: [Interface] PrivateKey, Address, MTU; [Peer] PublicKey, Endpoint. */
    public ProfileItem parseWireguardConfig(String text) {
        ProfileItem item = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        for (String line : text.split("\n")) {
            // Lines without '=', such as [Interface] headers or blank lines, are skipped. Sections
            // are not tracked, so a name counts in any section, and a later duplicate overwrites
            // an earlier one.
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Names are matched case-insensitively and both sides are trimmed. Only the first '='
            // splits the line, so base64 padding survives: "PrivateKey = abc=" gives name
            // "privatekey" and value "abc=".
            String name = line.substring(0, eq).trim().toLowerCase();
            String value = line.substring(eq + 1).trim();
            switch (name) {
                case "privatekey": item.setSecretKey(value); break;
                case "address": item.setLocalAddress(value); break;
                case "mtu": item.setMtu(value); break;
                case "publickey": item.setPublicKey(value); break;
                case "endpoint":
                    // Splits at the last colon so IPv6 endpoints work: "[2001:db8::1]:51820" gives
                    // server "2001:db8::1" and port "51820". colon > 0 skips values with no colon
                    // or a leading one.
                    int colon = value.lastIndexOf(':');
                    if (colon > 0) {
                        item.setServer(value.substring(0, colon).replace("[", "").replace("]", ""));
                        item.setServerPort(value.substring(colon + 1));
                    }
                    break;
                default: break;
            }
        }
        // Returns null unless both the private key and the server are non-null after the scan.
        return item.getSecretKey() == null || item.getServer() == null ? null : item;
    }
}
