// Stand-in for the Millennial Media SDK: SDK set-up, app info and user data.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Application application) throws MMException {
        initialized = true;
    }

    /**
     * The app info and user data are only checked for initialization, then dropped.
     */
    public static void setAppInfo(AppInfo appInfo) throws MMException {
        checkInitialized();
    }

    public static void setUserData(UserData userData) throws MMException {
        checkInitialized();
    }

    static void checkInitialized() throws MMException {
        if (!initialized) {
            throw new MMException("The MMSDK was not initialized");
        }
    }
}
