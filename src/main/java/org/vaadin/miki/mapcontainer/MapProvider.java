package org.vaadin.miki.mapcontainer;

import java.util.Map;

/**
 * Source of the data for a {@link MapContainer}: the properties with their types and one map of
 * values per item.
 */
public interface MapProvider {

    /**
     * @return property ids mapped to their types
     */
    Map<Object, Class<?>> getPropertiesMap();

    /**
     * @return item ids mapped to each item's map of property values, in the items' order
     */
    Map<Object, Map<Object, Object>> getDataSetMap();
}
