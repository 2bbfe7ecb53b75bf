/*
 * Tests UserProfileActivity. The profile fields and tags are filled from the logged-in ParseUser,
 * and edits made on the screen are saved back when Apply is clicked. Adding an empty tag shows an
 * error dialog. field finds a row in the fields layout by its label and returns the row's editable
 * value view, or its plain text view when the row has no edit view.
 */
package com.priratix.activity;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.model.Tag;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserProfileActivityTest extends TestUtil {

    /** The value view of the field labelled label. */
    private static TextView field(UserProfileActivity activity, String label) {
        LinearLayout fields = activity.findViewById(R.id.profile_activity_user_fields_layout);
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            // contentEquals compares the label with the CharSequence from getText without
            // converting it to a String first.
            if (label.contentEquals(((TextView) row.findViewById(R.id.profile_list_item_field_text_view)).getText())) {
                View value = row.findViewById(R.id.profile_list_item_value_edit_view);
                // Choice fields such as marital status have only the text view; clicking it opens
                // a list dialog.
                return (TextView) (value != null ? value : row.findViewById(R.id.profile_list_item_value_text_view));
            }
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void profileLoadsFromUserAndApplySavesIt() throws Exception {
        ParseUser user = login();
        // The values are saved to the server before the screen is built, so the screen loads them
        // from the user.
        user.put("firstName", "Ada");
        user.put("education", "High School");
        user.put("tags", Arrays.asList("coffee"));
        user.save();

        final UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Idling the main looper lets the profile load finish before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ada", field(activity, "First Name").getText().toString());
        assertEquals("High School", field(activity, "Education").getText().toString());
        ListView list = activity.findViewById(R.id.user_profile_list_view);
        // The tag saved above is at adapter position 1 of the tag list.
        assertEquals("coffee", ((Tag) list.getAdapter().getItem(1)).getValue());

        field(activity, "Last Name").setText("Lovelace");
        field(activity, "Marital Status").performClick();
        // Item 1 of the dialog's list is the choice shown afterwards as "Married".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Married", field(activity, "Marital Status").getText().toString());
        ((EditText) activity.findViewById(R.id.profile_activity_add_tag_edittext)).setText("tea");
        activity.findViewById(R.id.profile_activity_add_tag_button).performClick();
        activity.findViewById(R.id.profile_activity_apply_button).performClick();
        idleUntil("profile saved", activity::isFinishing);

        // A fresh query reads the server's copy of the user, not the local object.
        ParseUser saved = ParseUser.getQuery().get(user.getObjectId());
        assertEquals("Ada", saved.getString("firstName"));
        assertEquals("Lovelace", saved.getString("lastName"));
        assertEquals("Married", saved.getString("marital"));
        // The new tag is appended after the existing one.
        assertEquals(Arrays.asList("coffee", "tea"), saved.getList("tags"));
    }

    @Test
    public void emptyTagShowsMessage() throws Exception {
        // The add button is clicked with the tag field still empty.
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        activity.findViewById(R.id.profile_activity_add_tag_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.edit_profile_add_tag_error), shadowOf(dialog).getMessage().toString());
    }
}
