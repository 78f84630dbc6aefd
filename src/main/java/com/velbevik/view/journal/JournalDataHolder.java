package com.velbevik.view.journal;

/**
 * This data holder is responsible of holding data about a journal page
 */
public final class JournalDataHolder {
	/**
	 * Journal text
	 */
	public String label;
	/**
	 * Position index of the journal item
	 */
	public int positionIndex;
	/**
	 * number of journal pages
	 */
	public int pageCount;

}
