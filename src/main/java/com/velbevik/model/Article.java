package com.velbevik.model;

/**
 * A text of the guide (a ZDESCRIPTION row): the HTML of an article or of a point of interest,
 * in one language.
 */
public final class Article
{
    public int articleId;
    public int sourceId;
    public int languageId;
    public int attractionId;
    public String title;
    /** The HTML text. */
    public String textHtml;
    public String summary;
    public String externalLink;
    /** Code of the language of the text. */
    public String language;
    public String source;
}
