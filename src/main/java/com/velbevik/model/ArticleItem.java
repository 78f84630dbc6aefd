package com.velbevik.model;

/**
 * A row of an article list or of a menu: id, title, icon symbol and colour.
 */
public class ArticleItem
{
    public int id;
    public String title;
    /** Icon glyph of the row. */
    public String symbol;
    public int color;
    /** Category of the article, when known (6 about, 22 help, 1 general information). */
    public int type;
    /** The HTML text of the article, once loaded. */
    public String fileName;
    /** Whether the row's children are shown. */
    public boolean expanded;

    public ArticleItem()
    {
    }

    public ArticleItem(int id, String title, String symbol)
    {
        this.id = id;
        this.title = title;
        this.symbol = symbol;
    }
}
