/*
 * Persists one preferences object through a DAO chosen by the preferences class: createPrefsFile
 * inserts it, update writes its current state back and waits for the database reply, and
 * loadPrefsFile copies the first stored record's map into the live object. The object and class
 * are fixed at construction, so each instance serves one preferences object.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Manage the data base / file storage for preferences
 */
class PrefsStorage<T extends APrefs> {

    private IGenericDaoImpl<T> prefDao;
    private T prefs;
    private Class<T> prefsClass;

    /*package*/PrefsStorage(T prefs, Class<T> prefsClass) {
        this.prefs = prefs;
        this.prefsClass = prefsClass;
        // The DAO is looked up once from the class, so SdkDefaultPrefs and UserPrefs each get
        // storage for their own type.
        this.prefDao = DaoFactory.getDaoBySourceType(prefsClass);
    }

    public boolean upgradeOccurred() {
        // Always reports an upgrade
        return true;
    }

    /*package*/ boolean createPrefsFile() {
        boolean success = false;
        try {
            // A TSODBException leaves success false and is only printed, so callers learn of the
            // failure from the return value alone.
            prefDao.addObject(prefs);
            success = true;
        } catch (TSODBException e) {
            e.printStackTrace();
        }
        return success;
    }

    /*package*/ Result update() {
        Result result;
        try {
            // get blocks until the database answers; any RetCode other than SUCCESS becomes
            // GENERAL_ERROR, and each caught exception becomes GENERAL_EXCEPTION_WAS_THROWN
            // carrying its message.
            Future<QueryResult<DBResponse>> queryResultFuture = prefDao.updateObject(prefs);
            RetCode retCode = queryResultFuture.get().getResult().getRetCode();
            if(retCode.equals(RetCode.SUCCESS)){
                result = new Result(ResultCode.SUCCESS);
            }else{
                result = new Result(ResultCode.GENERAL_ERROR, "Failed to update the change");
            }
        } catch (TSODBException e) {
            result = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, e.getMessage());
            e.printStackTrace();
        } catch (InterruptedException e) {
            result = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, e.getMessage());
            e.printStackTrace();
        } catch (ExecutionException e) {
            result = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /*package*/ boolean prefsFileExists() throws TSODBException {
        // A null user id is passed, and the result is true when at least one stored object comes
        // back.
        List<T> data = new ArrayList<>(prefDao.getAllObjectsByUserId(null));
        return data != null && data.size() > 0;
    }

    /*package*/ boolean loadPrefsFile() throws TSODBException {
        boolean success = false;
        ArrayList<T> data = (ArrayList<T>) prefDao.getAllObjectsByUserId(null);
        if (data != null && data.size() > 0) {
            // Only the first stored record is used, and its map form is loaded into the existing
            // prefs object instead of replacing it, so references to that object stay valid.
            prefs.initObjectFromMap(data.get(0).objectToMap());
            success = true;
        }
        return success;
    }
}
