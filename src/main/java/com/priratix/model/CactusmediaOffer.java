package com.priratix.model;

import java.util.Map;

/**
 * An app-install offer, read from one map of the offers list. The payout is in USD and shown in
 * the virtual currency.
 */
public class CactusmediaOffer {

    private String name;
    private String detail;
    private String iconURL;
    private String targetURL;
    private double payout;

    public CactusmediaOffer(Map<String, Object> map) {
        name = (String) map.get("name");
        detail = (String) map.get("detail");
        iconURL = (String) map.get("iconURL");
        targetURL = (String) map.get("targetURL");
        Object value = map.get("payout");
        payout = value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public String getName() {
        return name;
    }

    public String getDetailString() {
        return detail;
    }

    public String getIconURLString() {
        return iconURL;
    }

    public String getTargetURLString() {
        return targetURL;
    }

    public String getPayoutAcornsFormatted() {
        return ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(payout, true);
    }
}
