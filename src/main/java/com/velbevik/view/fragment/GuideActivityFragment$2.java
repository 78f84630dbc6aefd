/*
 * Loader that builds the guide screen's subject menu rows in the background: it creates an
 * in-memory cursor with the nine columns the adapter reads and lets the fragment's DAO fill it.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.util.AppUtils;
import com.velbevik.view.CursorLoaderBase;

final class GuideActivityFragment$2 extends CursorLoaderBase
{
  final GuideActivityFragment fragment;
  
  GuideActivityFragment$2(GuideActivityFragment fragment, Context context)
  {
    super(context);
    this.fragment = fragment;
  }

  @Override
  public final Object loadInBackground()
  {
    return queryCursor();
  }

  @Override
  public final Cursor queryCursor()
  {
    MatrixCursor cursor;
    try
    {
      // Column names and order must match what fillGuideScreenItems writes; a failure anywhere is
      // logged and the null cursor is handed on to onLoadFinished.
      cursor = new MatrixCursor(new String[]{"_id", "SUBJECT_1", "subject_bkg_1", "SUBJECT_ID_MTRIP_1",
          "SUBJECT_ICON_COLOR1", "SUBJECT_SYMBOLE", "SUBJECT_TYPE", "ARTICLE_CATGORY_MTRIP", "SUBJECT_331"});
      this.fragment.getDao().fillGuideScreenItems(cursor);
    }
    catch(Exception e) {
      AppUtils.logException(e, false);
      cursor = null;
    }
    
    return cursor;
      
  }
}
