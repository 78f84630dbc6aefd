/*
 * Orders GuideInfo entries for a list, first by state flags and then by title, with accents
 * ignored.
 */
package com.velbevik.view.comparator;

import com.velbevik.model.GuideInfo;

import java.text.Normalizer;
import java.util.Comparator;

public final class NameComparator implements Comparator {

	/*
	 * Selected on top, then available, then pending, then not available;
	 * ties are ordered by the accent-stripped localized title.
	 */

	@Override
	public final int compare(Object lhsO, Object rhsO) {

		GuideInfo lhs = (GuideInfo) lhsO;
		GuideInfo rhs = (GuideInfo) rhsO;

		// The selected check comes first, so a selected left entry sorts first whatever the right
		// entry's flags are.
		if (lhs.selected) {
			return -1;
		}
		if (rhs.selected) {
			return 1;
		}

		// A pending entry sorts after an available one but before an unavailable one; for example,
		// pending left against available right returns 1.
		if (lhs.pending && !rhs.pending) {
			if (rhs.available) {
				return 1;
			}
			return -1;
		}
		if (rhs.pending && !lhs.pending) {
			if (lhs.available) {
				return -1;
			}
			return 1;
		}
		if (lhs.available && !rhs.available) {
			return -1;
		}
		if (rhs.available && !lhs.available) {
			return 1;
		}

		// An entry without a title sorts before one that has a title, and two untitled entries
		// compare as equal.
		if (rhs.localizedTitle == null && lhs.localizedTitle == null) {
			return 0;
		}else if(rhs.localizedTitle == null && lhs.localizedTitle != null){
            return 1;
        }else if(lhs.localizedTitle == null && rhs.localizedTitle != null){
            return -1;
        }
		// both titles are set
		String rhsString = Normalizer.normalize(
				rhs.localizedTitle, Normalizer.Form.NFD).replaceAll(
				"[^\\p{ASCII}]", "");
		// NFD splits accented letters into a base letter plus combining marks, and the marks are
		// dropped as non-ASCII, so "Álava" compares as "Alava"; the final comparison is
		// case-sensitive.
		return Normalizer.normalize(
				lhs.localizedTitle, Normalizer.Form.NFD).replaceAll(
				"[^\\p{ASCII}]", "").compareTo(rhsString);
	}

}
