// Stand-in for the AdColony SDK: the activity that shows interstitials (the stand-in plays them
// without one, so this class is only named).
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
