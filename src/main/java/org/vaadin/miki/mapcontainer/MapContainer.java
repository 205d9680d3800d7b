/*
 * Serves a set of maps through Vaadin's indexed, sortable container interface, one map per item.
 * Three structures share the state: types keeps property ids and their classes in the order they
 * were added, itemIds keeps the item order used for indexing, navigation and sorting, and items
 * finds each id's MapItem. addMap and addItemAt give a map a key for every property before insert
 * stores it, while the constructor stores provider maps as given. Adding or removing a property
 * rewrites every held map. Sorting reorders only itemIds and leaves the maps untouched.
 */
package org.vaadin.miki.mapcontainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vaadin.data.Container;
import com.vaadin.data.util.DefaultItemSorter;
import com.vaadin.data.util.ItemSorter;

/**
 * Container serving a set of maps, one map per item. Each item's map is held as given, so changes
 * made through the container's properties land in the caller's maps.
 */
public class MapContainer implements Container.Indexed, Container.Sortable {

    /**
     * What {@link MapContainer#addMap(Object, Map, AddingMode)} does with keys the container does
     * not know.
     */
    public enum AddingMode {
        /** Unknown keys are removed from the added map. */
        REMOVE_PROPERTIES_FROM_MAP,
        /** Unknown keys become container properties, typed by their values' classes. */
        ADD_NEW_PROPERTIES_TO_CONTAINER
    }

    /**
     * The LinkedHashMap keeps property ids in the order they were added, which is the order
     * getContainerPropertyIds returns.
     */
    private final Map<Object, Class<?>> types = new LinkedHashMap<Object, Class<?>>();

    /**
     * The item order; index and previous/next lookups search it with indexOf, so they take time
     * linear in the item count.
     */
    private final List<Object> itemIds = new ArrayList<Object>();

    /**
     * Id lookup for containsId and getItem, so these never scan itemIds.
     */
    private final Map<Object, MapItem> items = new HashMap<Object, MapItem>();

    /**
     * Compares ids by reading their property values back through this container while sort runs.
     */
    private final ItemSorter sorter = new DefaultItemSorter();

    /**
     * Creates the container with the provider's properties and items, in the data set's order.
     * 
     * @param provider
     *            source of the properties and the items' maps
     */
    public MapContainer(MapProvider provider) {
        types.putAll(provider.getPropertiesMap());
        for (Map.Entry<Object, Map<Object, Object>> entry : provider.getDataSetMap().entrySet()) {
            // Passing the current size appends, so items keep the provider map's iteration order;
            // these maps are not given missing keys, so a property absent from one reads as null.
            insert(itemIds.size(), entry.getKey(), entry.getValue());
        }
    }

    private MapItem insert(int index, Object itemId, Map<Object, Object> map) {
        MapItem item = new MapItem(this, map);
        // A negative index or one past the end appends instead of throwing: with 3 ids, index 7
        // puts the new id at position 3.
        itemIds.add(index < 0 || index > itemIds.size() ? itemIds.size() : index, itemId);
        // put replaces an existing entry, so callers check containsId first; otherwise itemIds
        // would hold the id twice.
        items.put(itemId, item);
        return item;
    }

    /**
     * Appends the given map as an item; the map itself is held, not a copy.
     * 
     * @param itemId
     *            id of the new item
     * @param map
     *            the item's values; gets a key for each container property it lacks
     * @param mode
     *            what to do with the map's keys the container does not know
     * @return the new item, or null when the id is already in the container
     */
    public MapItem addMap(Object itemId, Map<Object, Object> map, AddingMode mode) {
        if (containsId(itemId)) {
            return null;
        }
        // The explicit iterator lets REMOVE_PROPERTIES_FROM_MAP delete entries during the loop
        // without a ConcurrentModificationException.
        for (Iterator<Map.Entry<Object, Object>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, Object> entry = iterator.next();
            if (types.containsKey(entry.getKey())) {
                continue;
            }
            if (mode == AddingMode.REMOVE_PROPERTIES_FROM_MAP) {
                iterator.remove();
            } else {
                Object value = entry.getValue();
                // The type comes from this map's value, or Object for null. Existing items get the
                // key with null, but this map is not yet in items, so its own value stays:
                // "city"->"Oslo" adds a String property and gives every other item city=null.
                addContainerProperty(entry.getKey(), value == null ? Object.class : value.getClass(), null);
            }
        }
        // Filling runs after the loop, so keys just turned into properties are already present and
        // keep their values.
        return insert(itemIds.size(), itemId, withAllProperties(map));
    }

    /**
     * Changes and returns the same map; existing values stay and each missing property key is
     * added with null.
     */
    private Map<Object, Object> withAllProperties(Map<Object, Object> map) {
        for (Object propertyId : types.keySet()) {
            if (!map.containsKey(propertyId)) {
                map.put(propertyId, null);
            }
        }
        return map;
    }

    /**
     * @param itemId
     *            id of an item
     * @return the map behind the item, or null when there is no such item
     */
    public Map<Object, Object> getMap(Object itemId) {
        MapItem item = items.get(itemId);
        // The held map itself comes back, so writes to it show through the item's properties.
        return item == null ? null : item.getMap();
    }

    @Override
    public MapItem getItem(Object itemId) {
        return items.get(itemId);
    }

    @Override
    public Collection<Object> getContainerPropertyIds() {
        // A live read-only view that reflects properties added or removed later.
        return Collections.unmodifiableCollection(types.keySet());
    }

    @Override
    public Collection<Object> getItemIds() {
        // A live read-only view, so its order changes after sort or an insertion.
        return Collections.unmodifiableList(itemIds);
    }

    @Override
    public MapProperty getContainerProperty(Object itemId, Object propertyId) {
        MapItem item = items.get(itemId);
        // Null both for an unknown item and, through MapItem, for an unknown property.
        return item == null ? null : item.getItemProperty(propertyId);
    }

    @Override
    public Class<?> getType(Object propertyId) {
        return types.get(propertyId);
    }

    @Override
    public int size() {
        return itemIds.size();
    }

    @Override
    public boolean containsId(Object itemId) {
        return items.containsKey(itemId);
    }

    @Override
    public MapItem addItem(Object itemId) throws UnsupportedOperationException {
        return addItemAt(itemIds.size(), itemId);
    }

    @Override
    public Object addItem() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("items are added under an id");
    }

    @Override
    public boolean removeItem(Object itemId) throws UnsupportedOperationException {
        // Removing from items first makes an unknown id return false without touching itemIds.
        if (items.remove(itemId) == null) {
            return false;
        }
        itemIds.remove(itemId);
        return true;
    }

    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue)
            throws UnsupportedOperationException {
        if (types.containsKey(propertyId)) {
            // A duplicate id throws here rather than returning false.
            throw new UnsupportedOperationException("property " + propertyId + " already exists");
        }
        // A null default is accepted for any type; an Integer property with default "x" throws.
        if (defaultValue != null && !type.isInstance(defaultValue)) {
            throw new IllegalArgumentException("default value is not of type " + type.getName());
        }
        types.put(propertyId, type);
        // Each held map gets the key set to the default, replacing any value it already had under
        // that key.
        for (MapItem item : items.values()) {
            item.getMap().put(propertyId, defaultValue);
        }
        return true;
    }

    @Override
    public boolean removeContainerProperty(Object propertyId) throws UnsupportedOperationException {
        if (!types.containsKey(propertyId)) {
            return false;
        }
        // MapItem may still cache a property for this id, but its getItemProperty returns null
        // once the type is gone.
        types.remove(propertyId);
        for (MapItem item : items.values()) {
            item.getMap().remove(propertyId);
        }
        return true;
    }

    @Override
    public boolean removeAllItems() throws UnsupportedOperationException {
        itemIds.clear();
        items.clear();
        return true;
    }

    @Override
    public Object nextItemId(Object itemId) {
        int index = itemIds.indexOf(itemId);
        // An unknown id gives index -1 and the last id gives index+1 == size, so both return null.
        return index < 0 || index + 1 >= itemIds.size() ? null : itemIds.get(index + 1);
    }

    @Override
    public Object prevItemId(Object itemId) {
        int index = itemIds.indexOf(itemId);
        // index <= 0 covers both an unknown id (-1) and the first id.
        return index <= 0 ? null : itemIds.get(index - 1);
    }

    @Override
    public Object firstItemId() {
        return itemIds.isEmpty() ? null : itemIds.get(0);
    }

    @Override
    public Object lastItemId() {
        return itemIds.isEmpty() ? null : itemIds.get(itemIds.size() - 1);
    }

    @Override
    public boolean isFirstId(Object itemId) {
        return !itemIds.isEmpty() && itemIds.get(0).equals(itemId);
    }

    @Override
    public boolean isLastId(Object itemId) {
        return !itemIds.isEmpty() && itemIds.get(itemIds.size() - 1).equals(itemId);
    }

    @Override
    public Object addItemAfter(Object previousItemId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("items are added under an id");
    }

    @Override
    public MapItem addItemAfter(Object previousItemId, Object newItemId) throws UnsupportedOperationException {
        int index = itemIds.indexOf(previousItemId);
        // A null previous id that is not in the list gives index -1, so the new item goes to
        // position 0; any other unknown id returns null.
        if (previousItemId != null && index < 0) {
            return null;
        }
        return addItemAt(index + 1, newItemId);
    }

    @Override
    public int indexOfId(Object itemId) {
        return itemIds.indexOf(itemId);
    }

    @Override
    public Object getIdByIndex(int index) {
        // List.get throws IndexOutOfBoundsException outside 0..size-1.
        return itemIds.get(index);
    }

    @Override
    public List<Object> getItemIds(int startIndex, int numberOfItems) {
        // The end is clipped to the size: with 5 ids, start 3 and count 10 yield the ids at 3 and
        // 4. A copy is returned so later reordering does not change it.
        int end = Math.min(itemIds.size(), startIndex + numberOfItems);
        return new ArrayList<Object>(itemIds.subList(startIndex, end));
    }

    @Override
    public Object addItemAt(int index) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("items are added under an id");
    }

    @Override
    public MapItem addItemAt(int index, Object newItemId) throws UnsupportedOperationException {
        if (containsId(newItemId)) {
            return null;
        }
        // The new item's map holds every current property with a null value.
        return insert(index, newItemId, withAllProperties(new HashMap<Object, Object>()));
    }

    @Override
    public void sort(Object[] propertyId, boolean[] ascending) {
        // The sorter must get the properties before Collections.sort uses it as the comparator of
        // itemIds.
        sorter.setSortProperties(this, propertyId, ascending);
        Collections.sort(itemIds, sorter);
    }

    @Override
    public Collection<Object> getSortableContainerPropertyIds() {
        List<Object> sortable = new ArrayList<Object>();
        for (Map.Entry<Object, Class<?>> entry : types.entrySet()) {
            // Only Comparable types qualify, so a property typed Object, as addMap makes from a
            // null value, is never sortable.
            if (Comparable.class.isAssignableFrom(entry.getValue())) {
                sortable.add(entry.getKey());
            }
        }
        return sortable;
    }
}
