package com.priratix.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Handed to UpdateService in "extra_receiver". Each result is passed on to the listener set last;
 * while none is set (null), results are dropped.
 */
public class AnswerResultReceiver extends ResultReceiver {

    private ResultListener listener;

    public AnswerResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
