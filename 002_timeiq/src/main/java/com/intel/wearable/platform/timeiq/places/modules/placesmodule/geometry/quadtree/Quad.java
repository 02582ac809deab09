/*
 * A node in a point quadtree over latitude and longitude. A leaf keeps points in its own list
 * until it holds QuadTree.MaxPointsInTile; the next point splits it into four children at its
 * center and moves its points down, after which it holds no points itself. bbl and bbr are the
 * minimum and maximum corners, and the add and search methods check them before descending.
 * Whether quads is null decides whether each method works on the local list or recurses into
 * children.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.BoundingBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represent a single quad tile within a quad search structure.
 */
public class Quad {

	/**
	 * Points of a leaf. split sets this to null once the points move into children, so code must
	 * test quads before touching it.
	 */
	List<Coord> points = new ArrayList<>();
    Set<Double>pointsHash = new HashSet<>();
	/**
	 * Null while this is a leaf. After a split it holds four children in this order:
	 * low-lat/low-lon, low-lat/high-lon, high-lat/low-lon and high-lat/high-lon.
	 */
	List<Quad> quads = null;
	Coord bbl;
	Coord bbr;

    /**
     * Turns false for good once split finds the quad too small; from then on points pile up in
     * this leaf past MaxPointsInTile.
     */
    boolean canSplit = true;

	/**
	 * ctor
	 * @param bb1 bounding box point 1.
	 * @param bb2 bounding box point 2.
	 */
    Quad(Coord bb1, Coord bb2){

		// Corners are normalized to the min and max of each axis, so callers may pass any two
		// opposite corners.
		bbl = new Coord(Math.min(bb1.getLatitude(), bb2.getLatitude()),
				Math.min(bb1.getLongitude(), bb2.getLongitude()));

		bbr = new Coord(Math.max(bb1.getLatitude(), bb2.getLatitude()),
				Math.max(bb1.getLongitude(), bb2.getLongitude()));

		double deltaX = Math.abs(bbl.getLatitude() - bbr.getLatitude());
		double deltaY = Math.abs(bbl.getLongitude() - bbr.getLongitude());

		// when this quad has 2 identical points: bbr & bbl this quad cannot be splitted,
		// therefore we need to make quad big enough to hold points
		if (deltaX < QuadTree.MinTileSize) {
			// A span under MinTileSize is widened by MinTileSize on each side, so two equal
			// corners at (10, 20) become (9.99999, 19.99999) and (10.00001, 20.00001).
			bbl.setLatitude(bbl.getLatitude() - QuadTree.MinTileSize);
			bbr.setLatitude(bbr.getLatitude() + QuadTree.MinTileSize);
		}
		if (deltaY < QuadTree.MinTileSize) {
			bbl.setLongitude(bbl.getLongitude() - QuadTree.MinTileSize);
			bbr.setLongitude(bbr.getLongitude() + QuadTree.MinTileSize);
		}
	}
	
	public void split(){

        if (!canSplit) {
            return;
        }
        // make sure it is not too small if too small and cant split
        double deltaX = Math.abs(bbl.getLatitude() - bbr.getLatitude());
        double deltaY = Math.abs(bbl.getLongitude() - bbr.getLongitude());
        // Each child gets half the span, so requiring at least 2 * MinTileSize keeps children at
        // or above MinTileSize, and their constructors do not widen them.
        if ((deltaX < QuadTree.MinTileSize * 2) || (deltaY < QuadTree.MinTileSize * 2)) {
            canSplit = false;
            return;
        }

		double cx = (bbl.getLatitude() + bbr.getLatitude()) / 2;
		double cy = (bbl.getLongitude() + bbr.getLongitude()) / 2;
			
		Coord center = new Coord(cx, cy);
		Coord bblb = new Coord(bbl.getLatitude(), bbr.getLongitude());
		Coord bbrt = new Coord(bbr.getLatitude(), bbl.getLongitude());
		
		quads = new ArrayList<Quad>();
		 quads.add(  new Quad(bbl, center));
		 quads.add( new Quad(bblb, center));
		 quads.add( new Quad(center, bbrt));
		 quads.add( new Quad(center, bbr));
		
		// Add all points to children
		for(Coord p: points){
			// Each point goes to the first child whose box holds it. Children share the center
			// lines, so child order settles points lying exactly on them, and a point no child
			// holds raises a RuntimeException.
			boolean found = false;
			for (Quad quad : quads ){
				if(quad.isInBoundingBox(p)){
					quad.addPoint(p); 
					found = true;
					break;
				}
			}
			if (!found) throw new RuntimeException("Exit");
		}
		// The leaf list is dropped; from here on, points are reached only through quads.
		points = null;
	}
	
	boolean isInBoundingBox(Coord p){
		return BoundingBox.isInBoundingBox(bbl, bbr, p);
	}

	public boolean addPoint(Coord np) {
		
		// Returns false only when the point lies outside this quad's box; a parent then tries the
		// next sibling.
		if(! isInBoundingBox(np)) {
            return false;
        }

		if(hasChildren()){
			
			for(Quad r: quads){
				if( r.addPoint(np)) {
                    return true;
                }
			}
		} else {
			
			// A full leaf splits and re-adds the point, which then lands in a child. If split
			// instead marks the quad unsplittable, the retry finds no children and canSplit false,
			// so the point is simply appended.
			if( points.size() >= QuadTree.MaxPointsInTile && canSplit){
				split();
				addPoint(np);
			} else  {
				points.add(np);
			}
		}
		return true;

	}

	private boolean hasChildren() {
		
		return quads != null;
	}

	/*
	 * return all Point in radius 
	 */
	public List<Coord> findNearestPoints(Coord p, double distance) {
		
		List<Coord> ret = new ArrayList<Coord>();
		// The same distance is both the half-width of the search square in latitude/longitude
		// units and the limit compared against XY.distanceTo.
		Coord left = new Coord(p.getLatitude() - distance, p.getLongitude() - distance);
    	Coord right = new Coord(p.getLatitude() + distance, p.getLongitude() + distance);
    	
    	findNearestPointsIntenal(p, distance, left, right, ret);

    	 return ret;
	}
	
	/**
	 * Returns the given list, or a new empty list for null.
	 */
	public List<Coord> e(List<Coord> points){
		
		if(points != null ) {
            return points;
        }
		return new ArrayList<Coord>();
	}


	public void findNearestPointsIntenal(Coord np, double distance, Coord left, Coord right, List<Coord> res) {

		// Skips this subtree when its box does not meet the query square.
		if(!overlappingBooundingBoxed(left, right)){
			return;
		}

		// np's own longitude is the projection reference, and every candidate is projected with
		// it, so all distances are measured in one planar frame.
		double minlong = np.getLongitude();
		XY xy = np.project(minlong);

        double calculatedDistance;

		if(quads == null ) {

            for (Coord p : points) {

                XY projected = p.project(minlong);

                calculatedDistance = xy.distanceTo(projected);

                // The test is strictly less than, so a point at exactly that distance is left out.
                if (calculatedDistance < distance) {
                    res.add(p);
                }
            }
        } else {

			for(Quad r: quads){
                if( r.overlappingBooundingBoxed(left, right) ) {
                    r.findNearestPointsIntenal(np, distance, left, right, res);
                }
			}
		}
	}


    /**
     * True only when all four corners of the rectangle spanned by p1 and p2 fall inside this
     * quad's box.
     */
    public boolean isBoundingBoxedContained(Coord p1, Coord p2) {

        List<Coord> corners = rectangle(p1 , p2);

        for(Coord p: corners ){

            if( !isInBoundingBox(p)) {
                return false;
            }
        }
        return true;
    }

    private List<Coord> rectangle(Coord p1, Coord p2) {

        List<Coord> corners = new ArrayList<>();
        Coord c1 = new Coord( Math.min( p1.getLatitude(), p2.getLatitude()) , Math.min(p1.getLongitude(), p2.getLongitude()) );
        Coord c2 = new Coord( Math.min( p1.getLatitude(), p2.getLatitude()) , Math.max(p1.getLongitude(), p2.getLongitude()) );
        Coord c3 = new Coord( Math.max( p1.getLatitude(), p2.getLatitude()) , Math.min(p1.getLongitude(), p2.getLongitude()) );
        Coord c4 = new Coord( Math.max( p1.getLatitude(), p2.getLatitude()) , Math.max(p1.getLongitude(), p2.getLongitude()) );

        corners.add(c1);
        corners.add(c2);
        corners.add(c3);
        corners.add(c4);

        return corners;
    }

    void getPoints(List<Coord> collectedPoints ) {
		
		if(quads == null ){
			// Leaves add their points and internal quads recurse in child order, so points are
			// collected depth-first.
			collectedPoints.addAll( points );
		} else {
			for(Quad q : quads){
				q.getPoints(collectedPoints);
			}
		}
	}

	boolean isEmpty(){
		// A quad that has split never counts as empty, even if its children hold nothing.
		return quads == null && points.isEmpty() ;
	}

	private boolean overlappingBooundingBoxed(Coord left, Coord right) {

		// The comparisons are strict, so boxes that only touch along an edge do not overlap; left
		// must be the minimum corner and right the maximum.
		boolean isIn = left.getLongitude() < bbr.getLongitude() && right.getLongitude() > bbl.getLongitude() &&
                left.getLatitude() < bbr.getLatitude() && right.getLatitude() > bbl.getLatitude();

		return isIn;
	}

	public List<Coord> getBoundingBox() {

		List<Coord> bbox = new ArrayList<Coord>();
		// Returns the quad's own corner objects, so changing them moves this quad's box.
		bbox.add(bbl);
		bbox.add(bbr);

		return bbox;
	}

	public String toString(){

		return "bbox: [ " + bbl + "],[" + bbr + "]";
	}

	public void print(){

		if(! hasChildren() ) {
            int count = 0;
            for (Coord p : points) {
                System.out.println(p.toString() + "\n");

                // count is tested after each print and before it is incremented, so at most 22
                // points print; the leaf's total size is printed after them.
                if (count++ > 20) {
                    break;
                }
            }
            System.out.println(points.size());
        } else {

            for (Quad q : quads) {
                q.print();

            }
        }
	}

    public Quad findPoint(Coord point) {

        if (hasChildren()) {

            for (Quad q : quads) {

               Quad containingQaud = q.findPoint(point);

                if (containingQaud != null) {

                    return containingQaud;
                }
            }
        }
        else {
          for (Coord p : points) {
              // Matches by reference, not equals, so only the same Coord object is found;
              // QuadTree.updatePoint relies on this to locate a point changed in place.
              if (p == point) {
                  return this;
              }
          }
        }

        return null;
    }

    public void removePoint(Coord point) {
        // List.remove matches with equals; it is called on the leaf that findPoint returned.
        this.points.remove(point);
    }
}
