/*
 * Reuses the back button behavior with the rounded layout, and marks getLayoutId final so any
 * further subclass keeps it.
 */
package com.velbevik.view.fragment;

import com.depaso.euskadiguide.R;

public class BackButtonRoundedFragment extends BackButtonFragment {
    
    @Override
    protected final int getLayoutId() {
        return R.layout.back_btn_rounded_layout;
    }
}
