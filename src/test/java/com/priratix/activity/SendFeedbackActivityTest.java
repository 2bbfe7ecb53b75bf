/*
 * Opens the support screen with Robolectric, checks its version label, then clicks each support
 * control in turn and reads the intent it started from the shadow activity's queue of started
 * activities. The email button's started intent carries the mail intent inside EXTRA_INTENT. The
 * FAQ button opens WebViewActivity with the button's own view id as the page type. The terms and
 * privacy links start intents whose data string is the matching URL resource.
 */
package com.priratix.activity;

import android.content.Intent;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SendFeedbackActivityTest extends TestUtil {

    @Test
    public void showsVersionAndOpensSupportPages() throws Exception {
        SendFeedbackActivity activity = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.support_version_text_view)).getText().toString());

        activity.findViewById(R.id.support_email_us_button).performClick();
        // getNextStartedActivity takes the oldest intent off the queue, so each click's intent
        // must be read before the next click. The SENDTO intent is unwrapped from EXTRA_INTENT of
        // the intent actually started.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.support_faq_button).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The page type is the clicked view's id; WebViewActivityTest passes the same id to reach
        // the FAQ page.
        assertEquals(R.id.support_faq_button, faq.getIntExtra("EXTRA_WEB_VIEW_PAGE_TYPE", 0));

        activity.findViewById(R.id.support_term_of_use_text_view).performClick();
        assertEquals(activity.getString(R.string.tos_url), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.support_privacy_policy_text_view).performClick();
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
