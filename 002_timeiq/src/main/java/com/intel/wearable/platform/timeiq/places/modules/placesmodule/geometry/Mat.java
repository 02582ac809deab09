/*
 * A row-major double[height][width] implementation of IMat. Arithmetic methods return new Mat
 * objects and leave the operands unchanged, while set and setZeros modify this matrix in place.
 * clusterToGrid bins cluster points with the same DELTA_THETA cell rule that Grid uses.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;

import java.util.List;

public class Mat implements IMat{

    private double[][] mat;
    private int height;
    private int width;


    private static final double EARTH_RADIUS = 6378100.0;
    private static final double REZOLUTION = 50; // cell size in meters
    // grid cell size: REZOLUTION / EARTH_RADIUS
    private static double DELTA_THETA = 7.839325190887568e-06;
    public Mat(int h, int w){
        this.height = h;
        this.width = w;

        mat = new double[h][w];
    }


    public void setZeros(){
        for (int row= 0 ; row<height; row++){
            for (int col= 0 ; col<width; col++){
                mat[row][col] = 0;
            }
        }
    }
    /**
     * The array itself is returned, so writes to it change this matrix.
     */
    public double[][] geyArray(){
        return mat;
    }
    @Override
    public void getValue(int i, int j) {

    }

    @Override
    public void clusterToGrid(Cluster cluster) {

        List<Coord> bbox = cluster.getEnvelope().getBbox(); 
        Coord p1 = bbox.get(0);
        Coord p2 = bbox.get(1);

        double minY = Math.min(p1.getLatitude(), p2.getLatitude());
        double maxY = Math.max(p1.getLatitude(), p2.getLatitude());
        double minX = Math.min(p1.getLongitude(), p2.getLongitude());
        double maxX = Math.max(p1.getLongitude(), p2.getLongitude());

        List<Coord> clusterPoints = cluster.getPoints();
        for (Coord q : clusterPoints){
            double yCoord = q.getLatitude(); 
            double xCoord = q.getLongitude(); 
            int col = (int) Math.floor(Math.abs(xCoord - minX)/DELTA_THETA);
            int row = (int) Math.floor(Math.abs(yCoord - minY)/DELTA_THETA);
            mat[row][col] += 1;

        }

    }

    @Override
    public void set(int row, int col, double val) {
        mat[row][col] = val;

    }

    @Override
    public double get(int row, int col) {
        return mat[row][col];
    }

    @Override
    public int colLength() {
        return width;
    }

    @Override
    public int rowLength(){
        return height;
    }

    @Override
    public IMat times(IMat a) {
        int m = height;
        int n = width; 
        double s = 0;

        Mat c;
        // Copies a into a Mat before the loops read it.
        Mat b = fromIMat(a);
        int c_m = m;
        int c_n = b.colLength();
        int c_ii = n;
        if (b.rowLength() != c_ii) throw new IllegalArgumentException("Matrix inner dimensions must agree.");
        c = new Mat(c_m,c_n);
        for (int i = 0; i < c_m; i++) {
            for (int j = 0; j < c_n; j++) {
                for (int k = 0; k < c_ii; k++) {
                     s += this.get(i,k)*b.get(k,j);
                }
                c.set(i,j,s);
                s = 0.0;
            }
        }
        return c;
    }

    @Override
    public IMat minus(IMat a) {

        // Element-wise difference that needs identical dimensions.
        if (a.colLength() != width || a.rowLength() != height) throw new IllegalArgumentException("Matrix dimensions must agree.");
        Mat c = new Mat(height,width);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
            	c.set(i, j, (mat[i][j] - a.get(i, j)));
            }
        }
        return c;
    }

    @Override
    public IMat inv() {
    	if (width != 2 && height != 2){
    		throw new IllegalArgumentException("Matrix has to be of size 2X2.");
    	}
    	double det = this.det();
    	if (det == 0){
           throw new IllegalArgumentException("Matrix is not invertible");
    	}
    	
    	Mat invDet = new Mat(height,width);
    	invDet.set(0, 0, mat[1][1]/det);
    	invDet.set(0, 1, -mat[0][1]/det);
    	invDet.set(1, 0, -mat[1][0]/det);
    	invDet.set(1, 1, mat[0][0]/det);
    	
        return invDet;
    }

    @Override
    public double det() {
    	if (width != 2 && height != 2){
    		throw new IllegalArgumentException("Matrix has to be of size 2X2.");
    	}
    	// ad - bc, reading only the top-left 2x2 entries.
    	return (mat[0][0]*mat[1][1] - mat[1][0]*mat[0][1]);
    }

    @Override
    public IMat transpose() {
    	// The result has swapped dimensions, width by height.
    	Mat tMat = new Mat(width,height);
        for (int m = 0; m < height; m++) {
            for (int n = 0; n < width; n++) {
                tMat.set(n, m, mat[m][n]);
            }
        }
    	return tMat;
    }
    
    /**
     * Copies every element of m into a new Mat of the same size.
     */
    private Mat fromIMat(IMat m){
    	Mat s = new Mat(m.rowLength(),m.colLength());

		for (int i=0;i<m.colLength();i++){
        	for (int j=0;j<m.rowLength();j++){
        		s.set(j, i, m.get(j, i));
        	}
        }
		return s;
    }
}
