package com.priratix.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;

/**
 * A message the server sends back for the user to read, from its "response" map.
 */
public class RemoteNotification {

    private String title;
    private String message;

    public RemoteNotification(Map<String, Object> map) {
        title = (String) map.get("title");
        message = (String) map.get("message");
    }

    /**
     * Shows the notification with one OK button, which calls the listener.
     */
    public void showAlertDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
