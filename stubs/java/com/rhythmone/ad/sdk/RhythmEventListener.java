// Stand-in for the RhythmOne SDK: receives the events a listener was added for.
package com.rhythmone.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {
    void onEvent(RhythmEvent event, HashMap<String, String> params);
}
