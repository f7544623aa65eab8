/*
 * Full-screen error, warning or thumbs-up screen whose content comes only from intent extras.
 * These are a message that doubles as toolbar title, an optional description, title, button label
 * and error code. The type, parsed from a string extra, picks the top icon. The button clears
 * every activity and restarts at WelcomeActivity, and the back key is ignored. A shown error code
 * can be tapped to open an email draft with that code, plus the stored phone number when the SDK
 * has one.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.SdkHolder;
import com.priteRia.ui.base.BaseActivityOnb;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ErrorActivity extends BaseActivityOnb {

    public enum ErrorType {
        TYPE_ERROR,
        TYPE_WARNING,
        TYPE_THUMBS_UP
    }

    @BindView(R.id.topIcon)
    AppCompatImageView topIcon;
    @BindView(R.id.messageTextView)
    AppCompatTextView messageTextView;
    @BindView(R.id.descTextView)
    AppCompatTextView descTextView;
    @BindView(R.id.titleTextView)
    AppCompatTextView titleTextView;
    @BindView(R.id.button)
    AppCompatButton bottomButton;
    @BindView(R.id.errorCodeRL)
    RelativeLayout errorRL;
    @BindView(R.id.errorCodeTextView)
    AppCompatTextView errorCodeTextView;

    @BindDrawable(R.drawable.icon_error_circle)
    Drawable iconCircle;
    @BindDrawable(R.drawable.icon_warning)
    Drawable iconWarning;
    @BindDrawable(R.drawable.icon_thumb_up)
    Drawable iconThumbUp;

    @BindString(R.string.onb_error_error_code_text)
    String errorCodeText;
    @BindString(R.string.onb_error_email_body_no_phone)
    String bodyNoPhone;
    @BindString(R.string.onb_error_email_body_with_phone)
    String bodywithPhone;

    /**
     * Used when no type extra arrives or the given one matches no constant.
     */
    private ErrorType errorType = ErrorType.TYPE_WARNING;
    /**
     * Stays null unless the key_error_code extra is present; buildEmailBody formats it as it
     * stands.
     */
    private String errorCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onb_ocr_error);
        ButterKnife.bind(this);
        // Hidden by default and shown below only when an error code is supplied.
        errorRL.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Message and type must both be present. A message without a type leaves the text, the
            // toolbar title and the default type unchanged.
            if (extras.containsKey("key_text_message") && extras.containsKey("key_error_type")) {
                setToolbarTitle(extras.getString("key_text_message"));
                try {
                    // The extra is uppercased, so "type_error" matches TYPE_ERROR. An unknown
                    // name, or a missing or non-string value (null, then toUpperCase), throws and
                    // falls back to TYPE_WARNING.
                    errorType = ErrorType.valueOf(extras.getString("key_error_type").toUpperCase());
                } catch (Exception e) {
                    errorType = ErrorType.TYPE_WARNING;
                }
                messageTextView.setText(extras.getString("key_text_message"));
            }
            if (extras.containsKey("key_description_message")) {
                descTextView.setText(extras.getString("key_description_message"));
            }
            // The title is hidden only when key_title is present and false; a missing key keeps it
            // visible.
            if (extras.containsKey("key_title") && !extras.getBoolean("key_title")) {
                titleTextView.setVisibility(View.GONE);
            }

            if (extras.containsKey("key_error_title")) {
                titleTextView.setText(extras.getString("key_error_title"));
            }

            if (extras.containsKey("key_button_label")) {
                bottomButton.setText(extras.getString("key_button_label"));
            }
            if (extras.containsKey("key_error_code")) {
                errorCode = extras.getString("key_error_code");
                errorRL.setVisibility(View.VISIBLE);
                // errorCodeText is a format string into which the code is inserted by
                // String.format.
                errorCodeTextView.setText(String.format(errorCodeText, errorCode));
            }
        }
        // Each of the three constants sets its own icon; the braces are plain blocks, and each
        // break ends its case.
        switch (errorType) {
            case TYPE_ERROR: {
                topIcon.setImageDrawable(iconCircle);
            }
            break;
            case TYPE_WARNING: {
                topIcon.setImageDrawable(iconWarning);
            }
            break;
            case TYPE_THUMBS_UP: {
                topIcon.setImageDrawable(iconThumbUp);
            }
            break;
        }
    }

    /**
     * The empty override stops the back key from closing this screen; leaving goes through the
     * button.
     */
    @Override
    public void onBackPressed() {

    }

    @OnClick(R.id.button)
    public void onButtonClicked(View view) {
        // finishAffinity closes the activities of this task below this one, and the three flags
        // then start WelcomeActivity as the root of a fresh task.
        finishAffinity();
        Intent intent = new Intent(ErrorActivity.this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @OnClick(R.id.errorCodeRL)
    public void sendErrorCodeClicked() {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        try {
            // Address and subject are encoded here, while the body arrives already encoded from
            // buildEmailBody, so spaces or ampersands in the text cannot split the mailto query.
            email.setData(Uri.parse("mailto:"
                    + Uri.encode(getString(R.string.onb_error_email_address))
                    + "?subject=" + Uri.encode(getString(R.string.onb_error_email_subject))
                    + "&body=" + buildEmailBody()));
            // A chooser lets the user pick the mail app. Any exception while building or starting
            // it ends in a toast instead.
            startActivity(Intent.createChooser(email, "Send email..."));
        } catch (Exception e) {
            Toast.makeText(this, "Nu am putut raporta eroarea primita", Toast.LENGTH_LONG).show();
        }
    }

    public String buildEmailBody() {
        SdkHolder sdkHolder = SdkHolder.getInstance();
        String phoneNumber = null;
        try {
            // Any failure reading the phone key leaves phoneNumber null, which selects the
            // template without a phone.
            phoneNumber = sdkHolder.getSdk().getString(PreferenceKeys.phoneKey);
        } catch (Exception ignored) {
        }
        if (phoneNumber != null) {
            // The with-phone template receives the code first and the number second, and the
            // result is URI-encoded for the mailto body.
            return Uri.encode(String.format(bodywithPhone, errorCode, phoneNumber));
        }
        return Uri.encode(String.format(bodyNoPhone, errorCode));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on views inflated for
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
