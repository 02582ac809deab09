/*
 * Grids the points of one cluster and assigns each occupied cell to one of k mixture components.
 * clusterToGrid bins each point by its offset from the lower corner of the cluster's bounding box,
 * in steps of DELTA_THETA, filling a count histogram (mat) and per-cell point lists (pointsGrid).
 * setRandomPartition then labels each occupied cell with a random component from 1 to k, and 0 for
 * empty cells. updatePartition redraws each nonzero label from the weighted bivariate normal
 * components. Calls must come in that order, because the partition reads the point lists and
 * updatePartition reads minX and minY.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;

import java.util.List;
import java.util.Random;

public class Grid {

    /**
     * mat holds point counts per cell, and partitionMat holds the component label per cell, with 0
     * meaning unassigned. Both are hight by width.
     */
    private IMat mat;
    private IMat partitionMat;
    private PointGridList pointsGrid;

    double minX;
    double minY;
    int hight;
    int width;


    private static final double EARTH_RADIUS = 6378100.0;
    private static final double REZOLUTION = 50; // cell size in meters
    // grid cell size: REZOLUTION / EARTH_RADIUS
    private static double DELTA_THETA = 7.839325190887568e-06;

    /**
     * hight and width must be large enough to hold every cell index that clusterToGrid computes,
     * or the Mat and list lookups go out of bounds.
     */
    public Grid(int hight, int width){

        this.hight = hight;
        this.width = width;
        mat =  new Mat(hight, width);
        partitionMat = new Mat(hight, width);

        pointsGrid = new PointGridList(hight, width); 
    }


    /**
     * Counts add to whatever mat already holds, so call setZeros first when reusing the grid.
     * Point lists are never cleared.
     */
    public void clusterToGrid(Cluster cluster){

        List<Coord> bbox = cluster.getEnvelope().getBbox(); 
        Coord p1 = bbox.get(0);
        Coord p2 = bbox.get(1);

        minY = Math.min(p1.getLatitude(), p2.getLatitude());
        double maxY = Math.max(p1.getLatitude(), p2.getLatitude());
        minX = Math.min(p1.getLongitude(), p2.getLongitude());
        double maxX = Math.max(p1.getLongitude(), p2.getLongitude());

        List<Coord> clusterPoints = cluster.getPoints();
        for (Coord q : clusterPoints){
            double yCoord = q.getLatitude(); 
            double xCoord = q.getLongitude(); 
            // Columns follow longitude and rows follow latitude. An offset of 2.0e-5 gives
            // floor(2.55) = 2.
            int col = (int) Math.floor(Math.abs(xCoord - minX)/DELTA_THETA);
            int row = (int) Math.floor(Math.abs(yCoord - minY)/DELTA_THETA);
            mat.set(row, col, mat.get(row, col)+1);

            PointGrid pg = new PointGrid(row, col, q);

            pointsGrid.addPoint(row, col, width, q);

        }

    }


    public void setZeros(){
        mat.setZeros();
    }


    /**
     * k must be at least 1, since Random.nextInt(0) throws. The fixed seed makes the initial
     * partition the same on every run.
     */
    public void setRandomPartition(int k){
        int[] partitionCounter = new int[k];

        int rNum = partitionMat.rowLength();
        int cNum = partitionMat.colLength();

        long seed = 1000L;
        Random generator = new Random(seed);

        for (int row=0;row<rNum;row++){
            for (int col=0;col<cNum;col++){
                // Each cell list starts with a null placeholder, so size() - 1 > 0 means the cell
                // holds at least one real point.
                if (pointsGrid.getPointsList(row, col, width).size() - 1 > 0){
                    partitionMat.set(row, col, generator.nextInt(k) + 1);
                    // Labels are 1-based, so subtracting 1 gives the counter index.
                    int idxCount = (int) partitionMat.get(row, col) - 1;
                    partitionCounter[idxCount]++;
                }else{
                    partitionMat.set(row, col, 0);
                }

            }
        }

        System.out.print("prtition: ");
        for (int ii=0;ii<k;ii++){
            System.out.print(""+partitionCounter[ii]+"; ");
        }


    }


    public IMat getHistogramMat(){
        return mat; 
    }


    public IMat getPartitionMat(){
        return partitionMat; 
    }

    public PointGridList getPointsGridMat(){
        return pointsGrid; 
    }

    public double getHistogramVal(int row, int col){
        return mat.get(row, col);
    }


    public double getMinY(){
        return minY;
    }

    public double getMinX(){
        return minX;
    }


    public double getPartitionVal(int row, int col){
        return partitionMat.get(row, col);
    }

    public List<Coord> getPointsGridVal(int row, int col){
        return pointsGrid.getPointsList(row, col, width);
    }


    /**
     * musTmp, covsTmp and wTmp give each component's mean, 2x2 covariance and weight, and must all
     * have the same length. Reseeding on every call restarts the same random sequence each time.
     */
    public void updatePartition(Coord[] musTmp, IMat[] covsTmp, Double[] wTmp){
        int rNum = partitionMat.rowLength();
        int cNum = partitionMat.colLength();

        long seed = 1000L;
        Random generator = new Random(seed);


        for (int row=0;row<rNum;row++){
            for (int col=0;col<cNum;col++){
                if (partitionMat.get(row, col) != 0){

                    // Uses the cell's lower corner, not its centre. The vector is (longitude,
                    // latitude), the same order as mu below.
                    double pLong = col*DELTA_THETA + minX;
                    double pLat = row*DELTA_THETA + minY;

                    int nComponents = wTmp.length;

                    double sumProb = 0.0;


                    double[] prob = new double[nComponents];
                    double[] tau = new double[nComponents]; 
                    IMat p = new Mat(2,1);
                    p.set(0, 0, pLong);
                    p.set(1, 0, pLat);


                    for (int k=0;k<nComponents;k++){
                        IMat cov = covsTmp[k];

                        double muLat = musTmp[k].getLatitude();
                        double muLong = musTmp[k].getLongitude();
                        IMat mu = new Mat(2,1);
                        mu.set(0, 0, muLong);
                        mu.set(1, 0, muLat);


                        // p (point)
                        // mu: center
                        // cov: covariance matrix
                        if (cov.det() != 0){
                            // A singular covariance gives the component zero weight here, which
                            // also keeps biVarNormDist from calling inv on it.
                            prob[k] = wTmp[k]*biVarNormDist(p, mu, cov);
                        }else{
                            prob[k] = 0;
                        }
                        sumProb += prob[k];
                    }

                    double randNum = generator.nextDouble();
                    double[] cumSumTau = new double[nComponents];

                    // tau is the normalised responsibility of each component for this cell. If
                    // every prob is 0, sumProb is 0 and tau becomes NaN.
                    tau[0] = prob[0]/sumProb;
                    cumSumTau[0] = tau[0];

                    for (int k=1;k<nComponents;k++){

                        tau[k] = prob[k]/sumProb;
                        cumSumTau[k] = tau[k]+cumSumTau[k-1];
                    }

                    // Inverse-CDF sampling: with taus 0.2, 0.5 and 0.3 the cumulative sums are
                    // 0.2, 0.7 and 1.0, so randNum 0.45 picks label 2. When the sums are NaN, or
                    // rounding leaves the last sum below randNum, no branch fires and the cell
                    // keeps its old label.
                    for (int k=0;k<nComponents;k++){
                        if (randNum <= cumSumTau[k]){
                            partitionMat.set(row, col, k+1);

                            break;
                        }
                    }

                }
            }
        }


    }


    /**
     * Computes exp(-0.5*d) / (2*PI*sqrt(det(cov))), where d = (p-mu)^T cov^-1 (p-mu). cov must be 2x2
     * and non-singular.
     */
    public double biVarNormDist(IMat p, IMat mu, IMat cov){
        // p1 is the 2x1 offset. p1 transposed times inv(cov) times p1 reduces it to a 1x1 matrix
        // holding d.
        IMat p1 = p.minus(mu);
        IMat p2 = p1.transpose();
        p2 = p2.times(cov.inv());
        p2 = p2.times(p1);
        double prob = Math.pow(2.0*Math.PI*Math.sqrt(cov.det()),-1)*Math.pow(Math.E, -0.5*p2.get(0, 0));
        return prob;

    }



}
