/*
 * Builds a Retrofit 1 client for the app backend and turns its callbacks into the app's callback
 * interfaces. The constructor puts a shared static PriratixAPI in place. Its interceptor adds a
 * bearer token from CredentialsStore and client headers to each request. Its error handler logs
 * failed responses and, on a 401 while a user is logged in, clears the login state, keeps the
 * refresh token and logs the user out. Many endpoints return an envelope whose payload is under
 * "response" and is read through unwrapResponse. Some list fetches report failure as
 * onSuccess(null) instead of onError, so callers must treat a null list as a failure.
 */
package com.priratix.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Base64;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseUser;
import com.priratix.callback.ConfigCallback;
import com.priratix.callback.ListCallback;
import com.priratix.callback.NotificationCallback;
import com.priratix.callback.PaybackCallback;
import com.priratix.callback.ResultCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.BaseApplication;
import com.priratix.PriratixApplication;
import com.priratix.model.CactusmediaOffer;
import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.GiphyGif;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.PlayTask;
import com.priratix.model.RemoteNotification;
import com.priratix.model.VideoViewInfo;
import com.priratix.model.WatchTask;
import com.priratix.model.Withdrawal;
import com.priratix.model.WorkTask;
import com.priratix.telemetry.Logger;
import com.priratix.util.DeviceFingerprint;
import com.priratix.util.AdLogUtils;
import com.priratix.util.CredentialsStore;
import com.priratix.util.DeviceInfo;
import com.priratix.util.GsonFactory;
import com.priratix.util.PreferenceStore;
import com.priratix.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class PriratixApiClient {

    /**
     * Static and replaced by every constructor call, so all instances use the adapter built most
     * recently.
     */
    private static PriratixAPI api;

    public PriratixApiClient() {
        ErrorHandler errorHandler;
        RestAdapter adapter;
        Gson gson;
        RequestInterceptor requestInterceptor;

        gson = GsonFactory.create();
        requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {

                // Credentials are read again for each request, so a new or cleared token applies
                // to the next call without rebuilding the adapter.
                com.auth0.android.result.Credentials credentials = CredentialsStore.getCredentials(BaseApplication.getAppContext());

                if (credentials != null && credentials.getAccessToken() != null)
                    request.addHeader("authorization", "Bearer " + credentials.getAccessToken());

                request.addHeader("X-API-Version", "20150413");
                request.addHeader("X-AppName", BaseApplication.getAppContext().getPackageName() + ":" + DeviceInfo.getVersionCode());
                request.addHeader("X-Platform", "android:" + DeviceInfo.getOsVersion());
                request.addHeader("User-Agent", "android/" + DeviceInfo.getOsVersion() + "/" + DeviceInfo.getDeviceModel() + "/" + DeviceInfo.getVersionCode() + "/" + BaseApplication.getAppContext().getPackageName());
            }
        };
        errorHandler = new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {

                // Status, URL, headers and body are logged only when a response exists. A pure
                // network failure skips to logging the message below.
                if (cause.getResponse() != null && cause.getResponse().getUrl() != null && cause.getResponse().getHeaders() != null) {

                    Logger.v("Url for " + cause.getResponse().getStatus() + " error -> " + cause.getResponse().getUrl());
                    Logger.v("Headers for " + cause.getResponse().getStatus() + " error -> " + AdLogUtils.formatHeaders(cause.getResponse().getHeaders()));

                    if(cause.getResponse().getBody() != null)
                        Logger.v("Body for " + cause.getResponse().getStatus() + " error -> " + new String(((TypedByteArray)cause.getResponse().getBody()).getBytes()));

                    // Log out user if is unauthorized
                    if (cause.getResponse().getStatus() == 401 && ParseUserProxy.isUserLoggedIn()) {

                        Logger.v("Automatically logout user");

                        PreferenceStore.clearLoginState(BaseApplication.getAppContext(), cause.getResponse().getUrl());

                        // The refresh token must be read and saved here, before logoutUser clears
                        // the stored credentials; after that it could not be recovered.
                        com.auth0.android.result.Credentials credentials = CredentialsStore.getCredentials(BaseApplication.getAppContext());
                        if (credentials != null && credentials.getRefreshToken() != null)
                            PreferenceStore.saveRefreshToken(BaseApplication.getAppContext(), credentials.getRefreshToken());

                        logoutUser();
                    }
                }

                Logger.v(String.valueOf(cause.getMessage()));

                // The same error is returned, so Retrofit still calls the request's own failure
                // callback after this handler runs.
                return cause;
            }
        };

        adapter = new RestAdapter.Builder()
                .setEndpoint(BaseApplication.getAppContext().getString(com.priratix.rewardabletv.R.string.api_endpoint))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(errorHandler)
                // BASIC keeps the bearer token out of the log
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        // Retrofit's BASIC log lines are sent to the app logger at info level.
                        Logger.i(msg);
                    }
                })
                .build();

        api = adapter.create(PriratixAPI.class);
    }

    private void logoutUser() {

        // The authorize flag and stored credentials are cleared first, then the Parse logout runs
        // asynchronously.
        AppPreferences.getInstance().setAuthorize(false);
        CredentialsStore.clearCredentials(BaseApplication.getAppContext());

        // BaseApplication.logOut logs the Parse user out and sends LOGIN_STATUS_CHANGED.
        // Its outcomes are only logged.
        BaseApplication.logOut(new TaskSubmitCallback() {
            @Override
            public void onSuccess() {

                Logger.v("Logout user succeeded");
            }

            @Override
            public void onError(String error, int code) {

                Logger.v("Logout user failed: " + error);
            }
        });
    }

    public void createSession(final ResultCallback<String> callback) {
        final Callback<Map<String, Object>> retrofitCallback;
        String deviceId;

        // The InstanceID identifier is sent to becomeUser to obtain a session.
        deviceId = InstanceID.getInstance(BaseApplication.getAppContext()).getId();
        retrofitCallback = new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, retrofit.client.Response rawResponse) {
                Map<String, Object> json;
                String sessionToken;

                json = (Map<String, Object>)unwrapResponse(response);
                // A missing or empty session_token gives onFailure with code 204, even when the
                // HTTP call itself succeeded.
                sessionToken = (String)json.get("session_token");

                if (sessionToken != null && sessionToken.length() > 0)
                    callback.onSuccess(sessionToken);
                else
                    callback.onFailure("Get Session Failed", 204);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.d("Failed to get session");
                // A transport failure reports the HTTP status, or -1 when no response was
                // received.
                callback.onFailure("Get Session Failed", retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };


        api.becomeUser(deviceId, retrofitCallback);

    }

    public void withdraw(double amount, Location userLocation, String account, final NotificationCallback callback){
        final Callback<Map<String, Object>> retrofitCallback;
        Double latitude;
        Double longitude;

        // With no location, null latitude and longitude are sent.
        if (userLocation != null) {
            latitude = userLocation.getLatitude();
            longitude = userLocation.getLongitude();
        }
        else {
            latitude = null;
            longitude = null;
        }

        // onStart fires on the calling thread before the request is made.
        callback.onStart();

        retrofitCallback = new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, retrofit.client.Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, Response rawResponse) {
                Map<String, Object> json;
                RemoteNotification remoteNotification;

                json = (Map<String, Object>) unwrapResponse(response);
                // The unwrapped payload map becomes a RemoteNotification for the caller.
                remoteNotification = new RemoteNotification(json);
                callback.onSuccess(remoteNotification);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                // The user-facing text comes from the error body when one exists; see
                // extractErrorMessage.
                callback.onError(extractErrorMessage(retrofitError));
            }
        };

        api.withdraw(amount, latitude, longitude, account, "{}", retrofitCallback);
    }

    public void reportWatchEnded(String placement, String videoId, final PaybackCallback callback){
        final Callback<Map<String, Object>> retrofitCallback;
        String macAddress;
        String wifiSSID;
        Long timestampSeconds;
        String signature;

        ParseUser.getCurrentUser();
        wifiSSID = DeviceInfo.getWifiSsid();
        macAddress = DeviceInfo.getMacAddress();
        // The timestamp and signature are computed together and both sent, so the server can
        // rebuild the signed string. For a time of 1234 seconds the signed text is
        // "POST/watch/view/end1234".
        timestampSeconds = currentTimeSeconds();
        signature = signRequest(timestampSeconds, "/watch/view/end");

        retrofitCallback = new Callback<Map<String, Object >>(){
            @Override
            public void success(Map<String, Object> stringObjectMap, retrofit.client.Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, retrofit.client.Response rawResponse) {
                Map<String, Object> json;
                VideoViewInfo extractedViewInfo;

                // A 204 goes to onError with a null message, unlike a transport failure, which
                // carries text. An empty body or payload gives onSuccess(null).
                if (rawResponse.getStatus() == 204) {
                    callback.onError(null);
                    return;
                }

                json = (Map<String, Object>) unwrapResponse(response);
                extractedViewInfo = json != null && !json.isEmpty() ? new VideoViewInfo(json) : null;
                callback.onSuccess(extractedViewInfo);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Every transport failure gives this same fixed message.
                callback.onError("Failed to send postback");
            }
        };

        api.sendWatchEndedPostback(placement, videoId, macAddress, wifiSSID, timestampSeconds, signature, "{}", retrofitCallback);
    }

    public void sendDeviceFingerprint(DeviceFingerprint device){

        // Fire-and-forget: both outcomes are only logged, and nothing is returned to the caller.
        api.sendDeviceFingerPrint(device, new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, Response rawResponse) {
                Logger.d("fingerprint sent successfully");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
            }
        });
    }

    /**
     * Sends the device fingerprint and network metrics once. BaseApplication.initUtils starts it.
     */
    public static void sendDeviceReports() {
        // Constructing a client here rebuilds the shared static adapter as well.
        PriratixApiClient client = new PriratixApiClient();
        client.sendDeviceFingerprint(new DeviceFingerprint());
        client.sendNetworkMetrics(new DeviceNetworkMetrics());
    }

    public void sendNetworkMetrics(final DeviceNetworkMetrics deviceNetworkMetrics) {
        api.sendNetworkMetrics(deviceNetworkMetrics, new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> objectMap, Response response) {
                handleResponse(objectMap, response);
            }

            public void handleResponse(Map<String, Object> response, Response rawResponse) {
                Logger.d("Network metrics sent successfully");
                // Metrics are saved locally only after the server accepts them, so a failure
                // leaves any earlier saved metrics unchanged.
                PreferenceStore.saveNetworkMetrics(BaseApplication.getAppContext(), deviceNetworkMetrics);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
            }
        });
    }

    private Long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Signs the text "POST" + path + timestamp with HMAC-SHA256 using the UTF-8 key bytes and
     * returns it Base64 encoded. Base64.DEFAULT adds a trailing line break. Any failure is logged
     * and gives null, which is then sent as the signature.
     */
    private String signRequest(Long timestamp_seconds, String path){
        String secretKey = "YOUR_HMAC_SECRET";

        try {
            String toSign = "POST" + path + timestamp_seconds.toString();
            byte[] keyBytes = secretKey.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            byte[] result = mac.doFinal(toSign.getBytes("UTF-8"));
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e){
            Logger.e(e);
        }
        return null;
    }

    public void fetchWithdrawalHistory(int page, int perPage, final ListCallback<Withdrawal> callback) {
        final Callback<List<Withdrawal>> retrofitCallback;

        retrofitCallback = new Callback<List<Withdrawal>>() {
            @Override
            public void success(List<Withdrawal> withdrawals, Response response) {
                handleResponse(withdrawals, response);
            }

            public void handleResponse(List<Withdrawal> withdrawals, Response response) {
                callback.onSuccess(withdrawals);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                extractErrorMessage(retrofitError);
                Logger.e(retrofitError);
                // The caller gets Retrofit's own message and the HTTP status, or -1 when no
                // response was received.
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };

        api.withdrawalHistory(page, perPage, retrofitCallback);
    }

    public void fetchWatchTasks(final ListCallback<WatchTask> callback) {
        final Callback<List<WatchTask>> retrofitCallback;

        retrofitCallback = new Callback<List<WatchTask>>() {
            @Override
            public void success(List<WatchTask> watchTasks, Response response) {
                handleResponse(watchTasks, response);
            }

            public void handleResponse(List<WatchTask> watchTasks, Response response) {
                callback.onSuccess(watchTasks);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };

        api.watchTasks(retrofitCallback);
    }

    public void fetchPlayTasks(final ListCallback<PlayTask> callback) {
        final Callback<List<PlayTask>> retrofitCallback;

        retrofitCallback = new Callback<List<PlayTask>>() {
            @Override
            public void success(List<PlayTask> playTasks, Response response) {
                handleResponse(playTasks, response);
            }

            public void handleResponse(List<PlayTask> playTasks, Response response) {
                // A null body becomes an empty list, so play-task callers never get null on
                // success. The other task fetches pass the list through unchanged.
                if (playTasks == null)
                    callback.onSuccess(new ArrayList<PlayTask>());
                else
                    callback.onSuccess(playTasks);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };

        api.playTasks(retrofitCallback);
    }

    public void fetchOfferwallTasks(final ListCallback<OfferwallTask> callback) {
        final Callback<List<OfferwallTask>> retrofitCallback;

        retrofitCallback = new Callback<List<OfferwallTask>>() {
            @Override
            public void success(List<OfferwallTask> offerwallTasks, Response response) {
                handleResponse(offerwallTasks, response);
            }

            public void handleResponse(List<OfferwallTask> offerwallTasks, Response response) {
                callback.onSuccess(offerwallTasks);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };

        api.offerwallTasks(retrofitCallback);
    }

    public void fetchWorkTasks(Location userLocation, Double maximumDistance, final ListCallback<WorkTask> callback) {
        final Callback<List<WorkTask>> retrofitCallback;
        String countryCode;
        Double latitude;
        Double longitude;

        if (userLocation != null) {
            latitude = userLocation.getLatitude();
            longitude = userLocation.getLongitude();

            // The 25.0 default applies only when a location is known. With no location, latitude,
            // longitude and the given distance, possibly null, are all passed through.
            if (maximumDistance == null)
                maximumDistance = 25.0;
        }
        else {
            latitude = null;
            longitude = null;
        }

        // The country code comes from the device's default locale, for example "US", and may be
        // empty when the locale has no country.
        countryCode = Locale.getDefault().getCountry();
        retrofitCallback = new Callback<List<WorkTask>>() {
            @Override
            public void success(List<WorkTask> workTasks, Response response) {
                handleResponse(workTasks, response);
            }

            public void handleResponse(List<WorkTask> workTasks, Response response) {
                callback.onSuccess(workTasks);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };

        api.workTasks(countryCode, latitude, longitude, maximumDistance, retrofitCallback);
    }

    public void fetchTrendingGifs(final ListCallback<GiphyGif> callback) {
        api.trendingGifs(new Callback<List<GiphyGif>>() {
            @Override
            public void success(List<GiphyGif> gifs, Response response) {
                callback.onSuccess(gifs);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        });
    }

    public void fetchMobileConfig(final ConfigCallback callback) {
        final Context context;
        Callback<Map<String, Object>> retrofitCallback;
        String versionCode;

        context = PriratixApplication.getAppContext();
        versionCode = null;
        try {
            // The version code is sent as a string. If the package lookup fails it stays null and
            // the request is still made.
            versionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ne) {
            Logger.e(ne);
        }

        retrofitCallback = new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, Response rawResponse) {
                Map<String, Object> json;
                MobileConfig config;

                json = (Map<String, Object>) unwrapResponse(response);
                // The config is built from the unwrapped map and stored locally before the caller
                // is told.
                config = new MobileConfig(json);

                if (config != null)
                    PreferenceStore.saveMobileConfig(context, config);

                callback.onSuccess(config);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                callback.onError(retrofitError.getMessage(), retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1);
            }
        };

        api.config("android", versionCode, retrofitCallback);
    }

    public void fetchDailyPulseResults(String taskId, final ListCallback callback) {
        final Callback<Map<String, Object>> retrofitCallback;

        retrofitCallback = new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String,Object> response, Response rawResponse) {
                Object json;
                List<Map<String, Object>> results;

                json = unwrapResponse(response);
                // The payload is cast to a list of maps. A missing "response" key gives
                // onSuccess(null).
                results = (List<Map<String, Object>>) json;
                callback.onSuccess(results);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                // Failure is reported as a null result, not onError.
                callback.onSuccess(null);
            }
        };

        api.dailyPulseResults(taskId, retrofitCallback);
    }

    public void fetchClicksmobOffers(String placementId, final ListCallback<CactusmediaOffer> callback) {
        final Callback<Map<String, Object>> retrofitCallback;

        retrofitCallback = new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, Response rawResponse) {
                Object json;
                List<Map<String, Object>> jsonOffers;
                List<CactusmediaOffer> offers;
                CactusmediaOffer offer;

                json = unwrapResponse(response);
                jsonOffers = (List<Map<String, Object>>) json;
                // Each payload map becomes one offer. A null payload gives an empty list, while a
                // transport failure gives null, so callers can tell "no offers" from "request
                // failed".
                offers = new ArrayList<>();
                if (jsonOffers != null) {
                    for (Map<String, Object> offerJson : jsonOffers) {
                        offer = new CactusmediaOffer(offerJson);
                        offers.add(offer);
                    }
                }

                callback.onSuccess(offers);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.e(retrofitError);
                callback.onSuccess(null);
            }
        };

        api.getClicksmobOffers("android", placementId, retrofitCallback);
    }

    public void fetchCactusmediaOffers(final ListCallback<CactusmediaOffer> callback) {
        final Callback<Map<String, Object>> retrofitCallback;

        retrofitCallback = new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> stringObjectMap, Response response) {
                handleResponse(stringObjectMap, response);
            }

            public void handleResponse(Map<String, Object> response, Response rawResponse) {
                Object json;
                List<Map<String, Object>> jsonOffers;
                List<CactusmediaOffer> offers;
                CactusmediaOffer offer;

                json = unwrapResponse(response);
                jsonOffers = (List<Map<String, Object>>) json;
                offers = new ArrayList<>();
                if (jsonOffers != null) {
                    for (Map<String, Object> offerJson : jsonOffers) {
                        offer = new CactusmediaOffer(offerJson);
                        offers.add(offer);
                    }
                }

                callback.onSuccess(offers);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Same null-on-failure rule as the other offer fetch, without logging the error.
                callback.onSuccess(null);
            }
        };

        api.getCactusmediaOffers(retrofitCallback);
    }

    private String extractErrorMessage(RetrofitError error) {
        String message;
        String bodyAsString;
        Gson gson;
        Map<String, Object> json;

        // With no response body there is nothing to parse, so null is returned instead of the
        // fallback text below.
        if (error == null || error.getResponse() == null || error.getResponse().getBody() == null) {
            Logger.w("errorMessageFromRetrofitError something is null returning null");
            return null;
        }

        try {
            // Expects a body of the form {"error":{"message":"..."}}. For example, {"error":{}} or
            // malformed JSON ends with the generic fallback text, while a present message is
            // returned as is.
            bodyAsString = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
            gson = new Gson();
            json = gson.fromJson(bodyAsString, new TypeToken<Map<String, Object>>(){}.getType());
            json = (Map<String, Object>) json.get("error");
            message = (String) json.get("message");
        }
        catch (Exception e) {
            Logger.e(e);
            message = null;
        }

        return message == null ? "Something went wrong. Please try again later." : message;
    }

    /**
     * Returns null when the body or the key is missing. Callers cast the result directly.
     */
    private Object unwrapResponse(Map<String, Object> response) {
        // For a body such as {"response":[...]} the list is returned. The offer and pulse handlers
        // cast it to a List, and the others cast it to a Map.
        return response != null ? response.get("response") : null;
    }

}
