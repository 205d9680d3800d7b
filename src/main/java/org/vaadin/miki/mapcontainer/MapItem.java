/*
 * Presents one held map as a Vaadin Item by handing out MapProperty objects bound to that map.
 * Properties are made on first request and cached, so the same object, with its read-only flag,
 * comes back each time. Property ids and types are read from the container, which keeps the item
 * in step with property changes made there.
 */
package org.vaadin.miki.mapcontainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.vaadin.data.Item;
import com.vaadin.data.Property;

/**
 * Item over one map of a {@link MapContainer}. Its properties are the container's, so they cannot
 * be added or removed here.
 */
public class MapItem implements Item {

    private final MapContainer container;

    private final Map<Object, Object> map;

    /**
     * Cache of properties handed out; entries are never removed.
     */
    private final Map<Object, MapProperty> properties = new HashMap<Object, MapProperty>();

    public MapItem(MapContainer container, Map<Object, Object> map) {
        this.container = container;
        this.map = map;
    }

    Map<Object, Object> getMap() {
        return map;
    }

    @Override
    public MapProperty getItemProperty(Object id) {
        // Checking the container first makes a removed property return null even if it is still
        // cached.
        if (container.getType(id) == null) {
            return null;
        }
        MapProperty property = properties.get(id);
        if (property == null) {
            property = new MapProperty(container, map, id);
            properties.put(id, property);
        }
        return property;
    }

    @Override
    public Collection<Object> getItemPropertyIds() {
        return container.getContainerPropertyIds();
    }

    @Override
    public boolean addItemProperty(Object id, Property property) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("properties are added through the container");
    }

    @Override
    public boolean removeItemProperty(Object id) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("properties are removed through the container");
    }
}
