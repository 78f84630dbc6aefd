/*
 * Web view screen with its own layout that highlights the share tab once services are checked. On
 * close, it deletes the file named by the URL extra when the intent marks it as loaded, then
 * finishes.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.ToolBarFragment;

import java.io.File;

public class GuideGuestTelActivity extends WebViewActivity {


	@Override
	protected final int getLayoutResId() {
		return R.layout.web_view_gest_tel_activity;
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		ToolBarFragment frag=(ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		frag.selectTab(R.id.shareRL);
	}

	@Override
	protected final void closeActivity(){
		Intent intent = getIntent();
        if (intent != null) {
            String currentHTML = intent.getStringExtra("url_web_view_key");
            Boolean is_load_web_view = intent.getBooleanExtra("is_load_web_view_key", false);
            // Here the URL extra is used as a local file path. Without the flag, the file stays in
            // place.
            if (is_load_web_view) {
                File f = new File(currentHTML);
                f.delete();
            }
        }
		finish();
		}
	
}
