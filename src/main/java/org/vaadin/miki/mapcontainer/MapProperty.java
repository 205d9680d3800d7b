package org.vaadin.miki.mapcontainer;

import java.util.Map;

import com.vaadin.data.Property;

/**
 * Property over one key of one item's map. Values are read from and written to that map; the type
 * is the container's type for the key.
 */
public class MapProperty implements Property<Object> {

    private final MapContainer container;

    private final Map<Object, Object> map;

    private final Object propertyId;

    private boolean readOnly;

    public MapProperty(MapContainer container, Map<Object, Object> map, Object propertyId) {
        this.container = container;
        this.map = map;
        this.propertyId = propertyId;
    }

    @Override
    public Object getValue() {
        return map.get(propertyId);
    }

    @Override
    public void setValue(Object newValue) throws ReadOnlyException {
        if (readOnly) {
            throw new ReadOnlyException();
        }
        map.put(propertyId, newValue);
    }

    @Override
    public Class<?> getType() {
        return container.getType(propertyId);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean newStatus) {
        readOnly = newStatus;
    }
}
