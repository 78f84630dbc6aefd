/*
 * Screen for editing a postcard message. It fills the text from the previous_message_key extra and
 * the title from title_key, then returns the edited text in the mess extra with RESULT_OK when
 * send is tapped. Back finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

public class WriteYourMessageActivity extends AbstractMtripActivity {

    @Override
    public final void handleBack() {
        finish();
    }

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);

        setContentView(R.layout.write_your_message_activity);

        final EditText messageET = (EditText) findViewById(R.id.messageET);

        final String mess = getIntent().getStringExtra(
                "previous_message_key");

        final String title = getIntent().getStringExtra(
                "title_key");

        // A null or empty title keeps the title text from the layout.
        if (!AppUtils.isNullOrEmpty(title)) {
            ((TextView) findViewById(R.id.titleGuidePoiRateActivity)).setText(title);
        }

        // Only null is skipped here, so an empty previous message is still set, unlike the title.
        if (mess != null) {
            messageET.setText(mess);
        }

        findViewById(R.id.sendBtn).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(final View v) {
                        final Intent i = new Intent();
                        // The text is returned as typed, and may be empty.
                        i.putExtra("mess", messageET
                                .getText().toString());
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
    }

}
