package com.belvetec.ang.dto;

/** One server configuration, as the share-link parsers fill it and the profile store keeps it. */
public class ProfileItem {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public ProfileItem create(EConfigType configType) {
            ProfileItem item = new ProfileItem();
            item.configType = configType;
            return item;
        }
    }

    public EConfigType configType;
    public Boolean insecure;
    public String remarks;
    public String server;
    public String serverPort;
    public String password;
    public String method;
    public String subscriptionId;
    public String network;
    public String headerType;
    public String host;
    public String path;
    public String seed;
    public String quicSecurity;
    public String quicKey;
    public String mode;
    public String serviceName;
    public String authority;
    public String security;
    public String sni;
    public String alpn;
    public String fingerPrint;
    public String publicKey;
    public String shortId;
    public String spiderX;
    public String flow;
    public String secretKey;
    public String localAddress;
    public String reserved;
    public String mtu;
    public String obfsPassword;
    public String portHopping;
    public String pinSHA256;

    public EConfigType getConfigType() {
        return configType;
    }

    public Boolean getInsecure() {
        return insecure;
    }

    public void setInsecure(Boolean insecure) {
        this.insecure = insecure;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getHeaderType() {
        return headerType;
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getQuicSecurity() {
        return quicSecurity;
    }

    public void setQuicSecurity(String quicSecurity) {
        this.quicSecurity = quicSecurity;
    }

    public String getQuicKey() {
        return quicKey;
    }

    public void setQuicKey(String quicKey) {
        this.quicKey = quicKey;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getSni() {
        return sni;
    }

    public void setSni(String sni) {
        this.sni = sni;
    }

    public String getAlpn() {
        return alpn;
    }

    public void setAlpn(String alpn) {
        this.alpn = alpn;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getSpiderX() {
        return spiderX;
    }

    public void setSpiderX(String spiderX) {
        this.spiderX = spiderX;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getMtu() {
        return mtu;
    }

    public void setMtu(String mtu) {
        this.mtu = mtu;
    }

    public String getObfsPassword() {
        return obfsPassword;
    }

    public void setObfsPassword(String obfsPassword) {
        this.obfsPassword = obfsPassword;
    }

    public String getPortHopping() {
        return portHopping;
    }

    public void setPortHopping(String portHopping) {
        this.portHopping = portHopping;
    }

    public String getPinSHA256() {
        return pinSHA256;
    }

    public void setPinSHA256(String pinSHA256) {
        this.pinSHA256 = pinSHA256;
    }
}
