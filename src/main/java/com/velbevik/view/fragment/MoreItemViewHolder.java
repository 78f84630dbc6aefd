/*
 * Binds one row of the More panel and handles a tap on it. onClick reads the ArticleItem at the
 * holder's layout position from the adapter and branches on the item id. Most ids open a screen
 * through the ActivityNavigator singleton, and article references open a web view of the article's
 * HTML. Id -102 runs a background purchase check, and its result code decides whether to reset to
 * the splash screen, reload the user data or show an error.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.inapp.billing.PurchaseInfo;
import com.velbevik.inapp.billing.PurchaseQuery;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.ItemRef;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractInAppActivity;
import com.velbevik.view.AbstractMtripActivity;

final class MoreItemViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
    final MorePanelAdapter adapter;
    public final TextView iconView;
    public final TextView titleView;
    public TextView shareTextView;

    /**
     * The whole row view gets this holder as its click listener, so a tap anywhere on the row
     * reaches onClick.
     */
    public MoreItemViewHolder(MorePanelAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
        iconView = (TextView) view.findViewById(R.id.itemIconIV);
        titleView = (TextView) view.findViewById(R.id.itemTitleTV);
        shareTextView = (TextView) view.findViewById(R.id.itemToBeShareTV);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        String str = null;
        // If the layout position is outside the list, for example -1 while a layout is pending,
        // getItem returns null and the tap does nothing.
        ArticleItem item = adapter.getItem(getLayoutPosition());
        if (item != null) {
            int itemId = item.id;
            Article article;
            if (itemId == -1015) {
                ActivityNavigator.getInstance().openLogin(adapter.fragment.getActivity(), 44);
            } else if (itemId == -102) {
                // The purchase check starts only when checkNetworkAvailable returns true. That
                // call is given the not-connected message to use.
                if (((AbstractMtripActivity) adapter.fragment.getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
                    new AsyncTask() {
                        @Override
                        protected final Object doInBackground(Object[] objArr) {
                            return checkInAppStatus();
                        }

                        // Maps the purchase query to a result code. A null PurchaseQuery or any
                        // exception gives -500. A null PurchaseInfo for the session's product id
                        // gives -505. Status 0 gives 200, and any other status gives -504; for
                        // example, status 3 gives -504.
                        private Integer checkInAppStatus() {
                            try {
                                PurchaseQuery queryPurchase = ((AbstractInAppActivity) adapter.fragment.getActivity()).queryPurchase();
                                if (queryPurchase != null) {
                                    Context appContext = adapter.fragment.getAppContext();
                                    // The session is ensured before the product id is read from
                                    // it, and onPostExecute does the same before it reads the
                                    // token.
                                    SessionUtils.ensureSession(appContext);
                                    PurchaseInfo query = queryPurchase.query(SessionUtils.getProductId(appContext));
                                    return query == null ? Integer.valueOf(-505) : Integer.valueOf(query.getStatus() == 0 ? 200 : -504);
                                }
                            } catch (Exception e) {
                            }
                            return Integer.valueOf(-500);
                        }

                        // Runs on the UI thread before the background check and sends message 95
                        // to the activity's handler.
                        @Override
                        protected final void onPreExecute() {
                            super.onPreExecute();
                            ((AbstractMtripActivity) adapter.fragment.getActivity()).sendHandlerMessage(95);
                        }

                        @Override
                        protected final void onPostExecute(Object obj) {
                            Integer num = (Integer) obj;
                            super.onPostExecute(num);
                            // If the fragment has gone, the result is dropped and hideProgress is
                            // not called.
                            if (!adapter.fragment.isFragmentGone()) {
                                adapter.fragment.hideProgress();
                                // Null or -500 shows the generic error. 200 backs up and deletes
                                // the trip, then opens the splash screen. Both -504 and -505 fall
                                // through to the last branch, which reloads user data with the
                                // session token.
                                if (num == null || num.intValue() == -500) {
                                    ((AbstractMtripActivity) adapter.fragment.getActivity()).showInfoMessage(R.string.An_error_has_occured__please_try_later);
                                } else if (num.intValue() == 200) {
                                    AppPreferences.backupAndDeleteTrip(adapter.fragment.getAppContext());
                                    ActivityNavigator.getInstance().openSplash(adapter.fragment.getActivity());
                                } else {
                                    Context appContext = adapter.fragment.getAppContext();
                                    MorePanelFragment morePanelFragment = adapter.fragment;
                                    SessionUtils.ensureSession(appContext);
                                    morePanelFragment.loadUserData(SessionUtils.getSessionToken(appContext));
                                }
                            }
                        }
                    }.execute(new Void[0]);
                }
            } else if (itemId == -1012) {
                ActivityNavigator.getInstance().openGuideTripJournal(adapter.fragment.getActivity());
            } else if (itemId == 1) {
                ActivityNavigator.getInstance().openSearchArticleList(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.More_info), "1", true, -1);
            } else if (itemId == -100) {
                ActivityNavigator.getInstance().openSettings(adapter.fragment.getActivity());
            } else if (itemId == -106) {
                ActivityNavigator.getInstance().openUpdateSync(adapter.fragment.getActivity());
            } else if (itemId == 409) {
                // Id 409 uses the article whose primary key the guide maps to category 24. Its
                // HTML, or null if the article is missing, goes through markInstalledDownloads
                // before the screen opens.
                article = adapter.fragment.getArticle(adapter.fragment.getGuide().getArticlePkByCategory(24));
                if (article != null) {
                    str = article.textHtml;
                }
                if (!(article == null || article.title == null)) {
                    // This overwrites the title on the item object held in the adapter's list, so
                    // later binds of this row show the article title.
                    item.title = article.title;
                }
                // Exceptions from marking downloads or from navigating are caught, so in that case
                // the tap has no effect.
                try {
                    String url = GuideUtils.markInstalledDownloads(str, adapter.fragment.getAppContext());
                    ActivityNavigator.getInstance().openOtherDestinations(adapter.fragment.getActivity(), url, item.title);
                } catch (Exception e) {
                }
            } else if (item instanceof ItemRef) {
                // Any ItemRef whose id matched none of the branches above is treated as an article
                // id. The id branches are tested first, so an ItemRef with id 1 opens the search
                // list instead.
                article = adapter.fragment.getArticle(item.id);
                if (article != null) {
                    str = article.textHtml;
                }
                if (!(article == null || article.title == null)) {
                    item.title = article.title;
                }
                adapter.fragment.getGuide().showArticleView(item.id, (AbstractMtripActivity) adapter.fragment.getActivity());
                ActivityNavigator.getInstance().openWebView(adapter.fragment.getActivity(), str, item.title, "file://" + StoragePaths.getInstance(adapter.fragment.getAppContext()).getCurrentLocaleGraphicsDir(adapter.fragment.getAppContext()), false);
            } else if (itemId == -100) {
                item.expanded = !item.expanded;
                adapter.fragment.preferences.setBoolPref("IS_SETTINGS_EXTENDED", item.expanded);
                adapter.notifyDataSetChanged();
            } else if (itemId == -2) {
                ActivityNavigator.getInstance().openMoreSearchPoi(adapter.fragment.getActivity());
            } else if (itemId == -3) {
                // The journal screen is told whether the journal DAO already has entries.
                ActivityNavigator.getInstance().openTripJournal(adapter.fragment.getActivity(), adapter.fragment.getJournalDao().hasEntries());
            } else if (itemId == -5) {
                ActivityNavigator.getInstance().openCurrencyConverter(adapter.fragment.getActivity());
            } else if (itemId == 6) {
                // handleAboutItem runs before the guide's default article is read. The base path
                // here is the current data directory plus /files, not the graphics directory.
                adapter.fragment.handleAboutItem(item);
                article = adapter.fragment.getGuide().getDefaultArticle();
                if (article != null) {
                    str = article.textHtml;
                }
                ActivityNavigator.getInstance().openAboutWebView(adapter.fragment.getActivity(), str, adapter.fragment.getString(R.string.About), "file://" + StoragePaths.getInstance(adapter.fragment.getAppContext()).getCurrentDataDir(adapter.fragment.getAppContext()) + "/files");
            } else {
                // Any item that matched nothing above opens the help list, including non-ItemRef
                // items with ids not listed.
                ActivityNavigator.getInstance().openHelpList(adapter.fragment.getActivity());
            }
        }
    }
}
