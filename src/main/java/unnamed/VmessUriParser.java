package unnamed;

import android.util.Base64;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** vmess:// share links: the scheme followed by the base64 of a JSON object (ps, add, port, id, scy, net, …). */
public final class VmessUriParser extends BaseConfigParser {

    public static final VmessUriParser INSTANCE = new VmessUriParser();

    public ProfileItem parseVmessUri(String uri) {
        try {
            String payload = uri.substring(EConfigType.VMESS.getProtocolScheme().length()).trim();
            JSONObject json = new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT), StandardCharsets.UTF_8));
            ProfileItem item = ProfileItem.Companion.create(EConfigType.VMESS);
            item.setRemarks(json.optString("ps"));
            // getString throws when the key is absent, so these three fields are required; the
            // fields read with optString are optional.
            item.setServer(json.getString("add"));
            item.setServerPort(json.getString("port"));
            item.setPassword(json.getString("id"));
            // A missing scy defaults to "auto" and a missing net to TCP's type; the other optional
            // fields become "" when absent.
            item.setMethod(json.optString("scy", "auto"));
            item.setNetwork(json.optString("net", NetworkType.TCP.getType()));
            item.setHeaderType(json.optString("type"));
            item.setHost(json.optString("host"));
            item.setPath(json.optString("path"));
            item.setSecurity(json.optString("tls"));
            item.setSni(json.optString("sni"));
            item.setAlpn(json.optString("alpn"));
            item.setFingerPrint(json.optString("fp"));
            // An empty add is rejected as well, so every returned profile has a server.
            return item.getServer().isEmpty() ? null : item;
        } catch (Exception e) {
            return null;
        }
    }
}
