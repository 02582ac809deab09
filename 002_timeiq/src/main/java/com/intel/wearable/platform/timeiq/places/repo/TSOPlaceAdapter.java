/*
 * Converts a TSOPlace into a ManualPlace for storage. It carries over the center coordinate,
 * address, name and manual source, and adds the identifier of the current user. The semantic key
 * comes from the place itself or from a key the caller passes.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

public class TSOPlaceAdapter {
    private final TSOPlace m_place;
    private final SemanticKey m_semanticKey;
    private final IAuthorizationManager m_authMgr;

    {
        m_authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
    }

    public TSOPlaceAdapter(TSOPlace place) {
        m_place = place;
        m_semanticKey = place.getSemanticKey();
    }

    /**
     * The given key replaces any key the place holds, and it is stored without a null check.
     */
    public TSOPlaceAdapter(TSOPlace place, SemanticKey semanticKey){
        m_place = place;
        m_semanticKey = semanticKey;
    }

    public ManualPlace createNewManualPlace() {
        // The place must have geo data with a center; only its latitude and longitude go into the
        // Coord.
        TSOCoordinate center = m_place.getGeoData().getCenter();

        Coord coordinate = new Coord(center.getLatitude(), center.getLongitude());
        ManualPlace newPlace = new ManualPlace(m_authMgr.getUserInfo().getIdentifier(),coordinate, m_place.getAddressData(),
                m_place.getName(), m_semanticKey, m_place.getManualPlaceSource());
        return newPlace;
    }

    class IllegalPlaceConversionException extends Exception {
        public IllegalPlaceConversionException(String msg) {
            super(msg);
        }

        public IllegalPlaceConversionException(String msg, Exception reason) {
            super(msg, reason);
        }
    }
}
