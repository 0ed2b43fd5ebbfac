package com.belvetec.ang.dto;

/** The transports a configuration can use. */
public enum NetworkType {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    H2("h2"),
    QUIC("quic"),
    GRPC("grpc");

    private final String type;

    NetworkType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
