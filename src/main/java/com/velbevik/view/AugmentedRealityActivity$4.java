/*
 * Builds the row of subject filter buttons. In the background it reads subjects that have a
 * location from the guide DAO, skips those of type free_text, and inflates one TextView per
 * remaining subject with its symbol, a click listener and its main color kept in a view tag.
 * onPostExecute then adds the views to the activity's subject container and highlights the
 * selected one. When no subject was saved yet (-1), the first usable subject becomes the
 * selection.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

final class AugmentedRealityActivity$4 extends AsyncTask {
	final AugmentedRealityActivity activity;
	/**
	 * Layout params shared by every added button; checkServices builds them with wrap-content
	 * size, small margins and centered gravity.
	 */
	final LinearLayout.LayoutParams params;
	
	    AugmentedRealityActivity$4(AugmentedRealityActivity activity, LinearLayout.LayoutParams params) {
	        super();
	        this.activity = activity;
	        this.params = params;
	    }

	    @Override
	    protected final Object doInBackground(Object[] avoid) {
	        return loadSubjects();
	    }

	    @Override
	    protected final void onPostExecute(final Object subjectsAlroundList) {
	    	// Holds the list from loadSubjects, or null when the cursor was empty or the query
	    	// failed.
	    	final ArrayList<View> subjectView = (ArrayList<View>) subjectsAlroundList;
	    	super.onPostExecute(subjectView);
	        // The container is checked because onDestroy nulls subjectContainer and this callback
	        // can arrive after that.
	        if (!activity.isFinishing() && subjectView != null && !subjectView.isEmpty() && activity.subjectContainer != null) {
	        	try {
	        		for (final View view : subjectView) {
	        			
	        			activity.subjectContainer.addView(view, params);
	                }
	                activity.subjectContainer.invalidate();
	                // Highlighting comes after adding, because highlightSubject walks the
	                // container's children to grey out all but the chosen one.
	                activity.highlightSubject(activity.selectedSubjectView);
	        	} catch (Exception e) {
	        		
	        	}
	        }
	    }
	    
	    @Override
	    protected final void onPreExecute() {
	        super.onPreExecute();
	    }
	    
	    private ArrayList<View> loadSubjects() {
	    	
	        Cursor cursor = null;
	        try {
	        	final ArrayList<View> viewList = new ArrayList<View>();
	        	cursor = activity.getGuideDao().getSubjectsWithLocation();
	            // A null or empty cursor yields null rather than an empty list; onPostExecute
	            // treats both the same way.
	            if (cursor != null && cursor.getCount() > 0) {
	                final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                int currentSubjectId = 0;
	                while (cursor.moveToNext()) {
	                	// Each row has its own try, so a failing row drops only its button.
	                	try {
	                		currentSubjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
	                        String type = cursor.getString(cursor.getColumnIndex("ZTYPE"));
	                        if (!"free_text".equalsIgnoreCase(type)) {
		                        // -1 is the default read from preferences in checkServices; the
		                        // first usable row then becomes the selection, e.g. rows 7
		                        // (free_text), 12, 15 select 12.
		                        if (activity.selectedSubjectId == -1) {
		                            activity.selectedSubjectId = currentSubjectId;
		                        }
		
		                        String currentSubjectColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
		                        String currentSubjectLabel = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
		
		                        // Inflated against the container without attaching it, so
		                        // onPostExecute can add it later with the shared params.
		                        final TextView iconButton = (TextView) mInflater.inflate(R.layout.guide_browser_around_subject, activity.subjectContainer, false);
		
		                        if (AppUtils.isNullOrEmpty(currentSubjectLabel)) {
		                            currentSubjectLabel = Constants.DEFAULT_SUBJECT_SYMBOL;
		                        }
		                        iconButton.setText(currentSubjectLabel);
		                        // Each listener carries its own subject id, which selectSubject
		                        // receives on click.
		                        iconButton.setOnClickListener(new AugmentedRealityClickListener(activity, currentSubjectId));
		
		                        // Remembers the button for the selected subject so onPostExecute
		                        // can highlight it; stays null if no row matches the selected id.
		                        if (currentSubjectId == activity.selectedSubjectId) {
		                            activity.selectedSubjectView = iconButton;
		                        }
		
		                        // Every button starts grey; its real color is applied only when
		                        // highlightSubject picks it.
		                        iconButton.setBackgroundColor(AppUtils.getColor(activity.getApplicationContext(), R.color.TGUltraLightGreyColor));
		                        final int mainColor = AppUtils.isNullOrEmpty(currentSubjectColor) ? AppUtils.getColor(activity.getApplicationContext(), R.color.TGUltraLightGreyColor)
		                            : AppUtils.parseColor(currentSubjectColor);
		
		                        iconButton.setTextColor(Color.WHITE);
		
		                        // highlightSubject reads this tag back and casts it to Integer, so
		                        // the chosen button must carry it.
		                        iconButton.setTag(R.string.hack_tag_sticky, mainColor);
		                        viewList.add(iconButton);
	                        }
	                	} catch (Exception e) {}
	                	
	                }
	                // May still be empty when every row was free_text or failed.
	                return viewList;
	            }
	            return null;
	        } catch (Exception e) {
	            return null;
	        } finally {
	            // Closed on every path, including the early returns.
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }
	}
