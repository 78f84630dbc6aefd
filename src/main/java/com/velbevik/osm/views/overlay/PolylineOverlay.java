/*
 * Draws a line through a copied list of map points, colouring it run by run according to point
 * type. Lines through consecutive GeoTile points are black and lines through other points are
 * blue, all 7 pixels wide with round caps at alpha 120. draw walks the list; appendMarkedPoints
 * and appendPlainPoints extend the shared segment path over one run and leave the paint colour for
 * it. flushSegment draws the path up to a boundary point and restarts the path there. The helpers
 * read the list without locking and rely on draw holding its lock.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.velbevik.model.GeoTile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PolylineOverlay {
    /**
     * Rebuilt on every draw as one unbroken path through all points, but draw itself never paints
     * it.
     */
    final Path outlinePath;
    final Path segmentPath;
    protected final Paint paint;
    /**
     * A synchronized copy of the caller's collection, so later changes to that collection do not
     * show here. A null collection gives an empty list.
     */
    protected final List<org.mapsforge.a.a.a_2> points;


    public PolylineOverlay(Collection<org.mapsforge.a.a.a_2> pointsToBind) {
        super();
        this.outlinePath = new Path();
        this.segmentPath = new Path();
        this.paint = new Paint();
        this.paint.setStrokeWidth(7f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        // This alpha is replaced whenever setColor runs, because a colour int carries its own
        // alpha. That is why setAlpha(120) comes before each drawPath below.
        this.paint.setAlpha(110);
        if (pointsToBind == null) {
            this.points = Collections.synchronizedList(new ArrayList<org.mapsforge.a.a.a_2>());
        } else {
            this.points = Collections.synchronizedList(new ArrayList<org.mapsforge.a.a.a_2>(pointsToBind));
        }
    }

    protected void draw(Canvas canvas, byte z, org.mapsforge.a.a.c canvasTopLeft) {
        int pCount;
        double pointLatitude;
        float pointLeft;
        float pointTop;

        synchronized (this.points) {
            pCount = this.points.size();

            // With fewer than two points nothing is drawn and outlinePath is left as it was.
            if (pCount >= 2) {
                org.mapsforge.a.a.a_2 point;
                this.segmentPath.rewind();

                if (this.points.size() > 0) {
                    pCount = this.points.size();

                    int i = 0;
                    do {
                        point = this.points.get(i);
                        this.segmentPath.reset();

                        // From the second pass on, i is the first point of a new run. This branch
                        // draws a blue join from the previous run's last point to point i, and the
                        // path then continues from i.
                        if (i > 0 && i < pCount) {
                            // connect with the previous point
                            pointLatitude = this.points.get(i - 1).getLatitude();
                            pointLeft = (float) (org.mapsforge.a.b.c.g(
                                    // previous point
                                    this.points.get(i - 1).getLongitude(),
                                    z) - canvasTopLeft.a);
                            pointTop = (float) (org.mapsforge.a.b.c.a(pointLatitude, z)
                                    - canvasTopLeft.b);
                            this.segmentPath.moveTo(pointLeft, pointTop);

                            pointLatitude = point.getLatitude();
                            pointLeft = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), z)
                                    - canvasTopLeft.a);
                            pointTop = (float) (org.mapsforge.a.b.c.a(pointLatitude, z)
                                    - canvasTopLeft.b);
                            this.segmentPath.lineTo(pointLeft, pointTop);

                            // blue connecting segment
                            this.paint.setColor(-16776961);
                            this.paint.setAlpha(120);
                            canvas.drawPath(this.segmentPath, this.paint);
                        } else {
                            pointLatitude = point.getLatitude();
                            pointLeft = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), z)
                                    - canvasTopLeft.a);
                            pointTop = (float) (org.mapsforge.a.b.c.a(pointLatitude, z)
                                    - canvasTopLeft.b);
                            this.segmentPath.moveTo(pointLeft, pointTop);
                        }

                        // Each branch consumes up to two runs starting at i. It leaves startPoint
                        // at the first index not yet drawn, which the next pass joins to its
                        // predecessor.
                        int startPoint = i + 1;
                        if (point instanceof GeoTile) {
                            /* segment starts at a GeoTile: append the following GeoTile points,
                             *   then the plain points after them */
                            int stopPoint = this.appendMarkedPoints(pCount, startPoint, this.segmentPath, z, canvasTopLeft);

                            if (stopPoint < pCount) {
                                // The point at stopPoint is the first plain point after the
                                // GeoTile run, so the line to it is drawn in black before the path
                                // restarts there.
                                int _stopPoint = this.flushSegment(canvas, stopPoint, this.segmentPath, z, canvasTopLeft);

                                startPoint = this.appendPlainPoints(pCount, _stopPoint, this.segmentPath, z, canvasTopLeft);
                            } else
                                startPoint = stopPoint;
                            // The colour here is blue if appendPlainPoints ran and black
                            // otherwise.
                            this.paint.setAlpha(120);
                            canvas.drawPath(this.segmentPath, this.paint);
                        } else {
                            /* segment starts at a plain point: append plain points, then GeoTile points */
                            int stopPoint = this.appendPlainPoints(pCount, startPoint, this.segmentPath, z, canvasTopLeft);

                            // When a plain run reaches a GeoTile point, flushSegment draws the
                            // plain run in blue, including the line into that point.
                            // appendMarkedPoints then continues from that point in black.
                            if (stopPoint >= pCount) {
                                startPoint = stopPoint;
                            } else {
                                // draw the plain run, then continue with the GeoTile points
                                startPoint = this.appendMarkedPoints(pCount, this.flushSegment(canvas, stopPoint, this.segmentPath, z, canvasTopLeft), this.segmentPath, z, canvasTopLeft);
                            }
                            this.paint.setAlpha(120);
                            canvas.drawPath(this.segmentPath, this.paint);
                        }

                        // Example for P0,P1,G2,G3,P4 where G marks a GeoTile: pass i=0 draws
                        // P0-P1-G2 in blue and G2-G3 in black, then sets i=4. Pass i=4 draws the
                        // join G3-P4 in blue and stops at 5.
                        i = startPoint;
                    } while (i < pCount);
                }

                this.outlinePath.rewind();
                // pCount still equals the list size here, because the lock has been held since it
                // was read.
                for (int j = 0; j < pCount; j++) {
                    point = this.points.get(j);
                    pointLatitude = point.getLatitude();
                    pointLeft = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), z) - canvasTopLeft.a);
                    pointTop = (float) (org.mapsforge.a.b.c.a(pointLatitude, z) - canvasTopLeft.b);
                    if (j == 0) {
                        this.outlinePath.moveTo(pointLeft, pointTop);
                    } else {
                        this.outlinePath.lineTo(pointLeft, pointTop);
                    }
                }
            }
        }
    }

    /**
     * Adds line-tos for consecutive GeoTile points from startIndex and returns the index of the
     * first other point, or pointsCount. The paint turns opaque black even when nothing was
     * appended.
     */
    private int appendMarkedPoints(final int pointsCount, int startIndex, final Path path, final byte zoomLevel, final org.mapsforge.a.a.c topLeft) {

        int next;
        double latitude;
        float x;
        float y;
        org.mapsforge.a.a.a_2 point;
        int i = startIndex;
        while (i < pointsCount) {
            point = this.points.get(i);
            if (!(point instanceof GeoTile)) {
                break;
            }

            latitude = point.getLatitude();
            x = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), zoomLevel)
                    - topLeft.a);
            y = (float) (org.mapsforge.a.b.c.a(latitude, zoomLevel)
                    - topLeft.b);
            path.lineTo(x, y);
            next = i + 1;
            i = next;
        }

        this.paint.setColor(-16777216);

        return i;
    }

    /**
     * Extends the path to the point at index and draws it with the current colour at alpha 120. It
     * then restarts the path at that point and returns index+1, so index must lie below the list
     * size.
     */
    private int flushSegment(final Canvas canvas, final int index, final Path path, final byte zoomLevel, final org.mapsforge.a.a.c topLeft) {

        double latitude = this.points.get(index).getLatitude();
        float x = (float) (org.mapsforge.a.b.c.g(
                this.points.get(index).getLongitude(), zoomLevel)
                - topLeft.a);
        float y = (float) (org.mapsforge.a.b.c.a(latitude, zoomLevel)
                - topLeft.b);
        path.lineTo(x, y);
        this.paint.setAlpha(120);
        canvas.drawPath(path, this.paint);
        path.reset();
        path.moveTo(x, y);
        int i = index + 1;
        return i;
    }

    /**
     * Mirror of appendMarkedPoints for non-GeoTile points; it leaves the paint opaque blue.
     */
    private int appendPlainPoints(final int pointsCount, final int startIndex, final Path path, final byte zoomLevel, final org.mapsforge.a.a.c topLeft) {
        float x;
        float y;
        org.mapsforge.a.a.a_2 point;
        int next;
        int i = startIndex;
        while (i < pointsCount) {
            point = this.points.get(i);
            if (point instanceof GeoTile) {
                break;
            }

            x = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), zoomLevel)
                    - topLeft.a);
            y = (float) (org.mapsforge.a.b.c.a(point.getLatitude(), zoomLevel)
                    - topLeft.b);
            path.lineTo(x, y);
            next = i + 1;
            i = next;
        }

        this.paint.setColor(-16776961);

        return i;
    }
}
