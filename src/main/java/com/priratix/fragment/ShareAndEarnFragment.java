/*
 * Builds the invite screen and sends the user's referral code out through messaging, mail or a
 * Twitter post. onResume uses the login state to show either the code, the earned bonus and the
 * four share buttons, or a login prompt. SMS and mail go straight to other apps through intents. A
 * Twitter share is a request to UpdateService that reports back through the shared resultReceiver.
 * onReceiveResult then drives one progress dialog and the enabled state of the buttons, and for
 * request 3003 it opens the Twitter auth dialog with the same receiver, so that outcome also lands
 * in onReceiveResult.
 */
package com.priratix.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priratix.PriratixApplication;
import com.priratix.data.TaskRepository;
import com.priratix.enums.ShareTarget;
import com.priratix.model.MobileConfig;
import com.priratix.model.ParseUserProxy;
import com.priratix.network.AnswerResultReceiver;
import com.priratix.rewardabletv.R;
import com.priratix.twitter.TwitterManager;
import com.priratix.util.DialogHelper;

/**
 * Shows the user's referral code and offers SMS, mail, Facebook and Twitter invites. Twitter
 * requests go to UpdateService with resultReceiver, and their progress comes back in
 * onReceiveResult.
 */
public class ShareAndEarnFragment extends BalanceFragment implements View.OnClickListener, FragmentCallback, AnswerResultReceiver.ResultListener {

    /**
     * Repository singleton taken once when the fragment is built; onResume reads the mobile config
     * from it for the header and subtitle texts.
     */
    private TaskRepository taskRepository = TaskRepository.getInstance();

    /**
     * The four share buttons, found in onActivityCreated; onResume shows or hides them together by
     * login state, and setShareButtonsEnabled switches them together while a tweet is posting.
     */
    private Button smsButton;
    private Button mailButton;
    private Button facebookButton;
    private Button tweetButton;

    /**
     * Shared by the tweet request, the sync request and the Twitter auth dialog, so all their
     * results reach onReceiveResult.
     */
    private AnswerResultReceiver resultReceiver;

    /**
     * Created lazily on the first result code 1 and reused for later posts; results 2 and 3
     * dismiss it.
     */
    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_and_earn, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the lookup and click wiring happens here; visibility depends on login state, which
        // onResume checks each time the screen comes back.
        smsButton = (Button) getView().findViewById(R.id.fragment_invite_friends_sms_button);
        mailButton = (Button) getView().findViewById(R.id.fragment_invite_friends_mail_button);
        facebookButton = (Button) getView().findViewById(R.id.fragment_invite_friends_facebook_button);
        tweetButton = (Button) getView().findViewById(R.id.fragment_invite_friends_tweet_button);

        smsButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        tweetButton.setOnClickListener(this);


        showTitle(getString(R.string.share_earn_title));
        updateBalance();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The receiver is built on the first resume and kept, so a service started before a pause
        // answers the one that gets the listener back here. The Handler is created here on the main
        // thread, so results are handled there.
        if (resultReceiver == null) {
            resultReceiver = new AnswerResultReceiver(new Handler());
        }
        resultReceiver.setListener(this);

        View yourCodeContainer = getView().findViewById(R.id.fragment_invite_friends_your_code_container);
        View loginView = getView().findViewById(R.id.fragment_invite_friends_login);
        View referralContainer = getView().findViewById(R.id.fragment_invite_friends_earnings_container);

        TextView headerView = (TextView) getView().findViewById(R.id.fragment_invite_friends_title);
        TextView subtitleView = (TextView) getView().findViewById(R.id.fragment_invite_friends_subtitle);

        // With no config loaded yet, the header and subtitle keep the text from the layout.
        MobileConfig config = taskRepository.getMobileConfig();
        if (config != null) {
            headerView.setText(config.getReferralTitle());
            subtitleView.setText(config.getReferralSubtitle());
        }

        if (ParseUserProxy.isUserLoggedIn()) {
            TextView yourCodeValue = (TextView) getView().findViewById(R.id.fragment_invite_friends_your_code);
            yourCodeValue.setText(ParseUserProxy.getReferralCode());

            TextView referredEarningsTextView = (TextView) getView().findViewById(R.id.fragment_invite_friends_earnings_value);

            // A bonus of 0 or less hides the earnings row; a bonus of 50, for example, is written
            // through the new_task_reward_pattern string and the row is shown.
            if (ParseUserProxy.getReferralBonusEarned() > 0) {
                referredEarningsTextView.setText(getString(R.string.new_task_reward_pattern, ParseUserProxy.getReferralBonusEarned()));
                referralContainer.setVisibility(ViewGroup.VISIBLE);
            } else {
                referralContainer.setVisibility(ViewGroup.GONE);
            }

            yourCodeContainer.setVisibility(ViewGroup.VISIBLE);
            loginView.setVisibility(ViewGroup.GONE);
            smsButton.setVisibility(ViewGroup.VISIBLE);
            mailButton.setVisibility(ViewGroup.VISIBLE);
            facebookButton.setVisibility(ViewGroup.VISIBLE);
            tweetButton.setVisibility(ViewGroup.VISIBLE);
        } else {
            // Logged out: the code, the earnings and all four share buttons are hidden and only
            // the login view remains, so no share path can start from this screen.
            referralContainer.setVisibility(ViewGroup.GONE);
            yourCodeContainer.setVisibility(ViewGroup.GONE);
            loginView.setVisibility(ViewGroup.VISIBLE);
            smsButton.setVisibility(ViewGroup.GONE);
            mailButton.setVisibility(ViewGroup.GONE);
            facebookButton.setVisibility(ViewGroup.GONE);
            tweetButton.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultReceiver != null) {
            // Detaches this fragment from the receiver with its view. While paused or hidden it stays
            // attached, so a post that ends meanwhile still dismisses the dialog and enables the buttons.
            resultReceiver.setListener(null);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing reruns the pause and resume steps. Coming back into view rebuilds the
        // login-dependent layout.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case reads the referral code at click time, so a code that changed after onResume
        // is still the one sent.
        switch (v.getId()) {
            case R.id.fragment_invite_friends_sms_button:
                shareBySms();
                break;

            case R.id.fragment_invite_friends_mail_button:
                shareByMail();
                break;

            case R.id.fragment_invite_friends_facebook_button:
                // The invite dialog shows the text with the referral code first; shareOn runs only
                // when the dialog invokes this listener.
                DialogHelper.getInstance().showInviteDialog(
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareOn(ShareTarget.FACEBOOK);
                            }
                        }, getString(R.string.invite_friends_generic_content, ParseUserProxy.getReferralCode()));
                break;

            case R.id.fragment_invite_friends_tweet_button:
                // Same dialog and text as Facebook; the listener asks shareOn for the TWITTER
                // target, which may first need a Twitter login.
                DialogHelper.getInstance().showInviteDialog(
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareOn(ShareTarget.TWITTER);
                            }
                        }, getString(R.string.invite_friends_generic_content, ParseUserProxy.getReferralCode()));

                break;
        }
    }

    @Override
    public void onBaseAttached(BalanceFragment fragment) {

    }

    @Override
    public void onBaseDetached(BalanceFragment fragment) {

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // resultData must be non-null for every result code, since the request code is read before
        // the switch; a missing key gives 0, which matches no case below.
        int currentRequestCode = resultData.getInt("request_code");
        switch (resultCode) {
            // Result 1 shows the progress dialog, creating it with the answer_posting message the
            // first time.
            case 1:
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.answer_posting));
                }
                progressDialog.show();

                break;

            case 2:
                // Showing a dialog that explains the error
                setShareButtonsEnabled(true);
                progressDialog.dismiss();

                // Without an error_message no dialog is shown at all; with one, Twitter error
                // codes 186 and 187 swap it for the matching local strings, and any other code,
                // including 0 for a missing key, keeps the message as sent.
                String errorMessage = resultData.getString("error_message");
                int twitterErrorCode = resultData.getInt("EXTRA_TWITTER_ERROR_CODE");

                if (errorMessage != null) {
                    switch (twitterErrorCode) {
                        case 186:
                            errorMessage = getString(R.string.answer_twitter_oversymbol_error);
                            break;
                        case 187:
                            errorMessage = getString(R.string.answer_twitter_duplicate_error);
                            break;
                    }

                    DialogHelper.getInstance().showMessage(getActivity(), errorMessage);
                }

                break;

            // Result 3 ends a request: the buttons come back and the dialog closes, then the
            // request code picks the follow-up.
            case 3:
                setShareButtonsEnabled(true);

                progressDialog.dismiss();

                switch (currentRequestCode) {
                    // 3003 is the request startTwitterSync sends when no Twitter login exists; the
                    // auth dialog gets the same receiver, so its later results return here.
                    case 3003:
                        TwitterManager.getInstance().showAuthDialog(getActivity(), resultReceiver);
                        break;

                    // 3007 is the post request from shareOn, so a short success toast ends it.
                    case 3007:
                        Toast.makeText(getActivity(), R.string.invite_friends_twitter_success, Toast.LENGTH_SHORT).show();
                        break;
                }

                break;
        }
    }

    /**
     * Called with false when a tweet request starts and with true on results 2 and 3.
     */
    private void setShareButtonsEnabled(boolean enabled) {
        smsButton.setEnabled(enabled);
        mailButton.setEnabled(enabled);
        tweetButton.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
    }

    private void shareByMail() {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail-style messages;
        // subject and body carry the referral text.
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends_mail_subject));
        mailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_generic_content, ParseUserProxy.getReferralCode()));

        // With no app to handle the chooser, the exception is caught and a toast tells the user,
        // instead of the exception escaping the click handler.
        try {
            startActivity(Intent.createChooser(mailIntent, "Send email..."));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), R.string.invite_friends_mail_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareBySms() {
        // ACTION_VIEW on the bare sms: URI opens a messaging app with no recipient set, and the
        // sms_body extra prefills the referral text.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", getString(R.string.invite_friends_generic_content, ParseUserProxy.getReferralCode()));

        // If no app handles the sms: URI, ActivityNotFoundException is caught and the SMS error
        // toast is shown.
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), R.string.invite_friends_sms_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the network first, so an offline tap ends in the connection error dialog; a null
     * target does nothing, and only the TWITTER target leads to a service request here.
     */
    private void shareOn(ShareTarget target) {
        if (PriratixApplication.isNetworkConnected()) {
            if (target != null) {
                // Without a Twitter login only the sync request 3003 is started. Its result in
                // onReceiveResult opens the auth dialog.
                if (target == ShareTarget.TWITTER && !TwitterManager.getInstance().isLoggedIn()) {
                    startTwitterSync();
                    return;
                }

                if (target.equals(ShareTarget.TWITTER)) {
                    // Request 3007 goes to UpdateService with resultReceiver, so progress and the
                    // final outcome come back through onReceiveResult.
                    Intent twitterIntent = new Intent(Intent.ACTION_SYNC, null, getActivity(), com.priratix.network.UpdateService.class);
                    twitterIntent.putExtra("extra_receiver", resultReceiver);
                    twitterIntent.putExtra("request_code", 3007);
                    getActivity().startService(twitterIntent);

                    // The buttons stay disabled until onReceiveResult gets result 2 or 3, so no
                    // second tweet can be started while one is posting.
                    setShareButtonsEnabled(false);
                }
            }
        } else {
            DialogHelper.getInstance().showMessage(getActivity(), R.string.connection_error);
        }
    }

    /**
     * Sends request 3003 to UpdateService; unlike the post, it leaves the buttons enabled, and
     * onReceiveResult opens the auth dialog once result 3 comes back.
     */
    private void startTwitterSync() {
        Intent twitterIntent = new Intent(Intent.ACTION_SYNC, null, getActivity(), com.priratix.network.UpdateService.class);
        twitterIntent.putExtra("extra_receiver", resultReceiver);
        twitterIntent.putExtra("request_code", 3003);
        getActivity().startService(twitterIntent);
    }
}
