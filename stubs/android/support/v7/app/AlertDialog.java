/*
 * Stand-in for appcompat-v7's android.support.v7.app.AlertDialog and its Builder (no registry here serves
 * them; obfuscated h and i in the first commit). The dialog is a real android.app.AlertDialog; the Builder
 * collects title, message, views, buttons and items and sets them on it. Only the members the project calls.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;

        private final int themeResId;

        private CharSequence title;

        private View customTitleView;

        private CharSequence message;

        private View view;

        private CharSequence positiveButtonText;

        private DialogInterface.OnClickListener positiveButtonListener;

        private CharSequence negativeButtonText;

        private DialogInterface.OnClickListener negativeButtonListener;

        private CharSequence[] items;

        private DialogInterface.OnClickListener itemsListener;

        public Builder(Context context, int themeResId) {
            // The theme id is used as given, so 0 leaves the framework dialog to pick its default
            // theme; the real Builder turns an id that is not a theme resource, such as 0, into
            // the context theme's alertDialogTheme.
            this.context = new ContextThemeWrapper(context, themeResId);
            this.themeResId = themeResId;
        }

        /**
         * @return the context themed with the dialog's theme, for inflating the dialog's views
         */
        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            this.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveButtonText = context.getText(textId);
            positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeButtonText = context.getText(textId);
            negativeButtonListener = listener;
            return this;
        }

        /**
         * Shows the items as a list; a click on one tells the listener its index and dismisses the dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemsListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // When items are set, the view from setView is dropped; the real dialog can show both,
            // with the list in the content area and the view below it.
            if (items != null) {
                final ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveButtonText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
            }
            if (negativeButtonText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
            }
            return dialog;
        }
    }
}
