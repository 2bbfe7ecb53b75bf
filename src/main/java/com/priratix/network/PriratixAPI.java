/*
 * Declares the asynchronous server calls that Retrofit implements at runtime. Each method returns
 * nothing and hands the parsed JSON, or the failure, to the Callback passed as its last argument.
 * Calls typed with a model list are filled by the converter; map results stay generic JSON maps
 * for the caller to read.
 */
package com.priratix.network;

import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.GiphyGif;
import com.priratix.model.OfferwallTask;
import com.priratix.model.PlayTask;
import com.priratix.model.WatchTask;
import com.priratix.model.Withdrawal;
import com.priratix.model.WorkTask;
import com.priratix.util.DeviceFingerprint;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The REST API, relative to the api_endpoint setting. Map answers carry their payload under
 * "response"; list answers are bare JSON arrays; errors are {"error":{"message":...}}.
 */
public interface PriratixAPI {

    @FormUrlEncoded
    @POST("/session")
    void becomeUser(@Field("device_id") String deviceId, Callback<Map<String, Object>> callback);

    /**
     * lat and lng are boxed Double so they can be null, and Retrofit leaves a null query parameter
     * out of the URL, so a withdrawal can be sent without a location.
     */
    @POST("/withdraw")
    void withdraw(@Query("amount") double amount, @Query("lat") Double latitude, @Query("lng") Double longitude, @Query("account") String account, @Body String body, Callback<Map<String, Object>> callback);

    // The signature covers "POST" + this path + timestamp.
    @POST("/watch/view/end")
    void sendWatchEndedPostback(@Query("placement") String placement, @Query("video_id") String videoId, @Query("mac_address") String macAddress, @Query("wifi_ssid") String wifiSsid, @Query("timestamp") Long timestamp, @Query("signature") String signature, @Body String body, Callback<Map<String, Object>> callback);

    @POST("/device/fingerprint")
    void sendDeviceFingerPrint(@Body DeviceFingerprint device, Callback<Map<String, Object>> callback);

    /**
     * Gson serializes the metrics object as the JSON body, so its fields decide what the server
     * receives.
     */
    @POST("/device/network_metrics")
    void sendNetworkMetrics(@Body DeviceNetworkMetrics metrics, Callback<Map<String, Object>> callback);

    // The only caller pages by item offset (0, 5, 10, ...).
    @GET("/withdrawals")
    void withdrawalHistory(@Query("offset") int offset, @Query("limit") int limit, Callback<List<Withdrawal>> callback);

    @GET("/watch/tasks")
    void watchTasks(Callback<List<WatchTask>> callback);

    @GET("/tasks/play")
    void playTasks(Callback<List<PlayTask>> callback);

    /**
     * The converter builds OfferwallTask elements here, so isWatchTask can be called on them,
     * while playTasks yields plain PlayTask objects.
     */
    @GET("/tasks/offerwall")
    void offerwallTasks(Callback<List<OfferwallTask>> callback);

    // maximumDistance is in miles.
    @GET("/tasks/work")
    void workTasks(@Query("country") String countryCode, @Query("lat") Double latitude, @Query("lng") Double longitude, @Query("distance") Double maximumDistance, Callback<List<WorkTask>> callback);

    @GET("/config")
    void config(@Query("platform") String platform, @Query("version") String versionCode, Callback<Map<String, Object>> callback);

    /**
     * Retrofit puts taskId, URL-encoded, in place of {id} in the path.
     */
    @GET("/tasks/{id}/poll_results")
    void dailyPulseResults(@Path("id") String taskId, Callback<Map<String, Object>> callback);

    @GET("/offers/clicksmob")
    void getClicksmobOffers(@Query("platform") String platform, @Query("placement") String placementId, Callback<Map<String, Object>> callback);

    @GET("/offers/cactusmedia")
    void getCactusmediaOffers(Callback<Map<String, Object>> callback);

    @GET("/gifs/trending")
    void trendingGifs(Callback<List<GiphyGif>> callback);
}
