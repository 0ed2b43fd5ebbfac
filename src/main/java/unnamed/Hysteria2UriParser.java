package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

/** hysteria2:// (or hy2://) share links: auth@host:port?sni=&insecure=&obfs-password=#remarks. */
public final class Hysteria2UriParser extends BaseConfigParser {

    public static final Hysteria2UriParser INSTANCE = new Hysteria2UriParser();

    public ProfileItem parseHysteria2Uri(String text) {
        try {
            URI uri = new URI(Utils.INSTANCE.escapeForUri(text));
            if (!"hysteria2".equals(uri.getScheme()) && !"hy2".equals(uri.getScheme())) {
                return null;
            }
            ProfileItem item = fromUri(EConfigType.HYSTERIA2, uri);
            item.setPassword(uri.getUserInfo());
            Map<String, String> params = getQueryParams(uri);
            // TLS is set for every link; the link itself supplies only sni, alpn and the insecure
            // flag.
            item.setSecurity("tls");
            item.setSni(params.get("sni"));
            item.setAlpn(params.get("alpn"));
            // Only the exact value "1" turns insecure on; "true" or a missing parameter leaves it
            // false.
            item.setInsecure("1".equals(params.get("insecure")));
            item.setObfsPassword(params.get("obfs-password"));
            item.setPinSHA256(params.get("pinSHA256"));
            item.setPortHopping(params.get("mport"));
            return withAddress(item);
        } catch (Exception e) {
            return null;
        }
    }
}
