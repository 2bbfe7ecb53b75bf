/*
 * Shows a support screen with the app's version name and four links, all routed through one
 * onClick switched on the clicked view's id. The email button opens a chooser for a mailto intent,
 * the FAQ button opens WebViewActivity, and the terms and privacy texts open URLs taken from
 * string resources.
 */
package com.priratix.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;

public class SendFeedbackActivity extends BaseTopBarActivity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        setTopBarTitle(getString(R.string.sliding_menu_support));

        Button emailUsButton = (Button) findViewById(R.id.support_email_us_button);
        Button faqButton = (Button) findViewById(R.id.support_faq_button);
        TextView versionText = (TextView) findViewById(R.id.support_version_text_view);

        TextView termsText = (TextView) findViewById(R.id.support_term_of_use_text_view);
        TextView privacyText = (TextView) findViewById(R.id.support_privacy_policy_text_view);
        TextView instanceIdentifier = (TextView) findViewById(R.id.instance_id_text_view);

        // Reads this app's own package info with no extra flags; if the package cannot be found
        // the error is logged and the version text keeps its layout default.
        if (getPackageManager() != null) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

                versionText.setText(
                        getString(R.string.support_version_pattern, info.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(e);
            }
        }

        emailUsButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support_email_us_button:
                Intent email = new Intent(Intent.ACTION_SENDTO);
                // Building the URI from parts encodes the address, and ACTION_SENDTO with a mailto
                // URI limits the choices to apps that handle email.
                email.setData(Uri.fromParts("mailto", "support@mail.example", null));

                Intent chooser = Intent.createChooser(email, "Send email...");
                startActivity(chooser);
                break;

            case R.id.support_faq_button:
                Intent intent = new Intent(this, WebViewActivity.class);
                // The page type extra is the FAQ button's own view id, not a separate constant.
                intent.putExtra("EXTRA_WEB_VIEW_PAGE_TYPE", v.getId());
                startActivity(intent);
                break;

            case R.id.support_term_of_use_text_view:
                Intent tos = new Intent(Intent.ACTION_VIEW);
                // Both legal pages open in whatever app handles ACTION_VIEW for the URL stored in
                // the string resource.
                tos.setData(Uri.parse(getString(R.string.tos_url)));
                startActivity(tos);
                break;

            case R.id.support_privacy_policy_text_view:
                Intent policy = new Intent(Intent.ACTION_VIEW);
                policy.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(policy);
                break;
        }
    }
}
