package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

/** vless://id@host:port?params#remarks share links. */
public final class VlessUriParser extends BaseConfigParser {

    public static final VlessUriParser INSTANCE = new VlessUriParser();

    public ProfileItem parseVlessUri(String text) {
        try {
            URI uri = new URI(Utils.INSTANCE.escapeForUri(text));
            ProfileItem item = fromUri(EConfigType.VLESS, uri);
            // The link's user part, the id, is stored as the password.
            item.setPassword(uri.getUserInfo());
            Map<String, String> params = getQueryParams(uri);
            // A missing encryption parameter defaults to "none".
            item.setMethod(params.containsKey("encryption") ? params.get("encryption") : "none");
            applyQueryParams(item, params, false);
            // This runs after applyQueryParams, so it overrides whatever that call may have set; a
            // missing security parameter gives "".
            item.setSecurity(params.containsKey("security") ? params.get("security") : "");
            return withAddress(item);
        } catch (Exception e) {
            return null;
        }
    }
}
