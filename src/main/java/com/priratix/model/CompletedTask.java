/*
 * Builds one serializable, sortable record of a finished task from either of two sources. One
 * source is a Parse audit whose linked location and campaign objects supply the details; the other
 * is a map describing a third-party offer. Both constructors fill the same fields, and whatever a
 * source lacks stays null, such as the address, rejection date and banner for map entries or the
 * acorn amount for Parse ones. compareTo orders records by createdAt with the newest first, so
 * sorting a mixed list interleaves both kinds by time.
 */
package com.priratix.model;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.priratix.PriratixApplication;
import com.priratix.rewardabletv.R;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Wrapper holding the fields shared by Priratix tasks (ParseObjects) and third party
 * offers (HashMaps), so both kinds can be handled alike and sorted by creation time.
 */


public class CompletedTask implements Serializable, Comparable<CompletedTask >{

    /**
     * Only PRIRATIX and the types matched in the map constructor are ever produced by this
     * class.
     */
    public enum CompletedTaskType {
        PRIRATIX, AARKI, TAPJOY, TRIALPAY, VUNGLE, SUPERSONIC, MOBILECORE, PEANUT, NATIVEX, CLICKSMOB, CACTUSMEDIA, PERSONALY, DAILYACORNAMOUNT
    }

    private String idString;
    private CompletedTaskType type;
    private String offerName;
    private String businessName;
    /**
     * A USD amount: the campaign's rewardAmount for Parse tasks, the map's usdAmount for offers.
     */
    private Double rewardAmount;
    /**
     * Set only from the map's rewardAmount key; Parse tasks leave it null.
     */
    private Integer acornAmount;
    private Date acceptedAt;
    private Date rejectedAt;
    private String address;
    private String bannerImageUrl;
    private boolean hasLocation;
    /**
     * The sort key; for Parse tasks it is the campaign's creation time rather than the audit's,
     * and for offers it equals acceptedAt.
     */
    private Date createdAt;

    //For ParseObjects (Priratix tasks)
    public CompletedTask(ParseObject audit) throws com.parse.ParseException {
        super();

        // Both linked objects must be set on the audit, since their fields are read below without
        // null checks.
        ParseObject location = audit.getParseObject("location");
        ParseObject campaign = audit.getParseObject("campaign");

        // The id is the location's object id, not the audit's.
        this.idString = location.getObjectId();
        this.type = CompletedTaskType.PRIRATIX;
        this.address = location.getString("address");
        this.acceptedAt = audit.getDate("acceptedAt");
        this.rejectedAt = audit.getDate("rejectedAt");
        this.offerName = campaign.getString("auditType");
        this.businessName = campaign.getString("businessName");
        this.rewardAmount = campaign.getDouble("rewardAmount");
        this.createdAt = campaign.getCreatedAt();
        this.bannerImageUrl = campaign.getString("bannerImageUrl");
        // True only when the location carries a coordinates geo point; offers always get false.
        this.hasLocation = location.getParseGeoPoint("coordinates") != null;
    }

    // for HashMaps (3rd party tasks)
    public CompletedTask(HashMap<String, Object> map) throws Exception {
        super();
        // A missing type makes the String switch throw NullPointerException; an unknown one
        // reaches the default branch.
        String type = (String) map.get("type");

        Context context = PriratixApplication.getAppContext();

        switch (type) {
            case "aarki":
                this.type = CompletedTaskType.AARKI;
                this.businessName = context.getString(R.string.new_task_name_third_party_aarki);
                break;
            case "supersonic":
                this.type = CompletedTaskType.SUPERSONIC;
                this.businessName = context.getString(R.string.new_task_name_third_party_supersonic);
                break;
            case "trialpay":
                this.type = CompletedTaskType.TRIALPAY;
                this.businessName = context.getString(R.string.new_task_name_third_party_trialpay);
                break;
            case "peanut":
                this.type = CompletedTaskType.PEANUT;
                this.businessName = context.getString(R.string.new_task_name_third_party_peanut);
                break;
            case "nativex":
                this.type = CompletedTaskType.NATIVEX;
                this.businessName = context.getString(R.string.new_task_name_third_party_nativex);
                break;
            case "clicksmob":
                this.type = CompletedTaskType.CLICKSMOB;
                this.businessName = context.getString(R.string.new_task_name_third_party_clicksmob);
                break;
            case "cactusmedia":
                this.type = CompletedTaskType.CACTUSMEDIA;
                this.businessName = context.getString(R.string.new_task_name_third_party_cactusmedia);
                break;
            case "personaly":
                this.type = CompletedTaskType.PERSONALY;
                this.businessName = context.getString(R.string.new_task_name_third_party_personaly);
                break;
            case "dailyAcornAmount":
                this.type = CompletedTaskType.DAILYACORNAMOUNT;
                this.businessName = context.getString(R.string.new_task_name_third_party_dailyacornamount);
                break;
            default:
                // unsupported offer type
                throw new Exception();
        }

        this.idString = (String) map.get("id");
        this.offerName = (String) map.get("offerName");
        // The key names cross over: the map's rewardAmount is the acorn count and usdAmount is the
        // money value. The casts need exactly Integer and Double, so a Long or other Number throws
        // ClassCastException.
        this.acornAmount = (Integer) map.get("rewardAmount");
        this.rewardAmount = (Double) map.get("usdAmount");
        // Seconds since the epoch; a missing value fails when it is unboxed on the next line.
        Integer timeInSeconds = (Integer) map.get("createdAt");
        // Multiplying by the long 1000L makes the product a long, so 2,000,000,000 seconds becomes
        // 2,000,000,000,000 ms without overflowing int.
        this.acceptedAt = new Date(timeInSeconds * 1000L);
        this.createdAt = this.acceptedAt;
        this.hasLocation = false;

        // Drops one trailing 's' from the display name, so "Rewards" becomes "Reward"; the length
        // check keeps charAt off an empty string.
        if (this.businessName.length() > 0 && this.businessName.charAt(this.businessName.length()- 1) == 's') {
            this.businessName = this.businessName.substring(0, this.businessName.length() - 1);
        }
    }

    @Override
    public int compareTo(CompletedTask o) {
        // The operands are swapped to sort descending: when o is newer the result is positive,
        // which places this after o. A null createdAt on either side throws.
        return o.createdAt.compareTo(this.createdAt);
    }

    public String getIdString() {
        return idString;
    }

    public CompletedTaskType getType() {
        return type;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public Double getRewardAmount() {
        return rewardAmount;
    }

    public Date getAcceptedAt() {
        return acceptedAt;
    }

    public Date getRejectedAt() {
        return rejectedAt;
    }

    public Date getCreatedAt() { return createdAt; }

    public String getAddress() {
        return address;
    }

    public String getBannerImageUrl() {

        // Empty or whitespace-only URLs, such as "  ", come back as null, so callers need only a
        // null check.
        if (bannerImageUrl != null && bannerImageUrl.trim().length() == 0) {
            return null;
        }

        return bannerImageUrl;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public Integer getAcornAmount() {
        return acornAmount;
    }
}
