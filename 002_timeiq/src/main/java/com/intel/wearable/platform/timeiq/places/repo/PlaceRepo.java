/*
 * Exposes the public place repository by delegating each call to an IPlaceRepoModule, then passing
 * the returned result to IApiUsageUtil.sendAudit before handing it back. Both collaborators are
 * fixed at construction, either passed in or resolved from a ClassFactory, so every public method
 * follows the same delegate, audit, return sequence.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.Collection;

public class PlaceRepo implements IPlaceRepo {
    IPlaceRepoModule placeRepoModule;
    IApiUsageUtil apiUsageUtil;

    /**
     * Resolves both collaborators from the shared ClassFactory instance.
     */
    public PlaceRepo() {
        this(ClassFactory.getInstance());
    }

    public PlaceRepo(ClassFactory classFactory) {
        this(classFactory.resolve(IPlaceRepoModule.class),classFactory.resolve(IApiUsageUtil.class));
    }

    /**
     * A null collaborator is rejected with IllegalStateException, so the methods below can call
     * both fields without null checks.
     */
    public PlaceRepo(IPlaceRepoModule placeRepoModule, IApiUsageUtil apiUsageUtil) {
        if ((placeRepoModule == null) || (apiUsageUtil == null)) {
            throw new IllegalStateException();
        }
        this.placeRepoModule = placeRepoModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place) {
        ResultData<PlaceID> res = placeRepoModule.addPlace(place);
        // The audit is sent whether the result succeeded or failed, and it comes after the module
        // call so it records the actual outcome.
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey) {
        ResultData<PlaceID> res = placeRepoModule.addPlace(place,semanticKey);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces() {
        ResultData<Collection<TSOPlace>> res = placeRepoModule.getAllPlaces();
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result removePlace(PlaceID placeId) {
        // Removal returns a plain Result with no data, but it is audited the same way as the
        // data-bearing calls.
        Result res = placeRepoModule.removePlace(placeId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOPlace> getPlace(PlaceID placeId) {
        ResultData<TSOPlace> res = placeRepoModule.getPlace(placeId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<PlaceID> getPlaceId(SemanticKey semanticKey) {
        ResultData<PlaceID> res = placeRepoModule.getPlaceId(semanticKey);
        apiUsageUtil.sendAudit(res);
        return res;
    }
}
