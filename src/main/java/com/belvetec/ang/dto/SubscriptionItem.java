package com.belvetec.ang.dto;

/** A subscription: where its servers come from and which remarks it keeps. */
public class SubscriptionItem {
    public String remarks = "";
    public String url = "";
    public String filter;

    public String getFilter() {
        return filter;
    }
}
