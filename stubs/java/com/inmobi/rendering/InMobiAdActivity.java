// Stand-in for the InMobi SDK: the activity that shows full-screen ads (the stand-in plays them
// without one, so this class is only named).
package com.inmobi.rendering;

import android.app.Activity;

public class InMobiAdActivity extends Activity {
}
