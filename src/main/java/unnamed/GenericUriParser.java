package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

/** Any share link: handed to the parser of its scheme; null for a scheme none parses. */
public final class GenericUriParser extends BaseConfigParser {

    public static final GenericUriParser INSTANCE = new GenericUriParser();

    public ProfileItem parseUri(String text) throws Exception {
        // Trimming lets links pasted with spaces or newlines match; the chosen parser receives the
        // trimmed text.
        String link = text.trim();
        if (link.startsWith(EConfigType.VMESS.getProtocolScheme())) {
            return VmessUriParser.INSTANCE.parseVmessUri(link);
        } else if (link.startsWith(EConfigType.VLESS.getProtocolScheme())) {
            return VlessUriParser.INSTANCE.parseVlessUri(link);
        } else if (link.startsWith(EConfigType.SHADOWSOCKS.getProtocolScheme())) {
            return ShadowsocksUriParser.INSTANCE.parseShadowsocksUri(link);
        } else if (link.startsWith(EConfigType.SOCKS.getProtocolScheme())) {
            return SocksUriParser.INSTANCE.parseSocksUri(link);
        } else if (link.startsWith(EConfigType.TROJAN.getProtocolScheme())) {
            return TrojanUriParser.INSTANCE.parseTrojanUri(link);
        } else if (link.startsWith(EConfigType.WIREGUARD.getProtocolScheme())) {
            return WireguardUriParser.INSTANCE.parseWireguardUri(link);
        } else if (link.startsWith(EConfigType.HYSTERIA2.getProtocolScheme()) || link.startsWith("hy2://")) {
            return Hysteria2UriParser.INSTANCE.parseHysteria2Uri(link);
        }
        // An unknown scheme, an empty string or plain text all end here with null rather than an
        // exception.
        return null;
    }
}
