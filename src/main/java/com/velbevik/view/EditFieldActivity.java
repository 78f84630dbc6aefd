/*
 * Edits a single text value for another screen. The title resource and the starting text come from
 * the shared AddAPoiEditHelper instance, and the soft keyboard is opened as soon as the layout is
 * set. Save hides the keyboard and returns the edited text under "result_value" with RESULT_OK.
 * Back only finishes, without setting any result.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.edit.AddAPoiEditHelper;

public class EditFieldActivity extends AbstractMtripActivity {

    @Override
    public final void handleBack() {
        finish();
    }
    
    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        setContentView(R.layout.edit_field_activity);
        
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final TextView titleView = (TextView) findViewById(R.id.titleEditFieldATV);
        
        final AddAPoiEditHelper helper = AddAPoiEditHelper.getInstance();
        // Zero or a negative value means no title was provided, so the layout's own title is kept.
        if (helper.titleResId > 0) {
            try {
                titleView.setText(helper.titleResId);
            } catch (final Exception e) {
                logError(e);
            }
        }
        final EditText fieldText = (EditText) findViewById(R.id.fieldET);
        fieldText.setText(helper.text);
        
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
           
            @Override
            public final void onClick(final View v) {                
                // The keyboard is dismissed before finishing so it does not stay up over the
                // caller.
                inputManager.hideSoftInputFromInputMethod(fieldText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                final Intent data = new Intent();
                data.putExtra("result_value", fieldText.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        
        // Both calls try to bring the keyboard up so the user can type straight away.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        inputManager.toggleSoftInputFromWindow(fieldText.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
}
