package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.PlaceReDetection;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteraction;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteractionType;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection.ResmapledFuse;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.fusefilters.FuseFilter;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.semantic.ProcessedClusterData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is in charge of home and work detection
 */
public class HomeWorkDetectionModule {

    private static final String TAG = HomeWorkDetectionModule.class.getSimpleName();
    /**
     * Used only to gate debug output; the ids for data access come from getUserId().
     */
    private String userIdNum = "NoUser";

    private IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
    private IGenericDaoImpl<SemanticDetectedPlace> semanticDetectionDao;
    private IGenericDaoImpl<UserPlaceInteraction> interactionDao;
    private IGenericDaoImpl<PlaceReDetection> redirDao;
    private static final int REDIRECTION_TIME_WINDOW_10 = 10;
    private static final int MIN_NIGHTS_TO_DETECT_HOME = 2;
    private static final int MIN_WORKING_DAYS_TO_DETECT_WORK = 4;
    private static final String DEBUG_USER_ID = "0500000000"; //detector tests users
    private static final double MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE = 150;
    private ArrayList<IPlaceListener> listeners;

    public HomeWorkDetectionModule() {

        this.detectedPlaceDao = DaoFactory.getDaoBySourceType(DetectedPlace.class);
        this.semanticDetectionDao = DaoFactory.getDaoBySourceType(SemanticDetectedPlace.class);
        this.interactionDao = DaoFactory.getDaoBySourceType(UserPlaceInteraction.class);
        this.redirDao = DaoFactory.getDaoBySourceType(PlaceReDetection.class);
        listeners = new ArrayList<>();
    }

    /**
     * Loads detected places, fuse history and policy history. It then retags home and work on the
     * clusters and rewrites the user's detected places.
     */
    public void runDetection(){
        try {
            String userId = getUserId();
            //1.0 get all detected places
            Collection<DetectedPlace> detectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);

            //1.1 get the fuse history
            IGenericDaoImpl<FuseSensorData> daoBySourceType = DaoFactory.getDaoBySourceType(FuseSensorData.class);
            List<FuseSensorData>allFuseSensorData = new ArrayList<>(daoBySourceType.getAllObjectsByUserId(null));
            printObjForDebug("allFuseSensorData.size = " + (allFuseSensorData != null ? allFuseSensorData.size() : "null"));

            //1.2. get allPolicy change info
            IGenericDaoImpl<DBPolicyHistoryInfo> policyHistoryInfo = DaoFactory.getDaoBySourceType(DBPolicyHistoryInfo.class);
            Collection<DBPolicyHistoryInfo> policyHistory = policyHistoryInfo.getAllObjectsByUserId(userId);
            // The adjusted list replaces the raw one, so every later count uses the
            // policy-corrected samples.
            allFuseSensorData = ResmapledFuse.applyPolicyChange(allFuseSensorData, policyHistory);

            List<Cluster> clusters = PlaceDetectionModule.convertDetectedPlacesListToClusterList(detectedPlaces);
            updateHomeAndWork(clusters, allFuseSensorData);

            //2. delete the collection and insert the other one
            detectedPlaceDao.deleteAllObjectsByUserId(userId);
            List<DetectedPlace> updatedDetectedPlaces = new ArrayList<>(detectedPlaces);
            detectedPlaceDao.addObjects(updatedDetectedPlaces);
        }
        catch (TSODBException e){
            e.printStackTrace();
        }
        finally{
            // Runs in finally, so onDetectionFinished fires after success and after a database
            // failure alike. Null entries are skipped.
            if(listeners != null){
                for (IPlaceListener listener: listeners) {
                    if (listener != null) {
                        listener.onDetectionFinished();
                    }
                }
            }
        }
    }

    /**
     * Home is settled before work, so the work step sees the fresh home tag. If the top work
     * candidate is the cluster just tagged home, work is left unchanged; the next candidate in the
     * list is not tried. If no cluster qualifies, the existing tag for that kind stays where it
     * was.
     */
    public void updateHomeAndWork(List<Cluster> detectedPlaces, List<FuseSensorData> allFuseSensorData){

        List<ProcessedClusterData> processedClusters = preProcessClusters(detectedPlaces, allFuseSensorData);

        // 1. re-tag home
        List<ProcessedClusterData>homeCandidatesList = findCandidates(processedClusters, SemanticTag.PLACE_SEMATIC_HOME);
        ProcessedClusterData homeCandidate = mostLikelyHomeCandidate(homeCandidatesList);
        updateSematicTag(processedClusters, homeCandidate , SemanticTag.PLACE_SEMATIC_HOME);

        // 2. re-tag work
        List<ProcessedClusterData> workCandiatesList = findCandidates(processedClusters, SemanticTag.PLACE_SEMATIC_WORK);
        ProcessedClusterData workCandidate = mostLikelyWorkCandidate(workCandiatesList);
        // Skips clusters that already carry any tag, including one just tagged home. A cluster
        // already tagged work needs no change either.
        if((workCandidate != null) && (!isPlaceTagged(workCandidate))) {
          updateSematicTag(processedClusters, workCandidate,SemanticTag.PLACE_SEMATIC_WORK);
        }
    }

    /**
     * Contract by case: both null changes nothing. Candidate only gets the tag. Both present and
     * the same object keeps the tag. Both present but different moves the tag: previous becomes
     * UNKOWN and candidate gets the tag. With previous only (candidate null), the previous tag
     * stays and null is returned. Identity (==) is enough because both come from the same
     * processedClusters list. Callers ignore the return value.
     */
    private ProcessedClusterData retag(ProcessedClusterData candidate,ProcessedClusterData previous, SemanticTag semanticTag) {
        ProcessedClusterData  tagged = null;
        //1. cases where there is nothing to retag
        if(previous == null && candidate == null){
            //do nothing
        }
        // 2. cases where there is a new candidate and no previous candidate exist
        else if ((previous == null) && (candidate != null)) { //start tagging
            Cluster cluster = candidate.getCluster();
            cluster.setSemanticTag(semanticTag);
            tagged = candidate;
        }
        // 3. cases where both a new candidate and a previous candidate exist
        else if ( (previous == null || candidate != null) && previous != null && candidate != null) {
            //retag here
            //same place - leave it as is
            if (previous == candidate){
                tagged = previous;
            }
            //different place - change tag
            else{
                //un-tag the previous place
                Cluster previousCluster = previous.getCluster();
                previousCluster.setSemanticTag(SemanticTag.PLACE_SEMATIC_UNKOWN);
                //update the new place
                Cluster currentCluster = candidate.getCluster();
                currentCluster.setSemanticTag(semanticTag);
                tagged = candidate;
            }
        }
        return tagged;
    }

    /**
     * Returns the first cluster carrying the tag. If several carry it, only that one is untagged
     * by a retag.
     */
    private ProcessedClusterData previousCandidate(List<ProcessedClusterData> processedClusters, SemanticTag semanticTag) {
        for (ProcessedClusterData pcluster : processedClusters) {
            if (pcluster.getCluster().getSemanticTag() == semanticTag) {
                return pcluster;
            }
        }
        return null;
    }

    private boolean isPlaceTagged(ProcessedClusterData candidate) {
        return (candidate.getCluster().getSemanticTag() != SemanticTag.PLACE_SEMATIC_UNKOWN);
    }

    /**
     * A null candidate leaves any existing tag untouched.
     */
    private void updateSematicTag(List<ProcessedClusterData> processedClusters, ProcessedClusterData candidate, SemanticTag tag) {
        if(candidate != null) {
            ProcessedClusterData previousTagged = previousCandidate(processedClusters, tag);
            retag(candidate, previousTagged, tag);
        }
    }

    /**
     * A tag other than HOME or WORK always yields an empty list.
     */
    private List<ProcessedClusterData>  findCandidates(List<ProcessedClusterData> processedClusters, SemanticTag tag){
        List<ProcessedClusterData>candiatesList = new ArrayList<ProcessedClusterData>();
        for (ProcessedClusterData pcluster : processedClusters) {
            boolean isCandidate = false;
            if (tag == SemanticTag.PLACE_SEMATIC_HOME) {
                isCandidate = isHomeCandidate(pcluster);
                if (isCandidate) {
                    printObjForDebug("H_W_DEBUG found HOME candidate: " + pcluster.getCluster().toString());
                }
            }
            else if (tag == SemanticTag.PLACE_SEMATIC_WORK ){
                isCandidate = isWorkCandidate(pcluster);
                if (isCandidate) {
                    printObjForDebug("H_W_DEBUG found WORK candidate: " + pcluster.getCluster().toString());
                }
            }
            if (isCandidate) {
                candiatesList.add(pcluster);
            }
        }
      return candiatesList;
    }

    /**
     * Every cluster receives the full fuse list; ProcessedClusterData decides which samples count
     * for it.
     */
    public List<ProcessedClusterData> preProcessClusters(List<Cluster> detectedPlaces, List<FuseSensorData> allFuseSensorData) {

        List<ProcessedClusterData> processedClusters = new ArrayList<ProcessedClusterData>();
        for (Cluster cluster : detectedPlaces) {
            processedClusters.add(new ProcessedClusterData(cluster));
        }
        //2.0 add all the fuse data to the clusters
        for (ProcessedClusterData pcluster :  processedClusters){
            pcluster.addAllFuseData(allFuseSensorData);
        }

        return processedClusters;
    }

    /**
     * do we have enough nights to call this cluster a candidate for home
     */
    private boolean isHomeCandidate(ProcessedClusterData pcluster) {
        // With MIN_NIGHTS_TO_DETECT_HOME = 2, one night is not enough and two nights is.
        int nights = pcluster.countNigntsVisits();
        printObjForDebug("H_W_DEBUG cluster id:" + pcluster.getCluster().getPlaceId() + "nights count: " + nights);
        return(nights >= MIN_NIGHTS_TO_DETECT_HOME);
    }

    /**
     * do we have enough working days to call this cluster a candidate for work
     */
    private boolean isWorkCandidate(ProcessedClusterData pcluster) {
        int workingDaysVisits = pcluster.getWorkingDaysVisits();
        printObjForDebug("H_W_DEBUG cluster id:" + pcluster.getCluster().getPlaceId() + "workingDaysVisits count: " + workingDaysVisits);
        // With MIN_WORKING_DAYS_TO_DETECT_WORK = 4, three working days do not qualify and four do.
        return(workingDaysVisits >= MIN_WORKING_DAYS_TO_DETECT_WORK);
    }

    private ProcessedClusterData mostLikelyHomeCandidate(List<ProcessedClusterData> candidates){
        //no candiates where found
        if(candidates.isEmpty()){
            return null;
        }

        // sort by nights visits
        Collections.sort(candidates, new Comparator<ProcessedClusterData>() {
            public int compare(ProcessedClusterData c1, ProcessedClusterData c2) {
                if(c2.getNightsVisits() == c1.getNightsVisits()){
                    return c2.getCluster().getStats().getNumPoints() - c1.getCluster().getStats().getNumPoints();
                }
                else {
                    return c2.getNightsVisits() - c1.getNightsVisits();
                }
            }
        });

        //return the one that had higher number of visits at night
        return candidates.get(0);
    }

    private ProcessedClusterData mostLikelyWorkCandidate(List<ProcessedClusterData> candidates) {
        //no candiates where found
        if(candidates.isEmpty()){
            return null;
        }

        // sort by working days visits
        Collections.sort(candidates, new Comparator<ProcessedClusterData>() {
            public int compare(ProcessedClusterData c1, ProcessedClusterData c2) {
                if(c2.getWorkingDaysVisits() == c1.getWorkingDaysVisits()){
                    return c2.getCluster().getStats().getNumPoints() - c1.getCluster().getStats().getNumPoints();
                }
                else {
                    return c2.getWorkingDaysVisits() - c1.getWorkingDaysVisits();
                }
            }
        });

        //return the one that had higher number of visits at day
        return candidates.get(0);
    }

    /**
     * Resolved on every call, so it reflects the current authorized user.
     */
    private String getUserId(){
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        return authMgr.getUserInfo().getIdentifier();
    }

    //check if two places are close enough
    private boolean isCloseDistance(Coord c1, Coord c2) {
        double maxDist = MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE;
        double distance = GeoUtil.calculateDistance(c1, c2);
        return (distance < maxDist );
    }

    /**
     * Order matters here. Manually set places are turned into interactions first, so they are
     * never offered again as redetections. Old redetections are deleted before new ones are
     * written, which keeps at most one stored row per tag. Clusters start with no fuse data
     * because findSemanticCandidate resets them and adds only the windowed data.
     */
    private void updateRedetectionCandidates(List<Cluster> clusters, List<FuseSensorData> allFuseSensorData)throws TSODBException{

        long currentTimestamp = System.currentTimeMillis();
        String userId = getUserId();

        //1. get the data
        //1.1 get the current semantic places
        IGenericDaoImpl<SemanticDetectedPlace> semanticDetectionDao = DaoFactory.getDaoBySourceType(SemanticDetectedPlace.class);
        Collection<SemanticDetectedPlace> currentSemanticPlaces = semanticDetectionDao.getAllObjectsByUserId(userId);

        //1.3 get the existing user interaction
        Collection<UserPlaceInteraction> interactionHistory = interactionDao.getAllObjectsByUserId(userId);

        //2. update user interaction list- add a dummy interaction for user accepted for the existing place, that is no in interaction history ( i.e the first time the place was manually set)
        updateUserInteractions(currentTimestamp, currentSemanticPlaces, interactionDao, interactionHistory);

        // delete previous redetection
        redirDao.deleteAllObjectsByUserId(userId);

        //3. filter fuse by days window
        List<FuseSensorData> fuseInWindow = FuseFilter.filterByDaysWindow(allFuseSensorData, REDIRECTION_TIME_WINDOW_10);

        //4. process cluster - with no additional fuse data
        List<ProcessedClusterData> ppClusters =  preProcessClusters(clusters, new ArrayList<FuseSensorData>());

        // 5.  find home redetection candidate
        Cluster homeRedetectionCandidate = findRedetectionCandidate(interactionHistory, fuseInWindow, ppClusters, null, SemanticTag.PLACE_SEMATIC_HOME);

        // 6.  find work redetection candidate
        Cluster workRedetectionCandidate = findRedetectionCandidate(interactionHistory, fuseInWindow, ppClusters, homeRedetectionCandidate, SemanticTag.PLACE_SEMATIC_WORK);

        //7. save the result to the DB
        if(homeRedetectionCandidate != null){
            redirDao.addObject(new PlaceReDetection(homeRedetectionCandidate.getObjectId(),SemanticTag.PLACE_SEMATIC_HOME));
        }

        if(workRedetectionCandidate != null){
            redirDao.addObject(new PlaceReDetection(workRedetectionCandidate.getObjectId(),SemanticTag.PLACE_SEMATIC_WORK));
        }
    }

    /**
     * Adds an Accepted interaction for each semantic place that has no interaction within the
     * distance limit. Each new one is also appended to interactionHistory, so later places in this
     * loop and the later candidate checks see it. An empty history gives every place an
     * interaction. The collection must accept add().
     */
    private void updateUserInteractions(long currentTimestamp, Collection<SemanticDetectedPlace> currentSemanticPlaces, IGenericDaoImpl<UserPlaceInteraction> interactionDao, Collection<UserPlaceInteraction> interactionHistory) throws TSODBException {
        // loop on all current semamatic places
        for (SemanticDetectedPlace place : currentSemanticPlaces )  {
            boolean hasMatch = false;
            // if you dont already have a user interaction that includes this place ( with locaction near the semantic place) add or
            for (UserPlaceInteraction inter :  interactionHistory) {
                // this is an interaction that already exist
                hasMatch = isCloseDistance(inter.getCenter(), place.getCenter());
                if(hasMatch){
                    break;
                }
            }
            if(!hasMatch){ //add the interaction
                UserPlaceInteraction inter = new UserPlaceInteraction(place.getObjectId(), place.getCenter(), currentTimestamp, UserPlaceInteractionType.Accepted);
                interactionDao.addObject(inter);
                interactionHistory.add(inter);
            }
        }
    }

    /**
     * Returns null when there is no candidate, when it lies near any user interaction, or when it
     * lies near otherCandidate. A null otherCandidate skips only the last check.
     */
    private Cluster findRedetectionCandidate(Collection<UserPlaceInteraction> interactionHistory, List<FuseSensorData> fuseInWindow, List<ProcessedClusterData> ppClusters, Cluster otherCandidate, SemanticTag tag)throws TSODBException{

        Coord otherCandidateCenter = otherCandidate != null ? otherCandidate.getCenter() : null;

        //1. find the best cluster candidate (without regards to if it exist in the DB)
        Cluster candidate =  findSemanticCandidate(ppClusters, fuseInWindow, tag);

        //2. if we found a candiate - we want to make sure:
        boolean isValid  = (candidate != null);
        if(candidate != null) {
            // a. it does not already exist in the user interaction list
            for (UserPlaceInteraction inter : interactionHistory) {
                if (isCloseDistance(inter.getCenter(), candidate.getCenter())) {
                    isValid = false;
                    break;
                }
            }
            //b. make sure the two candiates ( if one exist) are not too close to each other
            if(isValid && otherCandidateCenter != null){ //no need to check if others was not found
                isValid = !isCloseDistance(otherCandidateCenter, candidate.getCenter());
            }
        }
        if(isValid){
            return candidate;
        }
        else{
            return null;
        }
    }

    /**
     * Mutates the shared clusters: reset() drops earlier fuse data before the new list is added,
     * so each call sees only fuseData. Candidates are filtered by the tag's rule, then picked with
     * the nights-then-points ordering for every tag.
     */
    public Cluster findSemanticCandidate(List<ProcessedClusterData> processedClusters, List<FuseSensorData> fuseData, SemanticTag tag) {

        //1. ad filtered fuse data
        for (ProcessedClusterData pcluster :  processedClusters){
            pcluster.reset();
            pcluster.addAllFuseData(fuseData);
        }
        // 2. find the most likely candidate for the tag
        List<ProcessedClusterData>homeCandidatesList = findCandidates(processedClusters, tag);
        ProcessedClusterData homeCandidate = mostLikelyHomeCandidate(homeCandidatesList);
        if(homeCandidate == null){
            return null;
        }
        return homeCandidate.getCluster();
    }

    /**
     * 1. get the redetection candidate for this tag
     * 2. see if candiate exist in detected places and is not tagged yet
     * 3. check if within distance of current semantic places
     * 4. return candidate if still there
     */
    private DetectedPlace getRedirectionCandidate(SemanticTag tag) throws TSODBException {

        String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

        //1. get candidate from redirection list
        Collection<PlaceReDetection> redirPlaces = redirDao.getAllObjectsByUserId(userId);

        PlaceReDetection candidate = null;
        for (PlaceReDetection redir : redirPlaces){
            if(redir.getSemantictag() == tag){
                candidate = redir;
                break;
            }
        }
        if(candidate == null){
            return null;
        }

        //2. make sure the detected place for the candidate exist, and that it was not tagged already tagged with some semantic tag
        Collection<DetectedPlace> detectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
        DetectedPlace detectedPlace = null;
        for (DetectedPlace detPlace : detectedPlaces){
            if(detPlace.getObjectId().equals(candidate.getPlaceid()) && detPlace.getSemanticTag() == SemanticTag.PLACE_SEMATIC_UNKOWN ){
                detectedPlace = detPlace;
                break;
            }
        }
        if(detectedPlace == null){
            return null;
        }

        //3. make sure there is no other close semantic place
        Collection<SemanticDetectedPlace> semnaticPlaces = semanticDetectionDao.getAllObjectsByUserId(userId);
        for (SemanticDetectedPlace semPlace : semnaticPlaces) {
            if ( isCloseDistance(semPlace.getCenter(), detectedPlace.getCenter())) {
               return null;
            }
        }
        return detectedPlace;
    }

    /**
     * In case the user accept the redirection we want to:
     * 1. delete it from the redirection table
     * 2. add to the user-interactions list
     * @param detectedPlaceId
     */
    private void updateRedirectionCandidate(String detectedPlaceId) throws TSODBException {
        //1. find the detected place in detectedPlace
        String userId = getUserId();
        Collection<DetectedPlace> detectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
        DetectedPlace detectedPlace = null;
        for (DetectedPlace detPlace : detectedPlaces){
            if(detPlace.getObjectId().equals(detectedPlaceId) ){
                detectedPlace = detPlace;
                break;
            }
        }
        long timestamp = System.currentTimeMillis();
        if(detectedPlace != null){
            //1. add an accepted user interaction for the detected place
            UserPlaceInteraction inter = new UserPlaceInteraction(detectedPlaceId, detectedPlace.getCenter(), timestamp, UserPlaceInteractionType.Accepted);
            interactionDao.addObject(inter);
        }

        Collection<PlaceReDetection> reditectionPlaces = redirDao.getAllObjectsByUserId(userId);
        PlaceReDetection candidate = null;
        for (PlaceReDetection redir : reditectionPlaces){
            if(redir.getPlaceid().equals(detectedPlaceId)){
                candidate = redir;
                break;
            }
        }
        if(candidate != null){
            redirDao.deleteObject(candidate);
        }
    }

    /**
     * Returns null, not an empty map, for a null collection. With duplicate ids, the last entry
     * wins.
     */
    private static <T extends ATSOBaseDBObject> Map<String, T> generateIdToObjectMap(Collection<T> collection) {
        Map<String,T> map = null;
        if(collection != null) {
            map = new HashMap<>(collection.size());
            for (T entry : collection) {
                map.put(entry.getObjectId(), entry);
            }
        }
        return map;
    }

    public void setUserId(String userId){
        userIdNum = userId;
    }

    /**
     * Output appears only after setUserId sets DEBUG_USER_ID. The default "NoUser" never matches.
     */
    public void printObjForDebug(String msg){
        if(userIdNum.equals(DEBUG_USER_ID)) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, msg);
            System.out.println(msg);
        }
    }

}
