// Stand-in for the AerServ SDK: receives banner and interstitial events.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
