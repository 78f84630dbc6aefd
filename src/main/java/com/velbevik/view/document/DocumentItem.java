package com.velbevik.view.document;

/**
 * A document of the voyage: where it is downloaded from, the local file it is saved in and how it is
 * shown.
 */
public final class DocumentItem {
	/** Kind of document: 1 picture, 3 PDF, 2 and 4 text, else not shown in the app */
	public int type;
	public String title;
	/** Address the document is downloaded from */
	public String url;
	/** Directory of the local file */
	public String basePath;
	/** Name of the local file */
	public String fileName;
}
