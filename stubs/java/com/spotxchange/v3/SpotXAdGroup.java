// Stand-in for the SpotX SDK: the ads of one request and the observers of their playback.
package com.spotxchange.v3;

import java.util.ArrayList;
import java.util.List;

public class SpotXAdGroup {
    public final List<SpotXAd> ads = new ArrayList<>();
    public final List<Observer> observers = new ArrayList<>();

    public interface Observer {
        void onGroupStart();

        void onStart(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onClick(SpotXAd ad);

        void onError(SpotXAd ad, java.lang.Error error);

        void onGroupComplete();

        // elapsed milliseconds
        void onTimeUpdate(SpotXAd ad, int elapsed);
    }

    SpotXAdGroup(int count) {
        for (int i = 0; i < count; i++) {
            ads.add(new SpotXAd());
        }
    }

    public void registerObserver(Observer observer) {
        observers.add(observer);
    }

    public void unregisterAll() {
        observers.clear();
    }
}
