/*
 * One grid cell: its row, its column and the coordinates binned into it. The constructor always
 * stores the given coordinate, so a cell created with null starts with one null entry.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.ArrayList;
import java.util.List;

public class PointGrid {

    private int row;
    private int col;
    private List<Coord> points;


    public PointGrid(int r, int c, Coord coord){
    	points = new ArrayList<>();
        row = r;
        col = c;
        points.add(coord);
    }


    public List<Coord> getPoints() {
		return points;
	}


	public void addPoints(Coord p) {
		this.points.add(p);
	}
    




}
