/*
 * Wraps a root Quad and manages it as a whole. buildTree sizes or resizes the root to fit incoming
 * points before inserting them, addPoint and updatePoint insert or move single points, and
 * findNearestPoints runs a fixed-size box search with a distance filter. Only the two-corner
 * constructor and buildTree create a root; the no-argument constructor leaves root null.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.ArrayList;
import java.util.List;

public class QuadTree {

    /**
     * Half-width of the square that findNearestPoints searches, whatever distance is passed.
     */
    private final double additionalDistance = 0.0002; // ~ 22 Meter
    /**
     * Static and not final, so changing it alters the split threshold of every tree.
     */
    public static int MaxPointsInTile = 20;
    public static final double MinTileSize = 0.00001; // ~ 1.11 Meter

	Quad root;

	public QuadTree() {
	}

	public QuadTree(Coord c1, Coord c2) {
		
		root = new Quad(c1, c2);
	}

	public void buildTree(List<? extends Coord> points) {

		List<Coord> treeData = new ArrayList<>();
        List<Coord> bbox = boundingBox(points);
        if (bbox == null) {
            return;
        }

        // Three cases. An empty tree gets a root sized to the new points. A root whose box cannot
        // hold them is rebuilt from its old points plus the new ones, so a root over (0,0)-(1,1)
        // receiving (2,2) gets a box reaching (2,2) and all points are reinserted. Otherwise the
        // new points go straight into the existing root.
        if (isEmpty()) { // create new tree
            treeData.addAll(points);
            resetTree(bbox);

        } else if(!root.isBoundingBoxedContained(bbox.get(0), bbox.get(1))) { // add more points

            root.getPoints(treeData);
            treeData.addAll(points);
            bbox = boundingBox(treeData);
            resetTree(bbox);
        } else {
            treeData.addAll(points);
        }

        for (Coord p : treeData) {
            root.addPoint(p);
        }

    }

	public void getAllPoints(List<Coord> points) {
		
		root.getPoints(points);
	
	}
	public void addPoint( Coord p ){

		// Quad.addPoint returns false for a point outside the root box; that value is discarded
		// here, so such a point is not stored.
		root.addPoint(p);
	}

	public List<Coord> findNearestPoints(Coord p, double distance) {
		
		List<Coord> ret = new ArrayList<Coord>();
		
		if(root == null) {
            return ret;
        }

		// The box spans ±additionalDistance around p, so distance only filters points inside it
		// and cannot reach past 0.0002 in either coordinate.
		Coord left = new Coord(p.getLatitude() - additionalDistance, p.getLongitude() - additionalDistance);
    	Coord right = new Coord(p.getLatitude() + additionalDistance, p.getLongitude() + additionalDistance);

		root.findNearestPointsIntenal(p, distance, left, right, ret );
		
		return ret;
	}

	public static List<Coord> boundingBox(List<? extends Coord> points) {

		// An empty list returns null, which buildTree treats as nothing to do.
		if (points.isEmpty()) {
            return null;
        }
		// compute left bottom and right up coords of bounding box
		Coord left = new Coord(points.get(0).getLatitude(), points.get(0).getLongitude());
		// Fresh Coords seeded from the first point, so widening them leaves the caller's points
		// unchanged; the result is the min corner then the max corner.
		Coord right = new Coord(points.get(0).getLatitude(), points.get(0).getLongitude());
		
		for (Coord p : points) {

			if (p.getLatitude() < left.getLatitude()) {
                left.setLatitude(p.getLatitude());
            }
			
			if (p.getLongitude() < left.getLongitude()) {
				left.setLongitude(p.getLongitude());
			}

			if (p.getLatitude() > right.getLatitude()) {
				right.setLatitude(p.getLatitude());
			}

			if (p.getLongitude() > right.getLongitude()) {
			    right.setLongitude(p.getLongitude());
            }
		}

		List<Coord> bb = new ArrayList<Coord>();
		bb.add(left);
		bb.add(right);

		return bb;
	}

    /**
     * @return  true if the tree has no root or the root holds no points, otherwise false
     */
	private boolean isEmpty() {

		return root == null || root.isEmpty();
	}

	private void resetTree(List<Coord> bbox) {
		
		// Replaces the root outright; callers must reinsert any points they want to keep.
		root = new Quad(bbox.get(0), bbox.get(1));
		
	}

	public List<Coord> getBoundingBox() {

		if (root == null) {
            return null;
        }
		return root.getBoundingBox();
	}

	public void print(){

		root.print();
	}

	public void updatePoint(Coord point) {

        // Finds the leaf holding this exact object. If the object's coordinates were changed and
        // it now lies outside that leaf's box, it is removed there and reinserted from the root; a
        // point that is not found, or is still inside its leaf, stays where it is.
        Quad quad = root.findPoint(point);

        if (quad != null) {
            if (!quad.isInBoundingBox(point)) {

                // remove from quad
                quad.removePoint(point);

                // add the updated point
                root.addPoint(point);
            }
        }
    }
}
