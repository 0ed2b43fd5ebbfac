package unnamed;

import android.util.Base64;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/** ss:// share links: ss://base64(method:password)@host:port#remarks, or the older ss://base64(method:password@host:port)#remarks. */
public final class ShadowsocksUriParser extends BaseConfigParser {

    public static final ShadowsocksUriParser INSTANCE = new ShadowsocksUriParser();

    /**
     * Decodes URL-safe base64 into UTF-8 text, with or without padding.
     */
    private static String decode(String text) {
        return new String(Base64.decode(text, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public ProfileItem parseShadowsocksUri(String text) {
        try {
            String body = text.substring(EConfigType.SHADOWSOCKS.getProtocolScheme().length());
            String remarks = "";
            int hash = body.indexOf('#');
            if (hash >= 0) {
                remarks = Utils.INSTANCE.urlDecode(body.substring(hash + 1));
                body = body.substring(0, hash);
            }
            if (!body.contains("@")) {
                body = decode(body);
            }
            // The last '@' is used so that an '@' inside a password does not split early; with no
            // '@' at all, at is -1, substring throws and the link yields null.
            int at = body.lastIndexOf('@');
            String userInfo = body.substring(0, at);
            if (!userInfo.contains(":")) {
                userInfo = decode(Utils.INSTANCE.urlDecode(userInfo));
            }
            // Rebuilds a URI from a placeholder user and host:port only; anything from the first
            // '/' or '?' onward is dropped.
            URI uri = new URI("ss://x@" + body.substring(at + 1).replaceAll("[/?].*$", ""));
            ProfileItem item = fromUri(EConfigType.SHADOWSOCKS, uri);
            item.setRemarks(remarks);
            // If the user info has no ':', indexOf gives -1, substring(0, -1) throws and the link
            // yields null.
            item.setMethod(userInfo.substring(0, userInfo.indexOf(':')));
            item.setPassword(userInfo.substring(userInfo.indexOf(':') + 1));
            return withAddress(item);
        } catch (Exception e) {
            return null;
        }
    }
}
