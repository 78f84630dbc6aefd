/*
 * Base for list pages that show places in a RecyclerView with sticky section headers, filled by
 * NearbyPoiAdapter. onCreate reads colours, display preferences and the subject from the
 * arguments; onCreateView builds the list with spacing and a scroll listener. onActivityCreated
 * then reads location readiness and the main trip id before starting CursorQueryTask. The getters
 * cast getActivity() to several activity base types, so the host must be an instance of each. The
 * scrolling flag from the scroll listener gates compass updates, and open-state lookups are cached
 * per place id for the fragment's life.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.MapFileQuery;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractGuideAroundActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.adapter.listener.ItemsListener;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

import java.util.Calendar;
import java.util.Date;

public abstract class StickyListFragment extends BaseFragment {

  protected boolean loaded = false;

  protected NearbyPoiAdapter listAdapter;

  /**
   * Holds isOpenAt results per place id; the key is the id alone, with no date.
   */
  private SparseBooleanArray openCache = new SparseBooleanArray();

  abstract String getTitle();

  protected int headerOffset;

  int lightGreyColor;

  int mainColor;

  private StickyListHeadersRecyclerGridView listView;

  String title;

  int position;

  boolean isCompact;

  /**
   * Starts true, so compass updates are skipped until the list first reports an idle scroll state.
   */
  boolean scrolling = true;

  protected abstract MapFileQuery createAdapter();

  boolean locationReady;

  boolean animate = true;

  abstract void onHeaderChanged(int section, int offset);

  public Date createdAt;

  /** The subject listed, from the "KY_SUBJECT" argument */
  int subjectId;

  /** The main trip, whose visits the rows mark */
  int currentTripId;

  /** Whether the rows show the place's picture and rating */
  boolean showPictures;

  /** Whether the rows show a compass pointing to the place */
  boolean compassEnabled;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Context appContext = getActivity().getApplicationContext();
    lightGreyColor = AppUtils.getColor(appContext, R.color.TGLightGreyColor);
    mainColor = AppUtils.getColor(appContext, R.color.mainColor);
    title = getTitle();
    isCompact = AppPreferences.isCompactDisplay(appContext);
    createdAt = Calendar.getInstance().getTime();
    // Missing arguments give subject 0, and getInt also returns 0 when the key is absent.
    subjectId = getArguments() != null ? getArguments().getInt("KY_SUBJECT") : 0;
    showPictures = PreferencesHelper.getInstance(appContext).showPictures;
    // True only when the host is a compass activity, asks for a compass, and the device has the
    // sensors.
    compassEnabled = getActivity() instanceof AbstractCompassActivity
        && ((AbstractCompassActivity) getActivity()).shouldCreateCompass() && AppUtils.hasSensors(appContext);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    listAdapter = null;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.trip_activity_list_pager, container, false);
    listView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.itemsLV);
    listView.setHasFixedSize(true);
    listView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
    final int verticalSpace = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
    listView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                 final RecyclerView.State state) {
        final int childAdapterPosition = parent.getChildAdapterPosition(view);

        final RecyclerView.Adapter adapter = parent.getAdapter();

        // Section rows get no offsets. Other rows get verticalSpace below, and the first row gets
        // it above as well. With verticalSpace 8 px, row 0 gets top 8 and bottom 8, and row 1 gets
        // only bottom 8, so every gap between rows is 8 px.
        final boolean isSection =
            adapter instanceof ItemsListener
                && ((ItemsListener) adapter).isSection(childAdapterPosition);

        if (!isSection) {
          outRect.bottom = verticalSpace;
          outRect.left = 0;
          outRect.right = 0;
          // top margin only for the first item
          if (childAdapterPosition == 0) {
            outRect.top = verticalSpace;
          }
        }
      }
    });
    final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 0 is RecyclerView.SCROLL_STATE_IDLE, so scrolling is false only while the list is at
        // rest.
        scrolling = newState != 0;
      }
    };
    listView.removeOnScrollListener(onScrollListener);
    listView.addOnScrollListener(onScrollListener);

    listAdapter = new NearbyPoiAdapter(this);
    listView.setAdapter(listAdapter);

    return view;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Needs the activity to exist; both values are set before CursorQueryTask starts.
    locationReady = ((AbstractGuideAroundActivity) getActivity()).isLocationReady();
    currentTripId = getDao().getTripPlan().id;
    new CursorQueryTask(this).execute();
  }

  @Override
  public final void showFooter(final int itemId) {
    ((AbstractFacebookActivity) getActivity()).shareToFacebook(itemId);
  }

  @Override
  public final AbstractFacebookActivity getFacebookActivity() {
    return (AbstractFacebookActivity) getActivity();
  }

  @Override
  public final AttractionDao getDao() {
    return ((AbstractMtripActivity) getActivity()).getGuideDao();
  }

  @Override
  public final JournalDao getDaoSession() {
    return ((AbstractMtripActivity) getActivity()).getTripDao();
  }

  @Override
  public final Context getAppContext() {
    return getActivity().getApplicationContext();
  }

  @Override
  public final ImageLoader getImageLoader() {
    return ((AbstractFacebookActivity) getActivity()).getComponentHelper();
  }

  protected final void loadImage(final ImageView imageIV, final String poiName,
      final int poiDbId) {
    if (!isInactive()) {
      final Context appContext = getActivity().getApplicationContext();
      // Ids above 0 get a remote picture cached under the current pictures directory; any other id
      // shows the default image, which also receives the scrolling flag.
      if (poiDbId > 0) {
        // compute the image url
        final String pictureID = poiDbId + "/" + "original" + "/"
            + Synchronisation.encodeUrl(poiName);
        // For id 42, pictureID is "42/original/" followed by the encoded name.
        final String urlStr = "http://cdn.guide-images.example/img/" + pictureID;
        final String imagesPath =
            StoragePaths.getInstance(appContext).getCurrentPicturesDir(
                appContext);
        ((AbstractFacebookActivity) getActivity()).getComponentHelper().displayWithOptions(
            poiName, urlStr, imageIV, appContext, false, imagesPath, isVisible());
      } else {
        // display default image
        ((AbstractFacebookActivity) getActivity()).getComponentHelper().displayDefault(
            poiName, imageIV, appContext, false, scrolling, false, isVisible());
      }
    }
  }

  /**
   * Always false here; as a public, non-final method it can be overridden by subclasses.
   */
  public boolean isCompassActive() {
    return false;
  }

  /**
   * Redraws the compass of on-screen rows for the given heading, but only while the list is idle
   * and the fragment is visible.
   */
  public final void updateCompassRotation(final float heading) {
    if (!scrolling && isVisible()) {
      final int firstVisibleItem = listView.getFirstVisibleItem();
      int lastVisibleItem = listView.getLastVisibleItem();
      final int childCount = listView.getChildCount();
      // Takes one extra row when the next index is still below the child count: with last 7 and
      // childCount 10, 8 < 10, so row 8 is drawn too.
      if (lastVisibleItem + 1 < childCount) {
        lastVisibleItem++;
      }
      for (int indexToDraw = firstVisibleItem; indexToDraw <= lastVisibleItem
          && indexToDraw - firstVisibleItem < listView.getChildCount(); indexToDraw++) {
        // Checked again for each row, so starting a scroll or hiding the fragment ends the update
        // midway.
        if (scrolling || !isVisible()) {
          return;
        }
        final View child = listView.getChildAt(indexToDraw - firstVisibleItem);
        final Object tag = child.getTag();
        // Only rows holding a NearbyPoiViewHolder have a compass; other rows are skipped.
        if (tag != null && tag instanceof NearbyPoiViewHolder) {
          final NearbyPoiViewHolder holder = (NearbyPoiViewHolder) tag;
          // Places without valid coordinates make the compass invisible while it keeps its layout
          // space.
          if (GeoUtils.isValidCoordinate(holder.latitude, holder.longitude)) {
            holder.compassView.setCompassRotation(
                ((AbstractCompassActivity) getActivity()).getDistanceTo(holder.latitude,
                    holder.longitude, heading));
            holder.compassView.setVisibility(View.VISIBLE);
          } else {
            holder.compassView.setVisibility(View.INVISIBLE);
          }
        }
      }
    }
  }

  /**
   * The first call for an id asks GuideUtils and stores the answer; later calls with that id
   * return the stored value whatever dayOfWeek and dao are passed.
   */
  public final boolean isOpenAt(final Date dayOfWeek, final AttractionDao dao,
      final int poiId) {
    boolean openAt = false;
    if (openCache.indexOfKey(poiId) >= 0) {
      openAt = openCache.get(poiId);
    } else {
      openAt = GuideUtils.isOpenOn(dayOfWeek, dao, poiId);
      openCache.put(poiId, openAt);
    }
    return openAt;
  }
}
