// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): ad listener.
package com.amazon.device.ads;

public interface q {
    // loaded
    void a(e ad, w properties);

    // failed to load
    void a(e ad, m error);

    // expanded
    void a(e ad);

    // collapsed
    void b(e ad);

    // dismissed
    void c(e ad);
}
