/*
 * Dialog-styled activity that asks how to send a postcard and returns the choice to its caller as
 * the action of a RESULT_OK intent, either send_by_mail or send_by_fbk. When the Facebook share
 * dialog cannot show photo content, the second button is relabelled More and also returns
 * send_by_mail. Back, or a tap on the content background, returns RESULT_CANCELED.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.view.AbstractMtripActivity;

public class DialogSendPostCardActivity extends AbstractMtripActivity {

    @Override
    public final void handleBack() {
        // An explicit cancel lets the caller tell a dismissal apart from a chosen send method.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);

        setContentView(R.layout.dialog_send_post_card_activity);

        ((TextView) findViewById(R.id.instructionTV)).setText(R.string.Want_to_avoid_data_fees___Prepare_your_postcard_by_Facebook_or_email_and_it_will_be_stored_on_your_device_until_you_have_a_WiFi_connection__);

        findViewById(R.id.sendByEmailBtn).setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                final Intent i = new Intent();
                i.setAction("send_by_mail");
                setResult(RESULT_OK, i);
                finish();
            }
        });

        Button bt = (Button) findViewById(R.id.sendByFacebookBtn);
        // Checked once while building the screen; the click listener uses this captured value
        // instead of checking again.
        final boolean canShareFacebook = ShareDialog.canShow(SharePhotoContent.class);

        if (!canShareFacebook) {
            bt.setText(R.string.More);
        }
        bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                if (!canShareFacebook) {// Without Facebook sharing, send by email
                    final Intent i = new Intent();
                    i.setAction("send_by_mail");
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    final Intent i = new Intent();
                    i.setAction("send_by_fbk");
                    setResult(RESULT_OK, i);
                    finish();
                }

            }
        });
        // Taps that reach the content root outside the buttons cancel the dialog the same way back
        // does.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

}
