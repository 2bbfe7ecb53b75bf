// Stand-in for the Millennial Media SDK: app information (site id).
package com.millennialmedia;

public class AppInfo {
    public AppInfo setSiteId(String siteId) {
        return this;
    }
}
