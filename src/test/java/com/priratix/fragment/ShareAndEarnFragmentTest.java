/*
 * Tests the Share & Earn tab of MainActivity for a signed-in user whose referral earnings of 1.5
 * are saved through TaskRepository.updateProfile. openShareTab fills the controller, view and
 * invite fields that the helpers use: text reads a label, click taps a button, idles the looper
 * and returns the next started activity, and tweet taps Tweet and confirms the invite text.
 * runService takes the next started UpdateService request and runs it by hand on the main thread.
 * The tests cover the shown code and earnings, and the SMS and mail invites with and without an
 * app to handle them. They also cover the Twitter sign-in followed by a post that finishes while
 * the activity is paused.
 */
package com.priratix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.data.TaskRepository;
import com.priratix.network.UpdateService;
import com.priratix.rewardabletv.R;
import com.priratix.twitter.TwitterAuthDialog;
import com.priratix.twitter.TwitterManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareAndEarnFragmentTest extends TestUtil {

    /**
     * The controller is kept, not only the activity, so the tweet test can pause and resume it.
     */
    private ActivityController<MainActivity> controller;
    private View view;
    private String invite;

    /** Signs in with some referral earnings and opens the Share & Earn tab. */
    private void openShareTab() throws Exception {
        fetchConfig();
        login();
        // The save must finish before the activity is built, so the tab shows the new earnings.
        final AtomicBoolean saved = new AtomicBoolean();
        TaskRepository.getInstance().updateProfile(Collections.<String, Object>singletonMap("referralBonusEarned", 1.5), new TaskSubmitCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        idleUntil("earnings saved", saved::get);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareAndEarnFragment) {
                view = fragment.getView();
            }
        }
        // The expected invite is the app's own format string filled with the user's referral code.
        // Every invite channel below must carry exactly this text.
        invite = controller.get().getString(R.string.invite_friends_generic_content, ParseUser.getCurrentUser().getString("referralCode"));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the tap started no activity, for example when the screen answers with a
     * toast instead.
     */
    private Intent click(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Taps Tweet and OKs the invite text. */
    private void tweet() {
        // The confirm dialog's message must be the invite. Its positive button sends the invite
        // on, which starts an UpdateService request for runService to pick up.
        click(R.id.fragment_invite_friends_tweet_button);
        assertEquals(invite, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the UpdateService request the screen started. Robolectric's ResultReceiver answers on
     * the sending thread, so the work runs here, on the main thread, where the receiver's Handler
     * would deliver the answers.
     */
    private static void runService(int requestCode) {
        // The request code must match before the request runs. buildService with create sets up
        // the service, and then its protected onHandleIntent is called by reflection.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(requestCode, intent.getIntExtra("request_code", 0));
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(UpdateService.class, intent).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    @Test
    public void referralCodeAndEarningsShown() throws Exception {
        openShareTab();
        assertEquals(ParseUser.getCurrentUser().getString("referralCode"), text(R.id.fragment_invite_friends_your_code));
        // The 1.5 saved earlier shows as dollars with two decimals. With a user signed in, the
        // earnings show and the login prompt is hidden.
        assertEquals("$1.50", text(R.id.fragment_invite_friends_earnings_value));
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_invite_friends_earnings_container).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_invite_friends_login).getVisibility());
        // The title comes from the mobile config fetched in openShareTab.
        assertEquals(TaskRepository.getInstance().getMobileConfig().getReferralTitle(), text(R.id.fragment_invite_friends_title));
    }

    @Test
    public void smsAndMailInvitesCarryTheCode() throws Exception {
        openShareTab();
        // The SMS invite opens a bare sms: address and carries the text in the sms_body extra.
        Intent sms = click(R.id.fragment_invite_friends_sms_button);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals(invite, sms.getStringExtra("sms_body"));

        // The mail button starts a chooser, and the wrapped intent under EXTRA_INTENT is the
        // message/rfc822 send with the invite as its text.
        Intent mail = click(R.id.fragment_invite_friends_mail_button).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(invite, mail.getStringExtra(Intent.EXTRA_TEXT));

        // A device without a messaging app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.fragment_invite_friends_sms_button);
        assertEquals(controller.get().getString(R.string.invite_friends_sms_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetInviteAuthorisesThenPostsAcrossAPause() throws Exception {
        openShareTab();
        tweet();
        // The first tweet is made while not logged in to Twitter and leads to request 3003.
        // Running that request must show a TwitterAuthDialog.
        runService(3003);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof TwitterAuthDialog);
        // The dialog places its WebView as the first child of the container.
        WebView web = (WebView) ((LinearLayout) auth.findViewById(R.id.twitter_web_view_container)).getChildAt(0);

        // The sign-in page approves and sends the browser on to the app's callback address.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the callback address can be read from the Location header
        // instead of being loaded.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("oauth://twitterPost"));
        // An address with a bare parameter, as the sign-in page's own links may have, loads too.
        String bare = shadowOf(web).getLastLoadedUrl() + "&force_login";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bare);
        assertEquals(bare, shadowOf(web).getLastLoadedUrl());
        // The callback address ends the sign-in: the dialog closes, and request 3005 completes the
        // login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        assertFalse(auth.isShowing());
        runService(3005);
        assertTrue(TwitterManager.getInstance().isLoggedIn());

        // Now logged in, the second tweet goes straight to posting, and the SMS button stays
        // disabled while the post runs.
        tweet();
        assertFalse(view.findViewById(R.id.fragment_invite_friends_sms_button).isEnabled());
        // The user leaves the screen while the tweet is posting, and it is done before the return.
        controller.pause();
        // Request 3007 runs while the activity is paused, so its answer arrives before the
        // fragment resumes. After resume, the latest dialog must be closed, the success toast
        // shown and the button enabled again.
        runService(3007);
        controller.resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(controller.get().getString(R.string.invite_friends_twitter_success), ShadowToast.getTextOfLatestToast());
        assertTrue(view.findViewById(R.id.fragment_invite_friends_sms_button).isEnabled());
        // Exactly one stored tweet with the invite text, so the post ran once despite the pause.
        assertEquals(1, ParseQuery.getQuery("Tweet").whereEqualTo("text", invite).count());
    }
}
