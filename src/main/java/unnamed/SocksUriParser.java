package unnamed;

import android.util.Base64;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/** socks:// share links: socks://[base64(user:password)@]host:port#remarks. */
public final class SocksUriParser extends BaseConfigParser {

    public static final SocksUriParser INSTANCE = new SocksUriParser();

    public ProfileItem parseSocksUri(String text) {
        try {
            URI uri = new URI(Utils.INSTANCE.escapeForUri(text));
            ProfileItem item = fromUri(EConfigType.SOCKS, uri);
            String userInfo = uri.getUserInfo();
            if (userInfo != null && !userInfo.isEmpty()) {
                if (!userInfo.contains(":")) {
                    // Decodes URL-safe base64; undecodable input throws and the link yields null.
                    userInfo = new String(Base64.decode(userInfo, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
                }
                int colon = userInfo.indexOf(':');
                // With no colon, the whole user info becomes method and the password is empty:
                // "alice" gives method "alice" and password "".
                item.setMethod(colon < 0 ? userInfo : userInfo.substring(0, colon));
                item.setPassword(colon < 0 ? "" : userInfo.substring(colon + 1));
            }
            return withAddress(item);
        } catch (Exception e) {
            return null;
        }
    }
}
