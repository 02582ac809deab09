package com.intel.wearable.platform.timeiq.api.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.places.datatypes.GeographicData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;

/**
 * Mutable builder for TSOPlace; all fields start null, and build passes them on as they are.
 */
public class TSOPlaceBuilder {

    private String m_name;
    private GeographicData m_geoData;
    private String m_addressData;
    private PlaceID m_placeId;
    private ManualPlaceSource m_manualPlaceSource;


    /**
     * ctor
     */
    public TSOPlaceBuilder() {
    }


    /**
     * ctor
     *
     * @param place place
     */
    public TSOPlaceBuilder(TSOPlace place) {
        // Copies references from place, so the same GeographicData object is shared until a setter
        // replaces it.
        m_name = place.getName();
        m_geoData = place.getGeoData();
        m_addressData = place.getAddress();
        m_placeId = place.getPlaceId();
        m_manualPlaceSource = place.getManualPlaceSource();
    }


    /**
     * construct tso place from input
     *
     * @return tso place
     */
    public TSOPlace build() {
        // May be called more than once; each call yields a new TSOPlace from the current values.
        return new TSOPlace(
                m_name,
                m_geoData,
                m_addressData,
                m_placeId,
                m_manualPlaceSource);
    }


    /**
     * set place name
     *
     * @param name place name
     * @return place builder
     */
    public TSOPlaceBuilder setName(String name) {
        m_name = name;
        return this;
    }


    /**
     * set geographic data
     *
     * @param geoData geographic data
     * @return place builder
     */
    public TSOPlaceBuilder setGeoData(GeographicData geoData) {
        this.m_geoData = geoData;
        return this;
    }


    /**
     * set center
     *
     * @param center center
     * @return place builder
     */
    public TSOPlaceBuilder setCenter(TSOCoordinate center) {
        // Keeps any envelope already set; on a fresh builder the envelope stays null.
        DBPolygon polygon = null;
        if (m_geoData != null) {
            polygon = m_geoData.getEnvelope();
        }

        // A new GeographicData is made rather than changing the current one, so data shared with
        // the source place is left as it was.
        return setGeoData(new GeographicData(center, polygon));
    }


    /**
     * set place envelope
     *
     * @param envelope polygon
     * @return place builder
     */
    public TSOPlaceBuilder setEnvelope(DBPolygon envelope) {
        // Mirror of setCenter: keeps the existing center, or null if none was set.
        TSOCoordinate center = null;
        if (m_geoData != null) {
            center = m_geoData.getCenter();
        }

        return setGeoData(new GeographicData(center, envelope));
    }


    /**
     * set address data
     *
     * @param addressData address data
     * @return place builder
     */
    public TSOPlaceBuilder setAddressData(String addressData) {
        m_addressData = addressData;
        return this;
    }


    /**
     * set manual place source
     *
     * @param manualPlaceSource manual place source
     * @return place builder
     */
    public TSOPlaceBuilder setManualPlaceSource(ManualPlaceSource manualPlaceSource) {
        m_manualPlaceSource = manualPlaceSource;
        return this;
    }
}
