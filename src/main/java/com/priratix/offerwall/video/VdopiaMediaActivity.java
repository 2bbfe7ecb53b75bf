/*
 * Activity that inflates activity_vdopia_media and keeps a reference to its adLayout container; no
 * ad logic runs here.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.priratix.rewardabletv.R;

public class VdopiaMediaActivity extends Activity {

    private RelativeLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdopia_media);

        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
    }
}
