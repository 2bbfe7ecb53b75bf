package com.parse;

/**
 * Lets a test undo Parse.initialize, which the app's Application runs again for every test.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void destroy() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
