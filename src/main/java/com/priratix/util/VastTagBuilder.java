/*
 * Builds ad request URLs (VAST tags) for a list of provider names once the device advertising ID
 * is known. buildVastTags calls loadAdInfo, which asks DeviceInfo for the ID and stores it in
 * adInfo. Each provider string is then sent by buildTagFor to a builder that combines adInfo,
 * string resources, DeviceInfo values and, for some builders, the last known location. Non-empty
 * tags go to the callback, and a map from each tag back to its provider is kept so
 * getProviderForTag can look it up later. Each completed build replaces that map.
 */
package com.priratix.util;

import android.location.Location;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.BaseApplication;
import com.priratix.callback.AdIdCallback;
import com.priratix.callback.ResultCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helps to build VAST tag for given network.
 */
public class VastTagBuilder {

    DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Set by loadAdInfo. While it is null, every builder returns an empty string.
     */
    AdvertisingIdClient.Info adInfo;
    /**
     * Stays null until the first build completes, and is replaced by each later build.
     */
    HashMap<String,String> providersByTag;

    private String timestamp() {
        // Unix time in whole seconds, with the milliseconds cut off; for example 12,345 ms gives
        // "12".
        return String.valueOf((new Date().getTime()) / 1000);
    }

    public String getProviderForTag(String tag) {
        // Returns "Unknown" before any build, after a build that produced no tags, and for any tag
        // that is not in the latest build.
        if(providersByTag != null && providersByTag.size() != 0) {
            return (providersByTag.get(tag) != null)?providersByTag.get(tag):"Unknown";
        }
        return "Unknown";
    }

    /**
     * Builds VAST tags for the given providers.
     *
     * @param providers Provider names.
     * @param callback  Handler that will receive an array of tags.
     */
    public void buildVastTags(final List<String> providers, final ResultCallback<String[]> callback) {
        loadAdInfo(new AdIdCallback() {
            @Override
            public void onResult(AdvertisingIdClient.Info result) {
                // A new map is created for each build, so tags from an earlier build stop
                // resolving once this runs.
                providersByTag = new HashMap<>();
                ArrayList<String> array = new ArrayList<String>();
                for (String provider: providers) {
                    Logger.d("Construct vast tag for provider: " + provider);
                    String tag = buildTagFor(provider);
                    // Empty results, from an unknown provider or a missing advertising ID, are
                    // skipped. The array can therefore be shorter than providers, or empty, and it
                    // keeps the order of the list.
                    if (tag.length() > 0) {
                        Logger.d("Add vast tag to array: " + tag);
                        array.add(tag);
                        // Identical tag strings share one entry, and the later provider wins.
                        // Builders without a timestamp produce the same tag for a repeated
                        // provider.
                        providersByTag.put(tag,provider);
                    } else {
                        Logger.d("Unable to construct vast tag for provider: " + provider);
                    }
                }
                callback.onSuccess(array.toArray(new String[array.size()]));
            }
        });
    }

    private void loadAdInfo(final AdIdCallback callback) {
        deviceInfo.fetchAdvertisingId(new AdIdCallback() {
            @Override
            public void onResult(AdvertisingIdClient.Info result) {
                // The builders read this field rather than the callback argument, so it must be
                // stored before the callback is called. A null callback only caches the ID.
                adInfo = result;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private String buildTagFor(String provider) {
        // Matching is exact and case-sensitive. Any other name is logged and gives an empty
        // string, which buildVastTags drops.
        switch (provider) {
            case "BrightRoll":      return buildBrightRollTag();
            case "GenesisMedia":          return buildLkqdTag();
            case "SmartAdRTB":      return buildSmartAdTag();
            case "Nexage":        return buildNexageTag();
            case "Freewheel":       return buildFreewheelTag();
            case "AerservVAST":      return buildAerservTag();

            default:
                Logger.d("Unknown provider: " + provider);
                return "";
        }
    }

    private String buildBrightRollTag() {
        if (adInfo != null) {
            // Base Url
            String vast = "https://mobile.btrll.com/vast"
                    // Site ID
                    + "?siteId=" + BaseApplication.getAppContext().getString(R.string.brightroll_site_id)
                    // Ad IDs
                    + "&it=a&platform=android&n=" + timestamp() + "&br_dpidu=" + adInfo.getId() + "&br_dpidutype=gaid"
                    // App URL
                    + "&br_appurl=" + BaseApplication.getAppContext().getString(R.string.app_store_url)
                            // Device OS Version
                    + "&br_osvers=" + DeviceInfo.getOsVersion()
                            // Carrier Name
                    + "&br_carrier=" + Uri.encode(DeviceInfo.getCarrierName())
                    // HTTP User Agent
                    + "&br_ua=" + Uri.encode(DeviceInfo.getUserAgent())
                            // Connection Type
                    + "&br_network=" + ((DeviceInfo.isWifiConnected()) ? "wifi" : "cell")
                            // Do Not Track
                    + "&br_dnt=" + adInfo.isLimitAdTrackingEnabled()
            // SDK Version
            + "&br_sdkvers=" + "2.7.7";
            Location lastLocation = LocationProvider.getInstance().getLastLocation();
            // Location is added only when one is known. It uses Locale.US with three decimals, so
            // the separator is always a dot; for example 48.85661 becomes "48.857".
            if (lastLocation != null) {
                // Latitude
                vast += "&br_nplat=" + String.format(Locale.US, "%.3f", lastLocation.getLatitude())
                        // Longitude
                        + "&br_nplon=" + String.format(Locale.US, "%.3f", lastLocation.getLongitude());
            }
            return vast;
        }
        return "";
    }

    private String buildLkqdTag() {
        if (adInfo != null) {
            String vast = "https://ssp.lkqd.net/ad?pid=YOUR_PUBLISHER_ID&sid=YOUR_SITE_ID&output=vast&support=html5&execution=instream&placement=preroll&playinit=auto&volume=100&width=300&height=250"
                    + "&aid=" + adInfo.getId()
                    + "&bundleid="+"com.priratix.rewardabletv"
                    + "&appname="+removeSpaces(BaseApplication.getAppContext().getString(R.string.app_name))
                    + "&dnt=" + ((adInfo.isLimitAdTrackingEnabled()) ? 1 : 0)
                    + "&ua=" + Uri.encode(DeviceInfo.getUserAgent())
                    + "&appstoreurl=" + BaseApplication.getAppContext().getString(R.string.app_store_url)
                    + "&rnd="+timestamp();
            Location lastLocation = LocationProvider.getInstance().getLastLocation();
            // Same optional location as above, with the same three-decimal Locale.US format under
            // different parameter names.
            if (lastLocation != null) {
                vast += "&loclat=" + String.format(Locale.US, "%.3f", lastLocation.getLatitude())
                        + "&loclong=" + String.format(Locale.US, "%.3f", lastLocation.getLongitude());
            }
            return vast;
        }
        return "";
    }

    private String buildSmartAdTag() {
        if (adInfo != null) {
            // The timestamp appears twice, under tmstp and rnd. No location is added here.
            String vast = "https://www9.smartadserver.com/ac?siteid="+BaseApplication.getAppContext().getString(R.string.smartad_rtb_site_id)
                    + "&pgid=" + BaseApplication.getAppContext().getString(R.string.smartad_rtb_page_id)
                    + "&fmtid=59746&ab=1&tgt=&oc=1&out=vast3&ps=1&pb=0&visit=S&vcn=s&tmstp=" + timestamp()
                    + "&vpw=300&vph=250"
                    + "&appname=" + removeSpaces(BaseApplication.getAppContext().getString(R.string.app_name))
                    + "&buid=" + "com.priratix.rewardabletv"
                    + "&uid=" + adInfo.getId()
                    + "&rnd="+timestamp();
            return vast;
        }
        return "";
    }

    private String buildAerservTag() {
        if (adInfo != null) {
            // appversion is sent with no value.
            String vast = "https://ads.aerserv.com/as/?plc=YOUR_PLACEMENT_ID"
                    + "&appversion="
                    + "&adid="+adInfo.getId()
                    + "&dnt="+((adInfo.isLimitAdTrackingEnabled()) ? 1:0)
                    + "&appdomain="+"videoapp.example"
                    + "&appname="+removeSpaces(BaseApplication.getAppContext().getString(R.string.app_name))
                    + "&bundleid="+"com.priratix.rewardabletv"
                    + "&pl=0"
                    + "&ua="+Uri.encode(DeviceInfo.getUserAgent())
                    + "&siteurl="+BaseApplication.getAppContext().getString(R.string.app_store_url)
                    + "&cb="+timestamp();
            return vast;
        }
        return "";
    }

    private String buildNexageTag() {
        if (adInfo != null) {
            String vast = "";
            String positionId = BaseApplication.getAppContext().getString(R.string.nexage_placement_id);

            // No timestamp or location is included, so repeated calls with the same advertising ID
            // produce the same string.
            vast = "https://ads.nexage.com/adServe?dcn=" + BaseApplication.getAppContext().getString(R.string.nexage_site_id)
                    + "&pos=" + positionId
                    + "&d(id24)=" + adInfo.getId()
                    + "&dnt=" + ((adInfo.isLimitAdTrackingEnabled()) ? 1 : 0)
                    + "&appname="+removeSpaces(BaseApplication.getAppContext().getString(R.string.app_name))
                    + "&app="+"com.priratix.rewardabletv"
                    + "&ua=" + Uri.encode(DeviceInfo.getUserAgent())
                    + "&secure=1"
                    + "&coppa=0";
            return vast;
        }
        return "";
    }

    private String buildFreewheelTag() {
        if (adInfo != null) {
            // Only the zone ID and the advertising ID are added to the fixed request parameters.
            String vast = "https://ads.stickyadstv.com/www/delivery/swfIndex.php?reqType=AdsSetup&protocolVersion=2.0"
                    + "&zoneId=" + BaseApplication.getAppContext().getString(R.string.freewheel_zone_id)
                    + "&deviceIfa=" + adInfo.getId();
            return vast;
        }
        return "";
    }

    private String removeSpaces(String input) {
        // Removes only the space character, not tabs or other whitespace; for example "Abc Def"
        // becomes "AbcDef".
        return input.replace(" ","");
    }


}
