package com.intel.wearable.platform.timeiq.api.common.protocol.interfaces;

import java.util.Map;

/**
 * An object that is stored and sent as a map of plain values: initObjectFromMap reads back what
 * objectToMap writes.
 */
public interface IMappable {

    void initObjectFromMap(Map<String, Object> map);

    Map<String, Object> objectToMap();
}
