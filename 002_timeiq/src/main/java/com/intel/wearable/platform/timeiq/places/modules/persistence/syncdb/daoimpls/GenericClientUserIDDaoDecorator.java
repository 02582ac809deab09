/*
 * Wraps another DAO and fills in the signed-in user's id wherever the caller left it out, then
 * forwards the call unchanged. Read methods replace a missing userId argument. Write methods set
 * the id on each object whose own id is null or empty, changing those objects in place before the
 * wrapped DAO sees them. The four sync methods cast the wrapped DAO to ISyncMethods, so they only
 * work when it implements that interface. getDecoratedDao gives callers access to the inner DAO.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class GenericClientUserIDDaoDecorator<T extends ITSOSyncDbObject> implements IGenericDaoImpl<T>,ISyncMethods<T>, IDaoDecorator<T> {

    protected IGenericDaoImpl<T> m_daoImpl;

    public GenericClientUserIDDaoDecorator(IGenericDaoImpl<T> daoImpl){
        m_daoImpl = daoImpl;
    }

    /**
     * Only null counts as missing here and in getObjectById; an empty string is passed through,
     * unlike the later readers, which also replace "".
     */
    @Override
    public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
        if(userId==null){
            userId = getUserId();
        }
        return m_daoImpl.getAllObjectsByUserId(userId);
    }

    @Override
    public T getObjectById(String userId, String objectId) throws TSODBException {
        if(userId==null){
            userId = getUserId();
        }
        return (T)m_daoImpl.getObjectById(userId, objectId);
    }

    @Override
    public Future<QueryResult<DBResponse>> updateObject(T t) throws TSODBException {
        validateAndSetUserId(t);
        return m_daoImpl.updateObject(t);
    }

    @Override
    public Future<QueryResult<DBResponse>> addObjects(List<T> list) throws TSODBException {
        validateAndSetUserIds(list);
        return m_daoImpl.addObjects(list);
    }

    @Override
    public Future<QueryResult<DBResponse>> addObject(T t) throws TSODBException {
        validateAndSetUserId(t);
        return m_daoImpl.addObject(t);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObject(T t) throws TSODBException {
        validateAndSetUserId(t);
        return m_daoImpl.deleteObject(t);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObjects(List<T> list) throws TSODBException {
        validateAndSetUserIds(list);
        return m_daoImpl.deleteObjects(list);
    }

    /**
     * Pulls the objects out of each DBObjectWithOperation so their user ids can be filled in. The
     * same references are modified, so the original list that is passed down carries the new ids.
     * A null list is forwarded as is.
     */
    @Override
    public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> list) throws TSODBException {
        List<T> underlineList = new ArrayList<>();
        if(list!=null){
            for(DBObjectWithOperation<T> tdbObjectWithOperation: list){
                T underlineObj = tdbObjectWithOperation.getObject();
                underlineList.add(underlineObj);
            }
            validateAndSetUserIds(underlineList);
        }
        return m_daoImpl.multiTransaction(list);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
        if(userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        return m_daoImpl.deleteAllObjectsByUserId(userId);
    }

    @Override
    public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
        if(userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        return m_daoImpl.getAllAfterTimeStamp(userId,timeStamp);
    }

    @Override
    public List<T> getObjectsByIds(String userId, List<String> list) throws TSODBException {
        if(userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        return m_daoImpl.getObjectsByIds(userId,list);
    }

    @Override
    public DataBaseControl getDBControl() {
        return m_daoImpl.getDBControl();
    }

    @Override
    public Class<T> getDeserializeClass() {
        return m_daoImpl.getDeserializeClass();
    }

    /**
     * A null list is ignored, and null elements are skipped by validateAndSetUserId.
     */
    protected void validateAndSetUserIds(List<T> list) {
        if(list!=null){
            for(T obj : list){
                validateAndSetUserId(obj);
            }
        }
    }

    /**
     * An object that already has a non-empty user id keeps it. When no user is signed in,
     * getUserId returns null, so an object with an empty id ends up with null instead.
     */
    protected void validateAndSetUserId(T obj) {
        String userId;
        if(obj!=null&&(obj.getUserId()==null||obj.getUserId().isEmpty())){
            userId = getUserId();
            obj.setUserId(userId);
        }
    }

    /**
     * Resolves the authorization manager on each call and returns null if it or its user info is
     * missing.
     */
    protected String getUserId(){
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId=null;
        if(authMgr!=null&&authMgr.getUserInfo()!=null){
            userId = authMgr.getUserInfo().getIdentifier();
        }
        return userId;
    }

    /**
     * This and the next two methods replace a null or empty userId, then cast the wrapped DAO; a
     * DAO without ISyncMethods raises ClassCastException.
     */
    public List<T> getAllAfterTimeStampFromRemoteMaster(String userId, long timeStamp) throws TSODBException{
        if(userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        ISyncMethods<T> syncMethods = (ISyncMethods<T>) m_daoImpl;
        return syncMethods.getAllAfterTimeStampFromRemoteMaster(userId,timeStamp);
    }

    public List<T> getAllAfterTimeStampFromRemoteSlave(String userId, long timeStamp) throws TSODBException{
        if(userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        ISyncMethods<T> syncMethods = (ISyncMethods<T>) m_daoImpl;
        return syncMethods.getAllAfterTimeStampFromRemoteSlave(userId,timeStamp);
    }

    public Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId, long timeStamp) throws TSODBException{
        if(userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        ISyncMethods<T> syncMethods = (ISyncMethods<T>) m_daoImpl;
        return syncMethods.syncFromRemoteMasterToLocalSlave(userId,timeStamp);
    }

    /**
     * Takes no user id, so nothing is filled in before the push from local to remote.
     */
    public void syncFromLocalMasterToRemoteSlave() throws TSODBException{
        ISyncMethods<T> syncMethods = (ISyncMethods<T>) m_daoImpl;
        syncMethods.syncFromLocalMasterToRemoteSlave();
    }

    @Override
    public IGenericDaoImpl<T> getDecoratedDao(){
        return m_daoImpl;
    }
}
