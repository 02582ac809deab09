/*
 * Exercises PlaceRepo over the in-memory daos: adding places with and without a semantic key,
 * looking them up by key and by id, listing, removing, and rejecting bad input. One SDK start and
 * one repo serve both tests, so the store persists between them. Each test therefore uses its own
 * keys, and names() skips the WORK place so that its listing does not depend on the test order.
 */
package com.intel.wearable.platform.timeiq.platform.java.store;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The place repo (new PlaceRepo()) over the MEMORY daos. */
public class PlaceRepoTest {

    /**
     * Shared by both tests; places added by one stay visible to the other.
     */
    private static PlaceRepo s_repo;

    @BeforeClass
    public static void startOnMemory() {
        // Started once for the class; a second start per test is not needed, because the repo only
        // reads the running SDK's daos.
        JavaSdkStart.start(new TSOUserInfo("places-user", "Places User"), null, JavaSdkStart.Daos.MEMORY, null, null);
        s_repo = new PlaceRepo();
    }

    @Test
    public void addGetListAndRemovePlaces() {
        // HOME is given explicitly. The returned id is user-defined and is also what a lookup by
        // the HOME key finds.
        ResultData<PlaceID> home = s_repo.addPlace(new TSOPlace(32.1, 34.8, "My Home", "1 Main St"), SemanticKey.HOME);
        assertEquals(ResultCode.SUCCESS, home.getResultCode());
        assertEquals(SourceDataType.USER_DEFINED, home.getData().getSourceDataType());
        assertEquals(home.getData(), s_repo.getPlaceId(SemanticKey.HOME).getData());
        // Without a key the trimmed name becomes the key.
        ResultData<PlaceID> gym = s_repo.addPlace(new TSOPlace(32.2, 34.9, " Gym ", null));
        assertEquals(ResultCode.SUCCESS, gym.getResultCode());
        assertEquals(gym.getData(), s_repo.getPlaceId(new SemanticKey("Gym")).getData());

        // The stored place returns the name, address, coordinates and key it was added with.
        TSOPlace stored = s_repo.getPlace(home.getData()).getData();
        assertEquals("My Home", stored.getName());
        assertEquals("1 Main St", stored.getAddress());
        assertEquals(34.8, stored.getCoordinate().getLongitude(), 1e-9);
        assertEquals(SemanticKey.HOME, stored.getSemanticKey());
        // Sorted names: " Gym " keeps its spaces and sorts before "My Home" because a space comes
        // before any letter.
        assertEquals("[ Gym , My Home]", names());

        assertEquals(ResultCode.SUCCESS, s_repo.removePlace(gym.getData()).getResultCode());
        // After removal, the lookup by id and the lookup by key fail with different codes:
        // GENERAL_ERROR and ERROR_NO_PLACE_FOUND.
        assertEquals(ResultCode.GENERAL_ERROR, s_repo.getPlace(gym.getData()).getResultCode());
        assertEquals(ResultCode.ERROR_NO_PLACE_FOUND, s_repo.getPlaceId(new SemanticKey("Gym")).getResultCode());
        assertEquals("[My Home]", names());
        // The removed key is free again.
        assertEquals(ResultCode.SUCCESS, s_repo.addPlace(new TSOPlace(32.3, 35.0, "Gym", null)).getResultCode());
    }

    @Test
    public void rejectedAddsAndRemovesLeaveTheRepoAsItWas() {
        // A WORK place that the next add tries to take again.
        PlaceID work = s_repo.addPlace(new TSOPlace(31.0, 34.0, "Office", null), SemanticKey.WORK).getData();
        ResultData<PlaceID> again = s_repo.addPlace(new TSOPlace(31.5, 34.5, "Other office", null), SemanticKey.WORK);
        // A second add under a taken key fails with PLACE_ALREADY_EXISTS and no id, and the first
        // place stays under WORK.
        assertEquals(ResultCode.PLACE_ALREADY_EXISTS, again.getResultCode());
        assertNull(again.getData());
        assertEquals(work, s_repo.getPlaceId(SemanticKey.WORK).getData());
        // A PlaceID built from the key alone finds the same place as the returned id.
        assertEquals("Office", s_repo.getPlace(new PlaceID(SemanticKey.WORK)).getData().getName());

        // A null key, null lookup key and null id are each rejected as an illegal parameter.
        // Removing an unknown id gives GENERAL_ERROR, and WORK is still intact afterwards.
        assertEquals(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, s_repo.addPlace(new TSOPlace(31.0, 34.0, "No key", null), null).getResultCode());
        assertEquals(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, s_repo.getPlaceId(null).getResultCode());
        assertEquals(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, s_repo.removePlace(null).getResultCode());
        assertEquals(ResultCode.GENERAL_ERROR, s_repo.removePlace(new PlaceID("no-such-id", SourceDataType.USER_DEFINED)).getResultCode());
        assertEquals(work, s_repo.getPlaceId(SemanticKey.WORK).getData());
    }

    /**
     * Names of all stored places except the WORK one, sorted, as a list string such as "[My
     * Home]".
     */
    private static String names() {
        List<String> names = new ArrayList<>();
        for (TSOPlace place : s_repo.getAllPlaces().getData()) {
            if (!place.getSemanticKey().isWork()) {
                names.add(place.getName());
            }
        }
        // Sorted because the test does not rely on the order getAllPlaces returns.
        java.util.Collections.sort(names);
        return names.toString();
    }
}
