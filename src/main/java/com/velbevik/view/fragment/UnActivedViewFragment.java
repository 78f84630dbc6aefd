/*
 * Inflates a layout that starts hidden, and accepts item action, update and removal callbacks
 * without reacting to them.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

public class UnActivedViewFragment extends BaseFragment implements ItemActionListener {
    public UnActivedViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.unactivevg_view, container, false);
        // The value 8 is View.GONE, so the view takes no layout space as well as being invisible.
        root.setVisibility(8);
        return root;
    }

    /**
     * The three callbacks are final and empty, so subclasses cannot add handling for item events.
     */
    @Override
    public final void onItemAction(int itemId, String tag) {
    }

    @Override
    public final void onItemUpdate(int itemId, String tag) {
    }

    @Override
    public final void onItemRemoved(int itemId) {
    }
}
