package com.priratix.model;

import java.util.List;
import java.util.Map;

/**
 * App settings from the API's config response, read from its "response" map (numbers arrive as
 * Double). A missing key leaves the default (0, false or null).
 */
public class MobileConfig {

    private boolean shouldForceUpgrade;
    private int gifPlaySeconds;
    private int gifAutoStartSeconds;
    private double minWithdrawalAmount;
    private double signupBonus;
    private String referralTitle;
    private String referralSubtitle;
    private List<String> vastProviderOrder;

    public MobileConfig(Map<String, Object> map) {
        shouldForceUpgrade = Boolean.TRUE.equals(map.get("shouldForceUpgrade"));
        gifPlaySeconds = (int) number(map.get("gifPlaySeconds"));
        gifAutoStartSeconds = (int) number(map.get("gifAutoStartSeconds"));
        minWithdrawalAmount = number(map.get("minWithdrawalAmount"));
        signupBonus = number(map.get("signupBonus"));
        referralTitle = (String) map.get("referralTitle");
        referralSubtitle = (String) map.get("referralSubtitle");
        vastProviderOrder = (List<String>) map.get("vastProviderOrder");
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getShouldForceUpgrade() {
        return shouldForceUpgrade;
    }

    /**
     * How long each GIF is shown, in seconds.
     */
    public int getGifPlaySeconds() {
        return gifPlaySeconds;
    }

    /**
     * Delay before the GIFs start by themselves, in seconds; 0 turns the auto start off.
     */
    public int getGifAutoStartSeconds() {
        return gifAutoStartSeconds;
    }

    /**
     * In USD.
     */
    public double getMinWithdrawalAmount() {
        return minWithdrawalAmount;
    }

    /**
     * In USD.
     */
    public double getSignupBonus() {
        return signupBonus;
    }

    public String getReferralTitle() {
        return referralTitle;
    }

    public String getReferralSubtitle() {
        return referralSubtitle;
    }

    /**
     * VAST provider names in the order they are tried.
     */
    public List<String> getVastProviderOrder() {
        return vastProviderOrder;
    }

    @Override
    public String toString() {
        return "MobileConfig{shouldForceUpgrade=" + shouldForceUpgrade + ", gifPlaySeconds=" + gifPlaySeconds
                + ", gifAutoStartSeconds=" + gifAutoStartSeconds + ", minWithdrawalAmount=" + minWithdrawalAmount
                + ", signupBonus=" + signupBonus + ", vastProviderOrder=" + vastProviderOrder + "}";
    }
}
