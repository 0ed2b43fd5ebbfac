package com.belvetec.ang.dto;

import java.util.List;

/** A routing rule set: domains and addresses sent to an outbound. */
public class RulesetItem {
    public String remarks = "";
    public String outboundTag = "";
    public List<String> domain;
    public List<String> ip;
    public boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public String getOutboundTag() {
        return outboundTag;
    }

    public List<String> getDomain() {
        return domain;
    }

    public List<String> getIp() {
        return ip;
    }
}
