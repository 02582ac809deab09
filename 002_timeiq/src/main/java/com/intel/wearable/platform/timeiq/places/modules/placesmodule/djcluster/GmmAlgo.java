/*
 * Splits a cluster's points into Gaussian components by binning them on a Grid and fitting
 * mixtures with decreasing component counts. The constructor must build the grid first, because
 * findGmmClusters, getPoints and calcRho all read it. Each count alternates per-class mean and
 * covariance estimation with grid.updatePartition for a fixed number of rounds. calcRho then
 * scores the fit by correlating the mixture density with the per-cell point histogram. The chosen
 * fit's parameters go to model.updateModelParams. The cluster points whose normalised mixture
 * density reaches probTh go to model.updateModel.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Grid;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.IMat;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Mat;

import java.util.ArrayList;
import java.util.List;

public class GmmAlgo {

    //Consts
    private static final double EARTH_RADIUS = 6.3781e+6;
    private static final double REZOLUTION = 50;
    /**
     * 50 divided by the Earth radius in metres is about 7.84e-6, the angle in radians spanned by
     * 50 m of arc. It is used as the grid cell size in coordinate units.
     */
    private static double DELTA_THETA = REZOLUTION / EARTH_RADIUS;
    private static final int N_ITERARTIONS = 100;
    private static final double PROB_THRESHOLD = 0.12;
    private static final int MIN_CLUSTER_SIZE = 100;

    //Private members
    private List<Coord> points;
    private Cluster cluster;
    private GaussianMixtureModel model;
    private Grid grid;
    private double probTh;


    public GmmAlgo(Cluster inCluster, double probTh) {
        cluster = inCluster;
        model = new GaussianMixtureModel();
        points = inCluster.getPoints();
        
        // Only a negative value selects the default 0.12; zero is kept and then admits every
        // point.
        if (probTh < 0) {
        	this.probTh = PROB_THRESHOLD;
        }
        else {
        	this.probTh = probTh;
        }
      
        createGrid();
    }

    //Public methods:
    public void findGmmClusters(int kMax) {

        // An empty cluster leaves the model untouched, so all its getters return null.
        if (isEmpty()) {
            return;
        }

        //Cluster is too small to split, return the cluster:
        if (cluster.getPoints().size() < MIN_CLUSTER_SIZE) {
            // Clusters with fewer than 100 points are not split: the model gets a Cluster but no
            // mixture parameters.
            model.updateModel(cluster, cluster.getPoints());
            return;
        }

        Coord mu = null;
        IMat cov = null;
        List<Coord> mus = new ArrayList<Coord>();
        List<IMat> covs = new ArrayList<IMat>();
        List<Double> W = new ArrayList<Double>();
        // Indexed by k, so rho[k] scores the fit with k+1 components.
        double[] rho = new double[kMax];
        List<Coord> cPoints = null;
        List<Coord> cPointsStar = null;
       

        // Tries component counts from kMax down to 2.
        for (int k = kMax - 1; k > 0; k--) {

            try {

                List<Coord> mu2Class = new ArrayList<Coord>();
                List<IMat> cov2Class = new ArrayList<IMat>();
                List<Double> w2Class = new ArrayList<Double>();

                
                if (k == 0) {
                    grid.setRandomPartition(1);
                    mu = calcMean(points);
                    cov = calcCov(points);
                    mus.add(mu);
                    covs.add(cov);
                    W.add(1d);
                    rho[k] = calcRho(mus, covs, W);
                } else {
                    //Init mean and cov for k+1 classes:
                    Coord musTmp[] = new Coord[k + 1];
                    IMat covsTmp[] = new IMat[k + 1];
                    Double wTmp[] = new Double[k + 1];

                    //Init partition matrix:
                    //NOTE: Could init the partition matrix M(i,j) to integer numbers between 1 to k
                    //which represents random class number M(i,j) argmax_i=1,2..k
                    grid.setRandomPartition(k + 1);

                    //Step 3: iterative algorithm:
                    //@ToDO: add convergence loop instead of 100 iterations
                    for (int t = 1; t <= N_ITERARTIONS; t++) {
                        for (int classNum = 1; classNum <= (k + 1); classNum++) {

                            cPoints = getPoints(classNum);
                            // An empty class gets weight 0, and its mean and covariance slots keep
                            // the previous round's values, or null if the class was never filled.
                            if (cPoints == null || cPoints.isEmpty()) {
                            	wTmp[classNum - 1] = 0d;
                                continue;
                            }
                            musTmp[classNum - 1] = calcMean(cPoints);
                            covsTmp[classNum - 1] = calcCov(cPoints);

                            // The weight is the class's share of all points: 30 of 120 points
                            // gives 0.25.
                            double w = (double) cPoints.size() / (double) points.size();
                            wTmp[classNum - 1] = w;
                        }
                        //Update partition matrix based on mu and cov:
                        grid.updatePartition(musTmp, covsTmp, wTmp);
                    }


                    // Copies the final round into lists, including any null slots, which
                    // updateModelParams later drops when their weight is 0.
                    for (int classNum = 1; classNum <= (k + 1); classNum++) {
                        mu2Class.add(musTmp[classNum - 1]);
                        cov2Class.add(covsTmp[classNum - 1]);
                        w2Class.add(wTmp[classNum - 1]);

                    }

                    //Step 4:
                    rho[k] = calcRho(mu2Class, cov2Class, w2Class);
                }

                // The largest count is always stored. A smaller count replaces it only when its
                // rho beats the next larger count, not the best so far. With rho[3]=0.8,
                // rho[2]=0.5 and rho[1]=0.6, the fit at k=1 is kept.
                if (k == kMax - 1) {
                    cPointsStar = findClusterPoints(cluster.getPoints(), mu2Class, cov2Class, w2Class);
                    model.updateModelParams(mu2Class, rho[k], cov2Class, w2Class);
                }
                //keep the model of k when its rho is higher than the rho of k+1:
                else if (rho[k] > rho[k + 1]) {
                    if (k != 0) {
                        cPointsStar = findClusterPoints(cluster.getPoints(), mu2Class, cov2Class, w2Class);
                        model.updateModelParams(mu2Class, rho[k], cov2Class, w2Class);
                    } else {
                        cPointsStar = findClusterPoints(cluster.getPoints(), mus, covs, W);
                        model.updateModelParams(mus, rho[k], covs, W);
                    }
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

        }

        // If no point passed the threshold, the model keeps its parameters but gets no Cluster.
        if (cPointsStar != null && !cPointsStar.isEmpty()) {
        	model.updateModel(cluster, cPointsStar);
        }
    }
    

    //Private methods:
    private List<Coord> findClusterPoints(List<Coord> points, List<Coord> mus, List<IMat> cov,  List<Double> w) {
        // For each component with weight above 0.1, adds the weight times the density at p divided
        // by the density at that component's own mean. A point sitting on a component's mean thus
        // contributes that component's full weight. A point on the mean of a 0.6-weight component
        // gets at least 0.6 and passes the default 0.12.
        int componentIdx;
        double prob_p;
        List<Coord> pts = new ArrayList<Coord>();

        int nComponents = mus.size() - 1;

        for (Coord p : points) {

            prob_p = 0.d;
            for (componentIdx = 0; componentIdx <= nComponents; componentIdx++) {
            	if (w.get(componentIdx) > 0.1) {
	                prob_p = prob_p + (w.get(componentIdx) * calcMvProb(p, mus.get(componentIdx), cov.get(componentIdx)) /
	                        calcMvProb(mus.get(componentIdx), mus.get(componentIdx), cov.get(componentIdx)));
            	}
            }
            if (prob_p >= probTh) {
                pts.add(p);
            }


        }
        return pts;

    }

    /**
     * Vectors hold longitude in row 0 and latitude in row 1, matching calcCov.
     */
    private double calcMvProb(Coord p, Coord mu, IMat cov) {
        double muLat1 = mu.getLatitude();
        double muLong1 = mu.getLongitude();
        double pLat = p.getLatitude();
        double pLong = p.getLongitude();

        IMat p1 = new Mat(2, 1);
        p1.set(0, 0, pLong);
        p1.set(1, 0, pLat);

        IMat mu1 = new Mat(2, 1);
        mu1.set(0, 0, muLong1);
        mu1.set(1, 0, muLat1);

        return grid.biVarNormDist(p1, mu1, cov);
    }

    /**
     * Cell (row, col) is evaluated at latitude minY + row*DELTA_THETA and longitude minX +
     * col*DELTA_THETA. The sample PDF of a cell is its point count over all cluster points. A
     * single component is evaluated unweighted. For a mixture, components with zero weight or a
     * singular covariance are skipped and add nothing to the cell's sum.
     */
    private double calcRho(List<Coord> mu, List<IMat> cov, List<Double> w) {
        double muLat1, muLong1;
        double pLat, pLong, rho = -1.d;
        int row, col, rNum, cNum, numel;
        int counter = 0;
        IMat cov1, p;
        rNum = grid.getHistogramMat().rowLength();
        cNum = grid.getHistogramMat().colLength();
        numel = rNum * cNum;
        
        IMat hist = grid.getHistogramMat();
        int nComponents = mu.size();

        double[] samplePDF = new double[numel];
        double[] gaussPDF = new double[numel];

        for (row = 0; row < rNum; row++) {
            for (col = 0; col < cNum; col++) {

                //Sample PDF:
                samplePDF[counter] = hist.get(row, col) / (double) points.size();
                

                //Gaussian PDF:
                //no mixture
                if (nComponents == 1) {
                    pLat = (double) row * DELTA_THETA + grid.getMinY();
                    pLong = (double) col * DELTA_THETA + grid.getMinX();
                    muLat1 = mu.get(0).getLatitude();
                    muLong1 = mu.get(0).getLongitude();

                    cov1 = cov.get(0);

                    p = new Mat(2, 1);
                    p.set(0, 0, pLong);
                    p.set(1, 0, pLat);

                    IMat mu1 = new Mat(2, 1);
                    mu1.set(0, 0, muLong1);
                    mu1.set(1, 0, muLat1);

                    gaussPDF[counter] = grid.biVarNormDist(p, mu1, cov1);
                } else {
                    pLat = (double) row * DELTA_THETA + grid.getMinY();
                    pLong = (double) col * DELTA_THETA + grid.getMinX();
                    p = new Mat(2, 1);
                    p.set(0, 0, pLong);
                    p.set(1, 0, pLat);

                    for (int k = 0; k < nComponents ; k++) {
                        muLat1 = mu.get(k).getLatitude();
                        muLong1 = mu.get(k).getLongitude();
                        cov1 = cov.get(k);

                        IMat mu1 = new Mat(2, 1);
                        mu1.set(0, 0, muLong1);
                        mu1.set(1, 0, muLat1);
                        if (w.get(k)==0 || cov1.det()==0) {
                        	continue;
                        }
                        gaussPDF[counter] = gaussPDF[counter] + w.get(k) * grid.biVarNormDist(p, mu1, cov1);

                    }

                }

                counter++;

            }   //end of cols
        }   //end of rows
        rho = crossCorCoef(gaussPDF, samplePDF);
        return rho;
    }

    /**
     * The covariance sums are not divided by a count, but the count cancels in this ratio. A zero
     * variance, or the all-zero matrix returned for unequal lengths, yields NaN. NaN fails the
     * strict comparison in findGmmClusters.
     */
    private double crossCorCoef(double[] x, double[] y) {
        double rho;
        
        IMat cov =  calcCov(x, y);
        rho = cov.get(0,1)/(Math.sqrt(cov.get(0,0))*Math.sqrt(cov.get(1,1)));
        return rho;

    }

    /**
     * Both means include every cell, but only cells with a nonzero y value (histogram cells with
     * points) enter the sums.
     */
    private IMat calcCov(double[] x, double[] y){

        double muX = calcMean(x);
        double muY = calcMean(y);
        double sigX = 0, sigY = 0, sigXY = 0;

        IMat covMat = new Mat(2, 2);

        if (x.length != y.length) {
            return covMat;
        }

        for(int i = 0; i < x.length; i++) {

            //Step: null cells (which has 0) are not counted in cov calculations
            if(y[i] != 0.d) {
                sigX  += (x[i] - muX) * (x[i] - muX);
                sigY  += (y[i] - muY) * (y[i] - muY);
                sigXY += (x[i] - muX) * (y[i] - muY);
            }
        }

        covMat.set(0,0,sigX);
        covMat.set(1,1,sigY);
        covMat.set(1,0,sigXY);
        covMat.set(0,1,sigXY);
        return covMat;
    }

    private double calcMean(double[] x) {
        double mu, sum = 0.d;
        // An empty array gives a mean of 0 rather than dividing by zero.
        if (x.length == 0) {
            return 0.d;
        }
        for(double xi: x) {

            sum += xi;

        }
        mu = sum/x.length;
        return mu;
    }

    private List<Coord> getPoints(int classNum) {


        int rowNum = grid.getHistogramMat().rowLength();
        int colNum = grid.getHistogramMat().colLength();

       
        List<Coord> classPoints = new ArrayList<Coord>();
        

        for (int row = 0; row < rowNum; row++) {
            for (int col = 0; col < colNum; col++) {

                // Gathers the points binned into every cell currently labelled classNum, dropping
                // null entries.
                if(grid.getPartitionVal(row, col) == classNum) {

                    List<Coord> pList = grid.getPointsGridVal(row, col);
                    for (Coord p : pList) {
                        if(p != null) {
                            classPoints.add(p);
                        }
                    }
                }

            }
        }
        return classPoints;
    }

    private void createGrid() {

        //Get boundary box (bbox) of cluster:
    	if (!isEmpty()) {
	        List<Coord> Bbox = cluster.getEnvelope().getBbox();
	        Coord p1, p2;
	        p1 = Bbox.get(0);
	        p2 = Bbox.get(1);
	
	        int hight, width;
	        // Adding 1 gives a zero span one cell. A span of 2e-5 over about 7.84e-6 floors to 2,
	        // giving 3 cells.
	        hight = (int) Math.floor(Math.abs(p1.getLatitude() - p2.getLatitude()) / DELTA_THETA) + 1;
	        width = (int) Math.floor(Math.abs(p1.getLongitude() - p2.getLongitude()) / DELTA_THETA) + 1;
	        grid = new Grid(hight, width);
	        grid.setZeros();
	        grid.clusterToGrid(cluster);
    	}

    }

    private boolean isEmpty() {

         return cluster.getPoints().isEmpty();

    }

    /**
     * Returns a Coord built as (latitude, longitude). An empty list yields NaN from 0/0.
     */
    private Coord calcMean(List<Coord> points) {
        double muX = 0.d, muY = 0.d;

        for (Coord p : points) {
            muY += p.getLatitude();
            muX += p.getLongitude();
        }

        muX = muX / (double) points.size();
        muY = muY / (double) points.size();

        return new Coord(muY, muX);
    }

    /**
     * Population covariance, divided by n, with longitude in row/column 0 and latitude in 1.
     * Identical or collinear points give determinant 0. Such a matrix is still returned after the
     * warning, and calcRho skips it when fitting mixtures.
     */
    private IMat calcCov(List<Coord> points) {

        Coord mu = calcMean(points);
        double muY = mu.getLatitude();
        double muX = mu.getLongitude();
        double sigX = 0.d, sigY = 0.d, sigXY = 0.d;

        for (Coord p : points) {
            sigY += ((p.getLatitude() - muY) * (p.getLatitude() - muY));
            sigX += ((p.getLongitude() - muX) * (p.getLongitude() - muX));
            sigXY += ((p.getLatitude() - muY) * (p.getLongitude() - muX));
        }

        sigX = sigX / (double) points.size();
        sigY = sigY / (double) points.size();
        sigXY = sigXY / (double) points.size();

        IMat cov = new Mat(2, 2);
        cov.set(0, 0, sigX);
        cov.set(1, 1, sigY);
        cov.set(0, 1, sigXY);
        cov.set(1, 0, sigXY);

        if (cov.det() == 0) {
            System.err.println("GMM Algo. ERROR: Covariance matrix is not invertable");
        }

       return cov;
    }

    //Getters
    public GaussianMixtureModel getGmm() {
        return model;
    }

}
