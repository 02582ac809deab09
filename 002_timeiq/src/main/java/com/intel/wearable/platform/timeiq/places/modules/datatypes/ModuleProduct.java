/*
 * Holds one product of a module: a type plus string content, and converts it to and from a map
 * keyed by the two field-name constants. getClassOfType tells which class the content stands for
 * under a given type, and equals and hashCode both use the same two fields, so equal products land
 * in the same hash bucket.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

import java.util.HashMap;
import java.util.Map;

public class ModuleProduct implements IMappable {

    /**
     * Both map methods read and write under these keys, so renaming either one makes older maps
     * unreadable by initObjectFromMap.
     */
    public static final String MODULE_PRODUCT_TYPE_FIELD = "m_type";
    public static final String CONTENT_FIELD = "m_content";

    ModuleProductType m_type;
    String m_content;

    public ModuleProduct() {
    }

    public ModuleProduct(ModuleProductType type, String content) {
        m_type = type;
        m_content = content;
    }

    public ModuleProductType getType() {
        return m_type;
    }

    public String getContent() {
        return m_content;
    }

    /**
     * @param type
     * @return the class of the content for the given product type, or null
     */
    public static Class getClassOfType(ModuleProductType type) {
        // VISIT_START and VISIT_END share Visit content, and any other type gives null; a null
        // type makes the switch throw NullPointerException.
        switch (type) {
            case VISIT_START:
            case VISIT_END:
                return Visit.class;
            case MOT_CHANGED:
                return MotInfo.class;
            default:
                return null;
        }
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            // valueOf throws IllegalArgumentException when the stored name matches no constant,
            // and NullPointerException when the type key is absent; a null map leaves both fields
            // as they were.
            this.m_type = ModuleProductType.valueOf((String) stringObjectMap.get(MODULE_PRODUCT_TYPE_FIELD));
            this.m_content = (String) stringObjectMap.get(CONTENT_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        //map
        Map<String, Object> objectMap = new HashMap<>();
        //module product type
        if (this.m_type != null) {
            // Null fields are skipped, so the map can hold zero, one or two entries.
            objectMap.put(MODULE_PRODUCT_TYPE_FIELD, m_type);
        }
        //content
        if (this.m_content != null) {
            objectMap.put(CONTENT_FIELD, m_content.toString());
        }
        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModuleProduct)) return false;

        ModuleProduct that = (ModuleProduct) o;

        // Content is compared with a null-safe equals and the type by identity, which is exact for
        // enum constants.
        if (m_content != null ? !m_content.equals(that.m_content) : that.m_content != null) return false;
        if (m_type != that.m_type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; for example, a product with both fields null hashes to
        // 0.
        int result = m_type != null ? m_type.hashCode() : 0;
        result = 31 * result + (m_content != null ? m_content.hashCode() : 0);
        return result;
    }
}
