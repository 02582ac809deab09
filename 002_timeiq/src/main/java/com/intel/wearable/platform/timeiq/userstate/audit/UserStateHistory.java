/*
 * Stores a VIPs snapshot as a database object: a flag for whether it is the initial state, plus an
 * optional UserStateDataVisitsAudit. Writing adds both to the base class map, nesting the visits
 * audit's own map, and reading restores the base fields before them. toString renders a short
 * readable entry from the base creation time and the places.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class UserStateHistory extends ATSOBaseDBObject
{

    private final String INITIAL_STATE = "m_initialState";
    private boolean m_initialState;
    private final String VIPS = "m_vips";
    private UserStateDataVisitsAudit m_vips;

    public UserStateHistory()
    {
        super();
    }


    public UserStateHistory(boolean initialState, UserStateDataVisitsAudit vips)
    {
        m_initialState = initialState;
        m_vips = vips;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        if ( map != null )
        {
            super.initObjectFromMap(map);
            // The flag is unboxed straight from the map, so this key must hold a Boolean.
            m_initialState = (Boolean)map.get(INITIAL_STATE);
            Map<String, Object> dataMap = (Map<String, Object>)map.get(VIPS);
            if ( dataMap != null )
            {
                m_vips = new UserStateDataVisitsAudit();
                m_vips.initObjectFromMap(dataMap);
            }
        }
    }


    @Override
    public Map<String, Object> objectToMap()
    {
        // The base map is taken first and the subclass keys are added into it.
        Map<String, Object> objectMap = super.objectToMap();
        objectMap.put(INITIAL_STATE, m_initialState);
        if ( m_vips != null )
        {
            objectMap.put(VIPS, m_vips.objectToMap());
        }
        return objectMap;
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Example output: an initial-state entry starts with '*', then the trimmed creation time
        // and a newline, then one line per place with its semantic key identifier and the first
        // four characters of its identifier, followed by "...".
        if ( m_initialState )
        {
            sb.append('*');
        }
        sb.append(PlacesTimeFormatUtil.convertTimeStampToDateString(creationTime, DateFormatType.TRIMMED)).append('\n');

        if ( m_vips != null && m_vips.getVisits() != null )
        {
            for ( PlaceID pid : m_vips.getVisits() )
            {
                sb.append(pid.getSemanticKey().getIdentifier()).append(" (").append(pid.getIdentifier().substring(0, 4))
                        .append("...)\n");
            }
        }
        else
        {
            // A missing visits audit or set prints the word null in place of the place lines.
            sb.append("null");
        }
        return sb.toString();
    }
}
