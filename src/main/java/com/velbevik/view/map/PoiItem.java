/*
 * Plain data record for one point of interest, holding its coordinates, list position, trip and
 * day-period ids, range flag and display color and symbol.
 */
package com.velbevik.view.map;

class PoiItem
{
    public int annotationId;
    public int dayPeriod;
    public boolean inRange;
    public double latitude;
    public double longitude;
    public int position;
    protected int color;
    protected String symbol;
    public int tripId;
    
    @Override
    public String toString() {
        // Debug text showing only the position, annotation id and day period.
        return "position: " + this.position + " id " + this.annotationId + " dayPeriod : " + this.dayPeriod;
    }
}
