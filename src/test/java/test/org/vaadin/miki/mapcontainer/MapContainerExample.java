/*
 * Builds a container with name and age properties holding ann and bob, adds cid through addItem
 * and its properties, then adds dee with an extra city key. Sorting ascending by age gives dee 19,
 * bob 27, ann 34, cid 41. Each line prints name, age and city in the container's property order,
 * with city null for every item but dee.
 */
package test.org.vaadin.miki.mapcontainer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.vaadin.miki.mapcontainer.MapContainer;
import org.vaadin.miki.mapcontainer.MapProvider;

/**
 * Example of a caller: builds a container from its own provider, adds items, sorts them and prints
 * them in the container's order.
 */
public class MapContainerExample {

    public static void main(String[] args) {
        MapContainer container = new MapContainer(new MapProvider() {

            @Override
            public Map<Object, Class<?>> getPropertiesMap() {
                Map<Object, Class<?>> properties = new LinkedHashMap<Object, Class<?>>();
                properties.put("name", String.class);
                properties.put("age", Integer.class);
                return properties;
            }

            @Override
            public Map<Object, Map<Object, Object>> getDataSetMap() {
                Map<Object, Map<Object, Object>> data = new LinkedHashMap<Object, Map<Object, Object>>();
                data.put("ann", person("Ann", 34));
                data.put("bob", person("Bob", 27));
                return data;
            }
        });

        // addItem returns an item whose map holds null for name and age; setValue writes "Cid"
        // into that map.
        container.addItem("cid").getItemProperty("name").setValue("Cid");
        container.getContainerProperty("cid", "age").setValue(41);

        Map<Object, Object> dee = person("Dee", 19);
        dee.put("city", "Oslo");
        // In this mode city becomes a String property; REMOVE_PROPERTIES_FROM_MAP would instead
        // delete city from dee.
        container.addMap("dee", dee, MapContainer.AddingMode.ADD_NEW_PROPERTIES_TO_CONTAINER);

        // age is typed Integer, which is Comparable, so it is a sortable property.
        container.sort(new Object[] { "age" }, new boolean[] { true });

        for (Object id : container.getItemIds()) {
            StringBuilder line = new StringBuilder(String.valueOf(id));
            for (Object propertyId : container.getContainerPropertyIds()) {
                // getMap returns the held map, so values are read straight from it.
                line.append(' ').append(propertyId).append('=').append(container.getMap(id).get(propertyId));
            }
            System.out.println(line);
        }
    }

    private static Map<Object, Object> person(String name, int age) {
        // A HashMap's order does not matter here, since printing follows the container's property
        // order.
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("name", name);
        map.put("age", age);
        return map;
    }
}
