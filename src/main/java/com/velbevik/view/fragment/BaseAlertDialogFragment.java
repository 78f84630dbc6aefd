package com.velbevik.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialogFragment;

/**
 * The guide's alert dialog: a title, a message and up to two buttons, read from the arguments. The
 * left button answers {@link ItemActionListener#onItemAction}, the right (or only) button
 * {@link ItemActionListener#onItemUpdate} and cancelling {@link ItemActionListener#onItemRemoved},
 * each with the dialog's request code and data, to the parent fragment or else to the activity.
 * Subclasses build their own dialog in {@link #createDialog()}.
 */
public class BaseAlertDialogFragment extends DialogFragment {

    /** Tag of the progress dialogs (see ActivityNavigator.showProgressDialog). */
    private static final String PROGRESS_TAG = "loading";

    // ------------------------------------------------------------------ showing and removing

    /** A message with a title and one button. */
    public static void show(FragmentManager fm, String buttonLabel, String title, String message) {
        show(fm, null, buttonLabel, message, title, 1, null);
    }

    /** A message with one button answering with the request code. */
    public static void show(FragmentManager fm, String buttonLabel, String message, int requestCode) {
        show(fm, null, buttonLabel, message, null, requestCode, null);
    }

    /** A choice between two buttons; the data goes back with the answer. */
    public static void show(FragmentManager fm, String leftLabel, String rightLabel, String message,
            int requestCode, String data) {
        show(fm, leftLabel, rightLabel, message, null, requestCode, data);
    }

    /** A choice between two buttons, with a title. */
    public static void show(FragmentManager fm, String leftLabel, String rightLabel, String message,
            String title, int requestCode) {
        show(fm, leftLabel, rightLabel, message, title, requestCode, null);
    }

    public static void showAlert(FragmentManager fm, String leftLabel, String rightLabel, String message,
            String title, int requestCode) {
        show(fm, leftLabel, rightLabel, message, title, requestCode, null);
    }

    public static void showConfirmDialog(FragmentManager fm, String leftLabel, String rightLabel, String message,
            String title, int requestCode) {
        show(fm, leftLabel, rightLabel, message, title, requestCode, null);
    }

    public static void showTwoButtonDialog(FragmentManager fm, String leftLabel, String rightLabel, String title,
            String message, int requestCode) {
        show(fm, leftLabel, rightLabel, message, title, requestCode, null);
    }

    public static void showAlertDialog(FragmentManager fm, String leftLabel, String rightLabel, String message,
            int requestCode, String data) {
        show(fm, leftLabel, rightLabel, message, null, requestCode, data);
    }

    private static void show(FragmentManager fm, String leftLabel, String rightLabel, String message, String title,
            int requestCode, String data) {
        removeExisting(fm, BaseAlertDialogFragment.class.toString());
        BaseAlertDialogFragment dialog = new BaseAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("facebook-session", requestCode);
        args.putString("KEY_BTN_NEGATIVE", leftLabel);
        args.putString("KEY_BTN_POSITIVE", rightLabel);
        args.putString("KY_DATA", data);
        args.putString("KY_TEXT", message);
        args.putString("title_key", title);
        dialog.setArguments(args);
        fm.beginTransaction().add(dialog, BaseAlertDialogFragment.class.toString()).commitAllowingStateLoss();
    }

    /** Removes the dialog shown under the tag, if any. */
    public static void removeExisting(FragmentManager fm, String tag) {
        if (fm == null) {
            return;
        }
        Fragment previous = fm.findFragmentByTag(tag);
        if (previous instanceof DialogFragment) {
            ((DialogFragment) previous).dismissAllowingStateLoss();
        } else if (previous != null) {
            fm.beginTransaction().remove(previous).commitAllowingStateLoss();
        }
    }

    /** Removes the progress dialog. */
    public static void dismissProgress(FragmentManager fm) {
        removeExisting(fm, PROGRESS_TAG);
        WaitingDialogFragment.dismissExisting(fm);
    }

    /** Removes the progress dialog and the alert dialog. */
    public static void dismissAll(FragmentManager fm) {
        dismissProgress(fm);
        removeExisting(fm, BaseAlertDialogFragment.class.toString());
    }

    // ------------------------------------------------------------------ the dialog

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialog();
    }

    protected AlertDialog onCreateDialog() {
        return createDialog();
    }

    protected AlertDialog createDialog() {
        return buildDialog();
    }

    /** @return the dialog described by the arguments */
    protected AlertDialog buildDialog() {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final int requestCode = args.getInt("facebook-session");
        final String data = args.getString("KY_DATA");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        String title = args.getString("title_key");
        if (title != null) {
            builder.setTitle(title);
        }
        String message = args.getString("KY_TEXT");
        if (message != null) {
            builder.setMessage(message);
        }
        final AlertDialog dialog = builder.create();
        String left = args.getString("KEY_BTN_NEGATIVE");
        if (left != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ItemActionListener listener = getListener();
                    if (listener != null) {
                        listener.onItemAction(requestCode, data);
                    }
                }
            });
        }
        String right = args.getString("KEY_BTN_POSITIVE");
        if (right != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ItemActionListener listener = getListener();
                    if (listener != null) {
                        listener.onItemUpdate(requestCode, data);
                    }
                }
            });
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                onDialogShown(dialog);
            }
        });
        return dialog;
    }

    /** Called once the dialog shows; subclasses style its views here. */
    public void onDialogShown(AlertDialog dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ItemActionListener listener = getListener();
        if (listener != null && getArguments() != null) {
            listener.onItemRemoved(getArguments().getInt("facebook-session"));
        }
    }

    /** @return the parent fragment or else the activity, when it listens to the answers */
    protected final ItemActionListener getListener() {
        if (getParentFragment() instanceof ItemActionListener) {
            return (ItemActionListener) getParentFragment();
        }
        if (getActivity() instanceof ItemActionListener) {
            return (ItemActionListener) getActivity();
        }
        return null;
    }

    // ------------------------------------------------------------------ host and state

    /** @return the host activity, null once detached */
    public Context getContext() {
        return getActivity();
    }

    /** @return the current guide's database */
    public AttractionDao getGuideDao() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbstractMtripActivity ? ((AbstractMtripActivity) activity).getGuideDao() : null;
    }

    /** @return true once the dialog is gone or its activity finishes */
    public boolean isDismissed() {
        FragmentActivity activity = getActivity();
        return activity == null || !isAdded() || isRemoving() || activity.isFinishing();
    }

    /** @return whether the list of the dialog has its own selection look */
    public boolean hasCustomSelector() {
        return false;
    }
}
