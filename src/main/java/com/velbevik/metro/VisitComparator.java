/*
 * Orders PointOfInterest2 objects by score and rank and returns the value of a ComparisonResult
 * constant. A null sorts against a non-null by fixed results. If one object leads on both score
 * and rank, it wins. If score and rank point different ways and the score gap is under 2, sortMode
 * picks a rule that weighs the score gap against the rank gap. In the top and popular modes,
 * pageHeight scales that rank gap.
 */
package com.velbevik.metro;

import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.ComparisonResult;

import java.util.Comparator;

final class VisitComparator implements Comparator{

	/**
	 * The owning planner.
	 */
	final ItineraryPlanner	planner;

	// Constructor reachable from the planner; the last argument is ignored.
	VisitComparator(ItineraryPlanner poiScope, String sortMode, int pageHeight, byte unused) {
		this(poiScope, sortMode, pageHeight);
	}

	VisitComparator(ItineraryPlanner poiScope, String sortMode, int pageHeight) {
		this.planner = poiScope;
		this.sortMode = sortMode;
		this.pageHeight = pageHeight;
	}

	/**
	 * Matched case-insensitively against "top", "popular" and "alternative". Any other non-null
	 * value gives a fixed result, and null skips the mode rules entirely.
	 */
	private String sortMode;

	/**
	 * Scales the rank-gap thresholds in top mode and divides the rank gap in popular mode.
	 */
	private int pageHeight;

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		int result=ComparisonResult.NSOrderedSame.value;
		// Arguments that are not PointOfInterest2 throw ClassCastException here.
		PointOfInterest2 poi1 = (PointOfInterest2)o1;
		PointOfInterest2 poi2 = (PointOfInterest2)o2;
		if (poi1 == null && poi2 == null) {
			result = ComparisonResult.NSOrderedSame.value;
		}
		else if(poi2==null && poi1!=null){
			result = ComparisonResult.NSOrderedDescending.value;
		}
		else if(poi1==null && poi2!=null){
			result = ComparisonResult.NSOrderedAscending.value;
		}else{
			//else compare scores
			int rank1 = poi1.rank;
			double score1 = poi1.score;

			int rank2 = poi2.rank;
			double score2 = poi2.score;
			if( score1 == score2 && rank1 == rank2){
				result = ComparisonResult.NSOrderedSame.value;
			}
			else if(score1 >= score2 && rank1 >= rank2 ) {
				result = ComparisonResult.NSOrderedAscending.value;
			}
			else if(score2 >= score1 && rank2>= rank1 ) {
				result = ComparisonResult.NSOrderedDescending.value;
			}
			else if(score2 >= score1 + 2 ) {
				result = ComparisonResult.NSOrderedDescending.value;
			}
			else if(score1 >= score2 + 2 ) {
				result = ComparisonResult.NSOrderedAscending.value;
			}
			else if(sortMode!=null && score1>score2 && rank1 < rank2  ) {
				if(sortMode.equalsIgnoreCase("top")) {
					if(score1-score2 < 1){
						// Thresholds grow with the score gap, for example 0.35, 0.4 and 0.45 times
						// pageHeight. With pageHeight 100, scores 5.5 and 5.0 and ranks 10 and 40,
						// the rank gap of 30 is below 35, so the result is Ascending.
						if((rank2-rank1) < pageHeight*(0.35*1)){
							result = ComparisonResult.NSOrderedAscending.value;
						}else{
							result = ComparisonResult.NSOrderedDescending.value;
						}
					}else if(score1-score2 < 2){
						if((rank2-rank1) < pageHeight*(0.2*2)){
							result = ComparisonResult.NSOrderedAscending.value;
						}else{
							result = ComparisonResult.NSOrderedDescending.value;
						}
					}else if(score1-score2 < 3){
						if((rank2-rank1) < pageHeight*(0.15*3)){
							result = ComparisonResult.NSOrderedAscending.value;
						}else{
							result = ComparisonResult.NSOrderedDescending.value;
						}
					}else if(score1-score2 < 4){
						if((rank2-rank1) < pageHeight*(0.125*4)){
							result = ComparisonResult.NSOrderedAscending.value;
						}else{
							result = ComparisonResult.NSOrderedDescending.value;
						}
					}else {
						if((rank2-rank1) < pageHeight*0.55){
							result = ComparisonResult.NSOrderedAscending.value;
						}else{
							result = ComparisonResult.NSOrderedDescending.value;
						}
					}
				} else if(sortMode.equalsIgnoreCase("popular")) {

					// The rank gap divided by pageHeight is int division, so a gap of 30 with
					// pageHeight 20 gives 1, and a score gap of 1.5 then gives Ascending. A
					// pageHeight of 0 throws ArithmeticException.
					if(score1-score2 > (rank2-rank1) / pageHeight) {
						result = ComparisonResult.NSOrderedAscending.value;
					}else{
						result = ComparisonResult.NSOrderedDescending.value;
					}

				} else if(sortMode.equalsIgnoreCase("alternative")) {

					// Either a score lead over 1 or a rank gap under 10 keeps o1 ahead.
					if(score1-score2 > 1 || (rank2-rank1) < 10) {
						result = ComparisonResult.NSOrderedAscending.value;
					}else {
						result = ComparisonResult.NSOrderedDescending.value;
					}
				}else{
					result = ComparisonResult.NSOrderedAscending.value;
				}
			}
			else if(sortMode!=null && score2>score1 && rank1 > rank2 ) {
				if(sortMode.equalsIgnoreCase("top")) {
					if(score2-score1 < 1){
						if((rank1-rank2) < pageHeight*(0.35*1)){
							result = ComparisonResult.NSOrderedDescending.value;
						}else{
							result = ComparisonResult.NSOrderedAscending.value;
						}
					}else if(score2-score1 < 2){
						if((rank1-rank2) < pageHeight*(0.2*2)){
							result = ComparisonResult.NSOrderedDescending.value;
						}else{
							result = ComparisonResult.NSOrderedAscending.value;
						}
					}else if(score2-score1 < 3){
						if((rank1-rank2) < pageHeight*(0.15*3)){
							result = ComparisonResult.NSOrderedDescending.value;
						}else{
							result = ComparisonResult.NSOrderedAscending.value;
						}
					}else if(score2-score1 < 4){
						if((rank1-rank2) < pageHeight*(0.125*4)){
							result = ComparisonResult.NSOrderedDescending.value;
						}else{
							result = ComparisonResult.NSOrderedAscending.value;
						}
					}else {
						if((rank1-rank2) < pageHeight*0.55){
							result = ComparisonResult.NSOrderedDescending.value;
						}else{
							result = ComparisonResult.NSOrderedAscending.value;
						}
					}
				} else if(sortMode.equalsIgnoreCase("popular")) {

					if(score2-score1 > (rank1-rank2) / pageHeight) {
						result = ComparisonResult.NSOrderedDescending.value;
					}else{
						result = ComparisonResult.NSOrderedAscending.value;
					}

				}else if(sortMode.equalsIgnoreCase("alternative")) {

					if(score2-score1 > 1 || (rank1-rank2) < 10) {
						result = ComparisonResult.NSOrderedDescending.value;
					}else {
						result = ComparisonResult.NSOrderedAscending.value;
					}
				}else{
					// With an unrecognized mode, the higher score wins, matching the Ascending
					// fallback above.
					result = ComparisonResult.NSOrderedDescending.value;
				}
			}
			else {
				// Reached when sortMode is null and score and rank disagree, so only the score
				// decides.
				result = score1 > score2 ? ComparisonResult.NSOrderedAscending.value : ComparisonResult.NSOrderedDescending.value;
			}
		}
		return result;
	}
}
