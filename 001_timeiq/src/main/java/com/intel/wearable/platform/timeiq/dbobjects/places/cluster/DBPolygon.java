package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a polygon as two lists of Coord: the outline points and a bounding box. Both lists are
 * converted to and from maps, one nested coordinate map per element. The list constructor copies
 * the supplied elements into new lists, while the setters store the caller's list as given.
 * Equality and hashing cover both lists, element by element.
 */
public class DBPolygon implements IMappable {

	private static final String BBOX_FIELD = "bbox";

	private List<Coord> bbox;

	private static final String POINTS_FIELD = "points";

	private List<Coord> points;
	
	public DBPolygon(){
		this.bbox = new ArrayList<>();
		this.points = new ArrayList<>();
	}
	
	/**
	 * Both arguments must be non-null, since addAll reads them. The Coord elements themselves are
	 * shared, not duplicated.
	 */
	public DBPolygon(List<? extends Coord> points, List<? extends Coord> bbox){
		this.points = new ArrayList<>();
		this.points.addAll(points);
		this.bbox = new ArrayList<>();
		this.bbox.addAll(bbox);
	}
	
	public List<Coord> getBbox() {
		return bbox;
	}

	public void setBbox(List<Coord> bbox) {
		this.bbox = bbox;
	}

	public List<Coord> getPoints() {
		return points;
	}

	public void setPoints(List<Coord> points) {
		this.points = points;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A missing key produces an empty list, so a polygon read from a map never has null lists.
		this.bbox = new ArrayList<>();
		if (map.containsKey(BBOX_FIELD)){
			ArrayList bboxList = (ArrayList)map.get(BBOX_FIELD);
			for (int i=0;i<bboxList.size();++i){
				Coord c = new Coord();
				c.initObjectFromMap((Map<String, Object>)bboxList.get(i));
				this.bbox.add(c);
			}
		}
		
		this.points = new ArrayList<>();
		if (map.containsKey(POINTS_FIELD)){
			ArrayList pointsList = (ArrayList)map.get(POINTS_FIELD);
			for (int i=0;i<pointsList.size();++i){
				Coord c = new Coord();
				c.initObjectFromMap((Map<String, Object>)pointsList.get(i));
				this.points.add(c);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> stringObjectMap = new HashMap<>();

		// A null list is left out of the map, and initObjectFromMap turns that missing key into an
		// empty list, so null does not survive a round trip.
		if (this.bbox!=null){
			ArrayList bboxList = new ArrayList();
			for (int i=0;i<this.bbox.size();++i){
				Coord coord = this.bbox.get(i);
				bboxList.add(coord.objectToMap());
			}
			stringObjectMap.put(BBOX_FIELD, bboxList);
		}
		
		if (this.points!=null){
			ArrayList pointsList = new ArrayList();
			for (int i=0;i<this.points.size();++i){
				Coord coord = this.points.get(i);
				pointsList.add(coord.objectToMap());
			}
			stringObjectMap.put(POINTS_FIELD, pointsList);
		}
		
		return stringObjectMap;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bbox == null) ? 0 : bbox.hashCode());
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBPolygon other = (DBPolygon) obj;
		if (bbox == null) {
			if (other.bbox != null)
				return false;
		} else if (!bbox.equals(other.bbox))
			return false;
		// When both lists are non-null, they match only when they have the same size and equal
		// elements in order. A null list matches only another null list.
		if (this.points == null) {
			if (other.points != null)
				return false;
		} else if (other.points!=null){
			if (this.points.size()!=other.points.size() ||
					!this.points.equals(other.points)){
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
