package com.belvetec.ang.dto;

import java.util.ArrayList;
import java.util.List;

/** The core's configuration: the parts the program builds (an outbound) and reads (the routing rules). */
public class V2rayConfig {

    public RoutingBean routing = new RoutingBean();
    public List<OutboundBean> outbounds = new ArrayList<>();

    public RoutingBean getRouting() {
        return routing;
    }

    public static class RoutingBean {
        public List<RulesBean> rules = new ArrayList<>();

        public List<RulesBean> getRules() {
            return rules;
        }

        public static class RulesBean {
            public String outboundTag = "";
            public ArrayList<String> domain;
            public ArrayList<String> ip;

            public String getOutboundTag() {
                return outboundTag;
            }

            public ArrayList<String> getDomain() {
                return domain;
            }

            public ArrayList<String> getIp() {
                return ip;
            }
        }
    }

    public static class OutboundBean {

        public static final Companion Companion = new Companion();

        public String tag = "proxy";
        public String protocol;
        public OutSettingsBean settings;
        public StreamSettingsBean streamSettings;

        public static final class Companion {
            /** An outbound of the kind's protocol, with one server and default stream settings. */
            public OutboundBean create(EConfigType configType) {
                OutboundBean bean = new OutboundBean();
                bean.protocol = configType.name().toLowerCase();
                bean.settings = new OutSettingsBean();
                bean.settings.servers.add(new OutSettingsBean.ServersBean());
                bean.streamSettings = new StreamSettingsBean();
                return bean;
            }
        }

        public OutSettingsBean getSettings() {
            return settings;
        }

        public StreamSettingsBean getStreamSettings() {
            return streamSettings;
        }

        public static class OutSettingsBean {
            public List<ServersBean> servers = new ArrayList<>();

            public List<ServersBean> getServers() {
                return servers;
            }

            public static class ServersBean {
                public String address = "";
                public int port;
                public String password;
                public String flow;

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public void setPassword(String password) {
                    this.password = password;
                }

                public void setFlow(String flow) {
                    this.flow = flow;
                }
            }
        }

        public static class StreamSettingsBean {
            public String network = NetworkType.TCP.getType();
            public String security = "";
            public String headerType;
            public String host;
            public String path;
            public String seed;
            public String quicSecurity;
            public String quicKey;
            public String mode;
            public String serviceName;
            public String authority;
            public boolean allowInsecure;
            public String serverName;
            public String fingerprint;
            public List<String> alpn;
            public String publicKey;
            public String shortId;
            public String spiderX;

            /** Sets the transport; returns the host name the TLS settings take when no SNI is given. */
            public String populateTransportSettings(String network, String headerType, String host, String path, String seed,
                                                    String quicSecurity, String quicKey, String mode, String serviceName,
                                                    String authority) {
                this.network = network.isEmpty() ? NetworkType.TCP.getType() : network;
                this.headerType = headerType;
                this.host = host;
                this.path = path;
                this.seed = seed;
                this.quicSecurity = quicSecurity;
                this.quicKey = quicKey;
                this.mode = mode;
                this.serviceName = serviceName;
                this.authority = authority;
                if (authority != null && !authority.isEmpty()) {
                    return authority;
                }
                return host == null || host.isEmpty() ? null : host.split(",")[0].trim();
            }

            public void populateTlsSettings(String security, boolean allowInsecure, String sni, String fingerprint,
                                            String alpn, String publicKey, String shortId, String spiderX) {
                this.security = security;
                if (security.isEmpty()) {
                    return;
                }
                this.allowInsecure = allowInsecure;
                this.serverName = sni;
                this.fingerprint = fingerprint;
                this.alpn = alpn == null || alpn.isEmpty() ? null : new ArrayList<>(java.util.Arrays.asList(alpn.split(",")));
                this.publicKey = publicKey;
                this.shortId = shortId;
                this.spiderX = spiderX;
            }
        }
    }
}
