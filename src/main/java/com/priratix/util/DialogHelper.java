/*
 * Builds and shows the app's AlertDialogs: plain messages, titled alerts, confirmations, the
 * forced upgrade, the bonus video prompt, the invite text and the profile option lists. Most
 * methods make one dialog with the platform OK label and pass the caller's listeners straight
 * through. Resource-id overloads resolve their text with the given context and then go through
 * showMessage(Context, String). Callers reach it through one shared instance. That instance holds
 * no other state, and each dialog is shown as soon as it is built.
 */
package com.priratix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.priratix.enums.ProfileField;
import com.priratix.rewardabletv.R;

/**
 * Opens the app's alert dialogs.
 */
public class DialogHelper {

    /**
     * Created lazily by getInstance. It is the class's only field, so it carries no dialog state
     * between calls.
     */
    private static DialogHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * A null button listener still lets the AlertDialog close itself on click, so OK only
     * dismisses the dialog.
     */
    public void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(Context context, int messageRes) {
        // Turns the resource id into text with this context before delegating.
        showMessage(context, context.getString(messageRes));
    }

    public void showAlert(Activity activity, String title, String message) {
        // Both listeners are null, so OK and back only close the dialog.
        showCustomDialog(activity, title, message, null, null);
    }

    /**
     * OK runs onClick; dismissing by back runs onCancel.
     */
    public void showCustomDialog(Context context, String title, String message,
                                 DialogInterface.OnClickListener onClick,
                                 DialogInterface.OnCancelListener onCancel) {
        // The dialog keeps the builder's default of being cancelable. Back or a touch outside
        // therefore cancels it, which runs onCancel when one is given.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setOnCancelListener(onCancel)
                .show();
    }

    /**
     * A forced upgrade: the only way on is the store page, and the screen closes behind it.
     */
    public void showUpdateDialog(final Activity activity) {
        // With cancelable off, back does nothing, and the update button is the only way to close
        // the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store URL from resources in whatever app handles ACTION_VIEW
                        // for it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_store_url))));
                        // Finishing after the start means that coming back from the store does not
                        // land on this screen again.
                        activity.finish();
                    }
                })
                .show();
    }

    public void showTaskRestrictedDialog(Context context) {
        // Thin wrapper so callers need no resource id.
        showMessage(context, R.string.task_restricted_message);
    }

    public void showAbandonConfirm(Context context, DialogInterface.OnClickListener onAbandon) {
        // The negative button has no listener, so Cancel just closes the dialog and onAbandon runs
        // only for OK.
        new AlertDialog.Builder(context)
                .setMessage(R.string.abandon_task_confirm)
                .setPositiveButton(android.R.string.ok, onAbandon)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showCompleteLaterNotice(Activity activity) {
        showMessage(activity, R.string.complete_later_notice);
    }

    public void showAnswerSubmitted(Activity activity) {
        showMessage(activity, R.string.answer_submitted_message);
    }

    public void showBonusVideoPrompt(Activity activity, boolean cancelable,
                                     DialogInterface.OnClickListener onClick,
                                     DialogInterface.OnCancelListener onCancel) {
        // When cancelable is false, back cannot close the dialog, so onCancel cannot fire that
        // way.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.bonus_video_prompt_message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, onClick)
                .setOnCancelListener(onCancel)
                .show();
    }

    /**
     * Shows the text to be shared; OK shares it.
     */
    public void showInviteDialog(Activity activity, DialogInterface.OnClickListener onShare, String text) {
        // The message is the share text itself. onShare gets which = BUTTON_POSITIVE.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, onShare)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Single-choice list of the field's options, nothing checked; onChoice hears each pick. The
     * items are the caller's arrays in the same order, so the checked position indexes them.
     */
    public void showProfileChoiceDialog(Activity activity, ProfileField field, DialogInterface.OnClickListener onChoice) {
        // Picks the string-array resource that holds the field's options.
        int itemsRes;
        switch (field) {
            case EDUCATION:
                itemsRes = R.array.edit_profile_education_fields;
                break;
            case MARITAL_STATUS:
                itemsRes = R.array.edit_profile_marital_fields;
                break;
            case EMPLOYMENT:
                itemsRes = R.array.edit_profile_employment_fields;
                break;
            case ANNUAL_INCOME:
                itemsRes = R.array.edit_profile_income_fields;
                break;
            case KIDS:
            // Both yes/no fields share one array, so index 0 or 1 means the same answer for
            // either.
            case EBT_PARTICIPANT:
                itemsRes = R.array.edit_profile_yes_no;
                break;
            default:
                // Any field without a list here shows no dialog, and onChoice is never called.
                return;
        }
        // Checked item -1 leaves nothing preselected. A single-choice pick does not close the
        // dialog by itself, so it stays open until the listener dismisses it or the user cancels.
        new AlertDialog.Builder(activity)
                .setTitle(field.getValue())
                .setSingleChoiceItems(itemsRes, -1, onChoice)
                .show();
    }
}
