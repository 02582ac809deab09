/*
 * Holds one fitted Gaussian mixture (component means, covariances, weights and its correlation
 * score rho) together with a Cluster rebuilt from the points that the mixture kept.
 * updateModelParams stores the parameters after dropping zero-weight components. updateModel
 * separately builds the Cluster and its stats. The two calls touch separate fields, so either can
 * run without the other. equals and hashCode depend only on the means and the weights.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.IMat;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;

import java.util.List;

public class GaussianMixtureModel {
    //Private members:
    private List<Coord> Mu;
    private double rho =-1d;
    private transient List<IMat> covMat;
    private List<Double> weights;



	private Cluster cluster;
    //Public methods:
    public void updateModelParams(List<Coord> mu, double rho, List<IMat> covMat, List<Double> weights) {
        // The three lists are parallel, so index k is removed from each of them to keep them
        // aligned. The removal happens in place on the caller's lists. k-- revisits the index that
        // now holds the next entry: weights [0.5, 0, 0] lose index 1, k returns to 1, the new zero
        // there is removed too, and [0.5] remains.
        for (int k = 0; k < weights.size(); k++) {
            if (weights.get(k) == 0.d) {
                weights.remove(k);
                covMat.remove(k);
                mu.remove(k);
                k--;
            }
        }
        this.covMat = covMat;
        this.weights = weights;
        this.Mu = mu;
        this.rho = rho;
    }

    /**
     * Builds a fresh Cluster under the source cluster's place id. The envelope must be calculated
     * before calcDimensions reads it below. Point count comes from the new points, while unique
     * days, accuracy and speed are copied from the source cluster.
     */
    public void updateModel(Cluster c, List<Coord> points) {
    	if (points.size() == 0) {
    		throw new IllegalStateException("GMM Algo. ERROR: empty cluster created");
    	}

    		
    	cluster = new Cluster(c.getPlaceId(), points);
		cluster.calcCenter();
        cluster.calcEnvelope();
        cluster.calcRadius();
        // Enum valueOf throws unless the description exactly names a SemanticTag constant.
        cluster.setSemanticTag(SemanticTag.valueOf(c.getPlaceDescription()));
       
        
		double dim[] = new double[2];
		dim = calcDimensions(cluster.getEnvelope());  
		cluster.getStats().setMaxDimension(dim[1]);
		cluster.getStats().setMinDimension(dim[0]);
		
		cluster.getStats().setNumPoints(points.size());
		cluster.getStats().setUniqueDays(c.getStats().getUniqueDays());
		cluster.getStats().setAvgAccuracy(c.getStats().getAvgAccuracy());
		cluster.getStats().setAvgSpeed(c.getStats().getAvgSpeed());

    }

    /**
     * Compares every pair of envelope points, returning the smallest distance in [0] and the
     * largest in [1]. With fewer than two points no pair exists, so the result stays
     * [Integer.MAX_VALUE, 0]. Pair distances 10, 20 and 25 give [10, 25].
     */
    private double[] calcDimensions(Polygon polygon) {
    	
    	double [] dim = new double[2];
		dim [1] = 0;
		dim [0] = Integer.MAX_VALUE;
		List<? extends Coord> envelope = polygon.getPoints();
		int numEnvelopePoints = envelope.size();
		for (int i=0; i < numEnvelopePoints; i++){
			for (int j=i+1; j<numEnvelopePoints; j++){
				Coord p1 = envelope.get(i);
				Coord p2 = envelope.get(j);
				double dist;
				dist = GeoUtil.calculateDistance(p1,p2);
				if (dist > dim[1]) {
					dim[1] = dist;
				}
				if (dist < dim[0]) {
					dim[0] = dist;
				}
			}
		}
		return dim;
	}
    
    /**
     * Covariances, rho and the cluster are ignored, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GaussianMixtureModel that = (GaussianMixtureModel) o;

        if (Mu != null ? !Mu.equals(that.Mu) : that.Mu != null) return false;
        return getWeights() != null ? getWeights().equals(that.getWeights()) : that.getWeights() == null;

    }

    @Override
    public int hashCode() {
        int result = Mu != null ? Mu.hashCode() : 0;
        result = 31 * result + (getWeights() != null ? getWeights().hashCode() : 0);
        return result;
    }

    //Getters:
    public List<IMat> getCov() {
        return this.covMat;
    }

    public List<Coord> getMus() {
        return Mu;
    }

    public double getRho() {
        return rho;
    }

    public List<Double> getWeights() {
        return weights;
    }
    
    public Cluster getCluster() {
    	return cluster;
    }
}
