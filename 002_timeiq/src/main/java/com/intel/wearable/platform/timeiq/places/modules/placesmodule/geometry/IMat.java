/*
 * Small dense matrix of doubles with element access, dimensions, product, difference, transpose,
 * and a 2x2 inverse and determinant. It is used for histograms, labels and Gaussian arithmetic.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;

public interface IMat {

    public void getValue(int i, int j);

    public void clusterToGrid(Cluster cluster);

    public void set(int row, int col, double val);

    public double get(int row, int col);

    public int rowLength();

    public int colLength();


    /**
     * Returns this times a. The column count of this must equal the row count of a.
     */
    public IMat times(IMat a); 


    public IMat minus(IMat a);


    public IMat inv();

    public double det();

    public void setZeros();

    public IMat transpose();
    
    /**
     * Returns the backing array.
     */
    public double[][] geyArray();
}
