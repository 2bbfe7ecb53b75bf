package com.priratix;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.parse.Parse;
import com.priratix.rewardabletv.R;

/**
 * The app's Application (named in the manifest): starts Parse against the configured server and
 * the image pipeline. The static helpers are BaseApplication's.
 */
public class PriratixApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        Fresco.initialize(this);
    }
}
