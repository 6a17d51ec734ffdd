/*
 * Parses a polygon from a string of "x,y" pairs separated by asterisks and scales each coordinate
 * to screen space through AppContext. It answers hit tests with the even-odd rule. The
 * bounding-box fields are filled during parsing, but contains does not read them.
 */
package com.alleno.touchooplayer.util;

import com.alleno.touchooplayer.util.core.AppContext;

import java.util.ArrayList;

public final class PolygonRegion {

    private ArrayList xs;
    private ArrayList ys;
    int minX;
    int maxX;
    int minY;
    int maxY;

    public PolygonRegion(String points) {
        this.xs = new ArrayList();
        this.ys = new ArrayList();
        this.minY = Integer.MAX_VALUE;
        this.minX = Integer.MAX_VALUE;
        this.maxY = Integer.MIN_VALUE;
        this.maxX = Integer.MIN_VALUE;
        // An input such as "0,0*100,0*100,50" yields three vertices. Each piece must hold two
        // comma-separated numbers, or parsing throws.
        String[] coordinates = points.split("\\*");
        for (String coordinate : coordinates) {
            String[] pair = coordinate.split(",");
            int scaled = AppContext.getInstance().scaleX(Float.parseFloat(pair[0]));
            this.xs.add(scaled);
            this.minX = Math.min(scaled, this.minX);
            this.maxX = Math.max(scaled, this.maxX);
            scaled = AppContext.getInstance().scaleY(Float.parseFloat(pair[1]));
            this.ys.add(scaled);
            this.minY = Math.min(scaled, this.minY);
            this.maxY = Math.max(scaled, this.maxY);
        }
        // close the polygon
        this.xs.add(this.xs.get(0));
        this.ys.add(this.ys.get(0));
    }

    // ray casting: the point is inside when an odd number of edges lies to its right
    public final boolean contains(int x, int y) {
        boolean isInside = false;
        int count = this.xs.size();
        int j = count - 1;
        for (int i = 0; i < count; j = i++) {
            int xi = ((Integer)this.xs.get(i)).intValue();
            int yi = ((Integer)this.ys.get(i)).intValue();
            int xj = ((Integer)this.xs.get(j)).intValue();
            int yj = ((Integer)this.ys.get(j)).intValue();
            // Only edges that straddle the horizontal line at y are counted, which also excludes
            // horizontal edges, so yj - yi below is never zero.
            if ((yi > y) != (yj > y)) {
                // This is the edge's x at height y, truncated by integer division. For an edge
                // from (0,0) to (10,10) at y = 5, the offset is 10 × 5 / 10 = 5, so a point with x
                // < 5 toggles.
                int offset = (xj - xi) * (y - yi) / (yj - yi);
                if (x < xi + offset) {
                    isInside = !isInside;
                }
            }
        }
        return isInside;
    }
}
