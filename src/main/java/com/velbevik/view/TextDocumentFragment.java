/*
 * Shows one text document full screen. Arguments saved by newInstance are copied to fields in
 * onAttach, and onCreateView keeps the TextView. onActivityCreated then starts a LoadTextTask,
 * which reads path/fileName and fills that view.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.document.DocumentItem;
import com.velbevik.view.fragment.BaseFragment;

/**
 * Fragment for full screen text document
 *
 */
public final class TextDocumentFragment extends BaseFragment {

    String path;
    String fileName;
    String url;
    /**
     * Set in onCreateView and written by LoadTextTask, so it must exist before the task's
     * onPostExecute runs.
     */
    TextView          descriptionView;

    /**
     * The argument keys are the same as PhotoFragment's. The text file name is stored under
     * "imageFileName".
     */
    static TextDocumentFragment newInstance(DocumentItem item) {
        TextDocumentFragment result = new TextDocumentFragment();
        Bundle args = new Bundle();
        args.putString("imageFileName", item.fileName);
        args.putString("path", item.basePath);
        args.putString("url", item.url);
        result.setArguments(args);
        return result;
    }

    public TextDocumentFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle args = this.getArguments();
        // No arguments give empty strings. A key missing from a present Bundle gives null.
        this.path = args != null ? args.getString("path") : "";
        this.fileName = args != null ? args.getString("imageFileName") : "";
        this.url = args != null ? args.getString("url") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.guide_documents_txt_layout, container, false);
        this.descriptionView = (TextView) result.findViewById(R.id.descriptionTV);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so descriptionView is already set when the
        // task is started. Each call starts a new read.
        new LoadTextTask(this).execute(new Void[] {});
    }
}
