package com.priratix.util;

import android.app.Activity;

/**
 * The object a web page sees as "Android" (ForumFragment's forum view). The page calls no
 * method of it yet.
 */
public class JsBridge {

    public JsBridge(Activity activity) {
    }
}
