/*
 * Stores all cells of a hight by width grid as a flat row-major list of PointGrid objects. The
 * cell at (row, col) is at index row*width + col, so callers must pass the same width that was
 * used at construction.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.ArrayList;
import java.util.List;

public class PointGridList {

    private List<PointGrid> pgList;
    /**
     * Counts the non-null points added through addPoint.
     */
    private int pgConunt = 0; 

    public PointGridList(int hight, int width){

        pgList = new ArrayList<>(); 

        // Each cell starts with a single null entry, which callers account for when checking
        // whether a cell holds points.
        for (int r=0;r<hight;r++){
            for (int c=0;c<width;c++){
                PointGrid pg = new PointGrid(r, c, null);
                pgList.add(pg);

            }
        }

    }


    public List<Coord> getPointsList(int row, int col, int width){

        int idx = row*width + col;
        PointGrid pg = pgList.get(idx);
        return pg.getPoints();
    }


    /**
     * The new point is added to the cell's existing list, after its null placeholder. A null p is
     * stored but not counted.
     */
    public void addPoint(int row, int col, int width, Coord p){

        int idx = row*width + col;
        PointGrid pg = pgList.get(idx);
        pg.addPoints(p);
        pgList.set(idx, pg);

        if (p != null){
            pgConunt++;
        }

    }




}
