package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

/** vless://id@host:port?params#remarks share links. */
public final class VlessUriParser extends BaseConfigParser {

    public static final VlessUriParser INSTANCE = new VlessUriParser();

    public ProfileItem parseVlessUri(String text) {
        try {
            URI uri = new URI(Utils.INSTANCE.c(text));
            ProfileItem item = ProfileItem.Companion.create(EConfigType.VLESS);
            item.setRemarks(Utils.INSTANCE.w(uri.getRawFragment() == null ? "" : uri.getRawFragment()));
            item.setServer(_ExtKt.getIdnHost(uri));
            item.setServerPort(portOf(uri));
            item.setPassword(uri.getUserInfo());
            Map<String, String> params = getQueryParams(uri);
            item.setMethod(params.containsKey("encryption") ? params.get("encryption") : "none");
            applyQueryParams(item, params, false);
            item.setSecurity(params.containsKey("security") ? params.get("security") : "");
            return item.getServer().isEmpty() || item.getServerPort() == null ? null : item;
        } catch (Exception e) {
            return null;
        }
    }
}
