// Stand-in for the SpotX SDK: builds an ad request; load() fills it at once.
package com.spotxchange.v3;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SpotXAdBuilder {
    SpotXAdBuilder() {
    }

    public SpotXAdBuilder param(String key, String value) {
        return this;
    }

    public Future<SpotXAdGroup> load(int width, int height, final int count) {
        FutureTask<SpotXAdGroup> task = new FutureTask<>(() -> new SpotXAdGroup(count));
        task.run();
        return task;
    }
}
