/*
 * Tests MapContainer, an ordered container of map-backed items, against a fixed data set from an
 * anonymous MapProvider. Before each test a fresh container is built from getMapProvider, so every
 * test starts with items "0", "1" and "2" in that order, each with properties "prop" (Integer) and
 * "other" (String), and no change carries over into another test. The tests cover lookup, ordered
 * navigation (first, last, next, previous, index), adding at the end, after an id or at an index,
 * removal, adding and removing properties, sorting, writing values and adding raw maps under both
 * AddingMode values. After each change they check the neighbours on both sides of the position
 * that changed.
 */
package test.org.vaadin.miki.mapcontainer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.vaadin.miki.mapcontainer.MapContainer;
import org.vaadin.miki.mapcontainer.MapItem;
import org.vaadin.miki.mapcontainer.MapProperty;
import org.vaadin.miki.mapcontainer.MapProvider;

import com.vaadin.data.Property;

/**
 * Each test reads or changes only the container field, and relies on the exact values supplied by
 * getMapProvider at the bottom of the class.
 */
public class MapContainerTest {

    /**
     * Rebuilt before every test by setupProvider, so tests that add, remove or sort items leave
     * nothing behind for later tests.
     */
    protected MapContainer container;

    /**
     * Setup container
     * 
     * @throws Exception
     */
    @Before
    public void setupProvider() throws Exception {
        // The provider is asked for fresh maps here, and the container is built from its property
        // map and its data-set map.
        container = new MapContainer(getMapProvider());
    }

    /**
     * Test existing item is returned
     */
    @Test
    public void testGetItem() {
        // Item ids are the String keys of the data-set map, so "0" must be looked up as a String,
        // not as the Integer 0.
        MapItem item = container.getItem("0");
        Assert.assertNotNull(item);
    }

    /**
     * Test properties are properly returned
     */
    @Test
    public void testGetContainerPropertyIds() {
        Collection<Object> props = container.getContainerPropertyIds();

        // The fixture defines exactly two properties, so the size check together with containsAll
        // pins the set to {"prop", "other"}. The property map is a HashMap, so its order is not
        // defined and only membership is compared.
        Assert.assertEquals(2, props.size());
        Assert.assertTrue(props.containsAll(Arrays.asList(new String[] { "prop", "other" })));
    }

    /**
     * Test ids are properly returned
     */
    @Test
    public void testGetItemIds() {
        // The expected ids go into a set because this test checks membership only; the order of
        // ids is checked elsewhere through index and navigation calls.
        HashSet<String> set = new HashSet<String>(Arrays.asList("0", "1", "2"));

        Collection<Object> ids = container.getItemIds();

        Assert.assertEquals(set.size(), ids.size());
        // Equal sizes plus containment both ways prove the two collections hold the same ids, even
        // though they are different collection types.
        Assert.assertTrue(set.containsAll(ids) && ids.containsAll(set));
    }

    /**
     * Test getting proper property
     */
    @Test
    public void testGetContainerProperty() {
        MapProperty prop = container.getContainerProperty("0", "prop");

        // The literal 1 is autoboxed to Integer, so this passes only when the stored value is an
        // Integer equal to 1, as put for item "0" in the fixture.
        Assert.assertEquals(1, prop.getValue());
        Assert.assertEquals(Integer.class, prop.getType());

        // Item "2" has no "other" entry in its map, yet a property object is still expected, with
        // a null value and the type the container declares.
        prop = container.getContainerProperty("2", "other");

        Assert.assertNull(prop.getValue());
        Assert.assertEquals(String.class, prop.getType());

        // no item
        Assert.assertNull(container.getContainerProperty("BLAH", "prop"));
        // no property
        Assert.assertNull(container.getContainerProperty("0", "BLAH"));
        // no both
        Assert.assertNull(container.getContainerProperty("BLAH", "BLAHAH"));
    }

    /**
     * Test getting type of a property
     */
    @Test
    public void testGetType() {
        // Types come from the provider's property map, not from stored values; an unknown id gives
        // null rather than an exception.
        Assert.assertEquals(String.class, container.getType("other"));
        Assert.assertEquals(Integer.class, container.getType("prop"));
        Assert.assertNull(container.getType("anything"));
    }

    /**
     * Test item count is proper
     */
    @Test
    public void testSize() {
        // Three entries in the fixture data set give a size of 3.
        Assert.assertEquals(3, container.size());
    }

    /**
     * Test id check is proper
     */
    @Test
    public void testContainsId() {
        Assert.assertTrue(container.containsId("2"));
        Assert.assertTrue(container.containsId("1"));
        Assert.assertTrue(container.containsId("0"));
        // Integer 0 is not equal to the String "0", so numeric ids are not found. The same holds
        // for the Double 1.0 below, and null is reported as absent instead of throwing.
        Assert.assertFalse(container.containsId(0));
        Assert.assertFalse(container.containsId(3));
        Assert.assertFalse(container.containsId("3"));
        Assert.assertFalse(container.containsId(null));
        Assert.assertFalse(container.containsId(1.0));
    }

    /**
     * Test adding items
     * 
     * @see MapContainer#addItem(Object)
     */
    @Test
    public void testAddItemObject() {
        // Checks the starting state first, so the later checks clearly come from the add and not
        // from the fixture.
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // Adding by id alone appends the new item after the current last item, "2".
        MapItem item = container.addItem("foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        // With three items at indexes 0 to 2, the appended item takes index 3, and the index of
        // "1" stays at 1 (checked below).
        Assert.assertEquals(3, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(3));
        Assert.assertNull(container.nextItemId("foo"));
        // The item before the new last item is the former last item, "2".
        Assert.assertEquals("2", container.prevItemId("foo"));

        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertFalse(container.isFirstId("foo"));
        // The new item becomes the last id while "0" stays the first.
        Assert.assertTrue(container.isLastId("foo"));

        // Appending must not shift the positions of earlier items.
        Assert.assertEquals(1, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            // The new item must expose one property for each container property, although no map
            // values were supplied for it.
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            // With no data given, every property of a new item starts with a null value.
            Assert.assertNull(item.getItemProperty(propId).getValue());
            // Each property's type must match the container-level type for the same id: Integer
            // for "prop", String for "other".
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Adding without param is not allowed
     * 
     * @see MapContainer#addItem()
     */
    @Test(expected = UnsupportedOperationException.class)
    public void testAddItem() {
        // A new item needs an explicit id; the no-argument form is expected to throw
        // UnsupportedOperationException.
        container.addItem();
    }

    /**
     * Test removing properly old item
     * 
     * @see MapContainer#removeItem(Object)
     */
    @Test
    public void testRemoveItem() {
        // Removing the middle item "1" leaves "0" and "2", which must now link directly to each
        // other in both directions.
        container.removeItem("1");

        Assert.assertEquals(2, container.size());
        Assert.assertFalse(container.containsId("1"));
        Assert.assertEquals("0", container.prevItemId("2"));
        Assert.assertEquals("2", container.nextItemId("0"));
        // An id that is no longer present gives -1 from indexOfId and null from navigation and
        // getItem, instead of throwing.
        Assert.assertEquals(-1, container.indexOfId("1"));
        Assert.assertNull(container.nextItemId("1"));
        Assert.assertNull(container.prevItemId("1"));
        Assert.assertFalse(container.isFirstId("1"));
        Assert.assertFalse(container.isLastId("1"));
        Assert.assertNull(container.getItem("1"));
        Assert.assertFalse(container.getItemIds().contains("1"));
        // first and last still proper
        Assert.assertEquals("0", container.firstItemId());
        // Removing a middle item must leave the first and last ids as they were.
        Assert.assertEquals("2", container.lastItemId());
    }

    /**
     * Test removing first item works properly
     * 
     * @see MapContainer#removeItem(Object)
     */
    @Test
    public void testRemoveFirstItem() {
        // Removing the first item makes "1" the new first id; "2" stays last.
        container.removeItem("0");

        Assert.assertEquals(2, container.size());
        Assert.assertFalse(container.containsId("0"));
        Assert.assertEquals("1", container.prevItemId("2"));
        Assert.assertEquals("2", container.nextItemId("1"));
        // The removed first id must be treated like any unknown id by every lookup below.
        Assert.assertEquals(-1, container.indexOfId("0"));
        Assert.assertNull(container.nextItemId("0"));
        Assert.assertNull(container.prevItemId("0"));
        Assert.assertFalse(container.isFirstId("0"));
        Assert.assertFalse(container.isLastId("0"));
        Assert.assertNull(container.getItem("0"));
        Assert.assertFalse(container.getItemIds().contains("0"));
        Assert.assertEquals("1", container.firstItemId());
        Assert.assertEquals("2", container.lastItemId());
    }

    /**
     * Test removing last item works properly
     * 
     * @see MapContainer#removeItem(Object)
     */
    @Test
    public void testRemoveLastItem() {
        // Removing the last item makes "1" the new last id; "0" stays first.
        container.removeItem("2");

        Assert.assertEquals(2, container.size());
        Assert.assertFalse(container.containsId("2"));
        // After removal the links run "0" to "1", and "1" has no successor.
        Assert.assertEquals("0", container.prevItemId("1"));
        Assert.assertEquals("1", container.nextItemId("0"));
        Assert.assertEquals(-1, container.indexOfId("2"));
        Assert.assertNull(container.nextItemId("2"));
        Assert.assertNull(container.prevItemId("2"));
        Assert.assertFalse(container.isFirstId("2"));
        Assert.assertFalse(container.isLastId("2"));
        Assert.assertNull(container.getItem("2"));
        Assert.assertFalse(container.getItemIds().contains("2"));
        Assert.assertEquals("0", container.firstItemId());
        Assert.assertEquals("1", container.lastItemId());
    }

    /**
     * Test removing non-existent item
     * 
     * @see MapContainer#removeItem(Object)
     */
    @Test
    public void testRemoveNoneExistingItem() {
        // Removing an unknown id is expected to do nothing and throw nothing; the item count stays
        // at 3.
        container.removeItem("foobar");

        Assert.assertEquals(3, container.size());
    }

    /**
     * Test adding new prop through container
     * 
     * @see MapContainer#addContainerProperty(Object, Class, Object)
     */
    @Test
    public void testAddContainerProperty() {
        // Adding a property with default value true should give every existing item a Boolean
        // property holding true.
        container.addContainerProperty("new", Boolean.class, true);

        // the new prop is in
        Assert.assertEquals(3, container.getContainerPropertyIds().size());
        Assert.assertTrue(container.getContainerPropertyIds().contains("new"));

        // check every item
        for (Object id : container.getItemIds()) {
            // ok for item
            MapItem item = container.getItem(id);
            MapProperty prop = item.getItemProperty("new");
            Assert.assertNotNull(prop);
            Assert.assertEquals(Boolean.class, prop.getType());
            // The default value must reach each item's own property and the container-level
            // property alike.
            Assert.assertEquals(true, prop.getValue());
            // on container level
            Assert.assertEquals(true, container.getContainerProperty(id, "new").getValue());
        }
    }

    /**
     * Cannot add existing prop
     * 
     * @see MapContainer#addContainerProperty(Object, Class, Object)
     */
    @Test(expected = UnsupportedOperationException.class)
    public void testAddContainerExistingProperty() {
        // "other" is already defined, so adding it again is expected to throw
        // UnsupportedOperationException rather than replace it.
        container.addContainerProperty("other", String.class, "whatever");
    }

    /**
     * Type must match value
     * 
     * @see MapContainer#addContainerProperty(Object, Class, Object)
     */
    @Test(expected = IllegalArgumentException.class)
    public void testAddContainerWrongTypeProperty() {
        // The default value false is a Boolean, not the declared String, so an
        // IllegalArgumentException is expected.
        container.addContainerProperty("foo", String.class, false);
    }

    /**
     * Test removing containered property
     * 
     * @see MapContainer#removeContainerProperty(Object)
     */
    @Test
    public void testRemoveContainerProperty() {
        // Removing "other" must shrink the definitions from 2 to 1 and remove the property from
        // every item.
        container.removeContainerProperty("other");

        Assert.assertEquals(1, container.getContainerPropertyIds().size());
        Assert.assertFalse(container.getContainerPropertyIds().contains("other"));

        // items have no more this prop
        for (Object id : container.getItemIds()) {
            MapItem item = container.getItem(id);
            // Each item must stop exposing "other", both through its own lookup and through the
            // container-level lookup.
            Assert.assertNull(item.getItemProperty("other"));
            Assert.assertNull(container.getContainerProperty(id, "other"));
        }
    }

    /**
     * Removing not existing properties is no-op
     * 
     * @see MapContainer#removeContainerProperty(Object)
     */
    @Test
    public void testRemoveContainerNoneProperty() {
        // Removing an unknown property must leave the two fixture properties defined.
        container.removeContainerProperty("anything");

        Assert.assertEquals(2, container.getContainerPropertyIds().size());
    }

    /**
     * Test cleaning up items
     * 
     * @see MapContainer#removeAllItems()
     */
    @Test
    public void testRemoveAllItems() {
        // After clearing, size drops to 0 and every former id is absent.
        container.removeAllItems();

        Assert.assertEquals(0, container.size());
        Assert.assertFalse(container.containsId("0"));
        Assert.assertFalse(container.containsId("1"));
        Assert.assertFalse(container.containsId("2"));
        // getItem on a cleared container returns null rather than throwing.
        Assert.assertNull(container.getItem("0"));
    }

    /**
     * Test getting next item id
     * 
     * @see MapContainer#nextItemId(Object)
     */
    @Test
    public void testNextItemId() {
        // Navigation follows the insertion order of the fixture's LinkedHashMap: "0", then "1",
        // then "2".
        Assert.assertEquals("1", container.nextItemId("0"));
        Assert.assertEquals("2", container.nextItemId("1"));
        // The last item has no successor, and an id that is not present ("123" as an Integer) also
        // gives null.
        Assert.assertNull(container.nextItemId("2"));
        Assert.assertNull(container.nextItemId(123));
    }

    /**
     * Test getting previous item id
     * 
     * @see MapContainer#prevItemId(Object)
     */
    @Test
    public void testPrevItemId() {
        Assert.assertEquals("0", container.prevItemId("1"));
        Assert.assertEquals("1", container.prevItemId("2"));
        // The first item has no predecessor, so null is expected.
        Assert.assertNull(container.prevItemId("0"));
        Assert.assertNull(container.prevItemId(123));
    }

    /**
     * Test first id
     * 
     * @see MapContainer#firstItemId()
     */
    @Test
    public void testFirstItemId() {
        // The first key inserted into the fixture data set is "0".
        Assert.assertEquals("0", container.firstItemId());
    }

    /**
     * Test last id
     * 
     * @see MapContainer#lastItemId()
     */
    @Test
    public void testLastItemId() {
        // The last key inserted into the fixture data set is "2".
        Assert.assertEquals("2", container.lastItemId());
    }

    /**
     * Check first id verification
     * 
     * @see MapContainer#isFirstId(Object)
     */
    @Test
    public void testIsFirstId() {
        for (String s : new String[] { "0", "1", "2" }) {
            // The expected result is true only for "0", so each of the three ids is tested against
            // the first position.
            Assert.assertEquals(s.equals("0"), container.isFirstId(s));
        }
    }

    /**
     * Check last id verification
     * 
     * @see MapContainer#isLastId(Object)
     */
    @Test
    public void testIsLastId() {
        for (String s : new String[] { "0", "1", "2" }) {
            // The expected result is true only for "2", the last position in fixture order.
            Assert.assertEquals(s.equals("2"), container.isLastId(s));
        }
    }

    /**
     * Cannot run addItemAfter without previous id specified
     * 
     * @see MapContainer#addItemAfter(Object)
     */
    @Test(expected = UnsupportedOperationException.class)
    public void testAddItemAfterObject() {
        // Like addItem(), the form without a new id is expected to throw
        // UnsupportedOperationException.
        container.addItemAfter("0");
    }

    /**
     * Test proper addition after given id, in the middle
     * 
     * @see MapContainer#addItemAfter(Object, Object)
     */
    @Test
    public void testAddItemAfterObjectObjectMiddle() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // Inserting after "1" places "foo" at index 2, between "1" and "2", and moves "2" from
        // index 2 to index 3.
        MapItem item = container.addItemAfter("1", "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(2, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(2));
        // The links on both sides of the new item are checked: "1" now leads to "foo", and "foo"
        // leads to "2".
        Assert.assertEquals("foo", container.nextItemId("1"));
        Assert.assertEquals("2", container.nextItemId("foo"));
        Assert.assertEquals("foo", container.prevItemId("2"));
        Assert.assertEquals("1", container.prevItemId("foo"));

        Assert.assertFalse(container.isFirstId("foo"));
        Assert.assertFalse(container.isLastId("foo"));

        Assert.assertEquals(1, container.indexOfId("1"));
        // Items after the insertion point shift up by one, while items before it keep their index.
        Assert.assertEquals(3, container.indexOfId("2"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test proper addition after null id, new first
     * 
     * @see MapContainer#addItemAfter(Object, Object)
     */
    @Test
    public void testAddItemAfterObjectObjectFirst() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // A null previous id means "insert at the front", so "foo" becomes index 0 and the first
        // id.
        MapItem item = container.addItemAfter(null, "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(0, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(0));
        Assert.assertEquals("0", container.nextItemId("foo"));
        Assert.assertEquals("foo", container.prevItemId("0"));
        // As the new first item, "foo" has no predecessor, and "0" now has "foo" before it.
        Assert.assertNull(container.prevItemId("foo"));

        Assert.assertTrue(container.isFirstId("foo"));
        Assert.assertFalse(container.isLastId("foo"));

        // Every original item moves up one place, so "1" goes from index 1 to index 2.
        Assert.assertEquals(2, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test proper addition after given id, new last
     * 
     * @see MapContainer#addItemAfter(Object, Object)
     */
    @Test
    public void testAddItemAfterObjectObjectLast() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // Inserting after the current last id "2" is the same as appending: "foo" takes index 3
        // and becomes the last id.
        MapItem item = container.addItemAfter("2", "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(3, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(3));
        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertEquals("2", container.prevItemId("foo"));

        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertFalse(container.isFirstId("foo"));
        Assert.assertTrue(container.isLastId("foo"));

        // Items before the insertion point keep their indexes.
        Assert.assertEquals(1, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test sorting
     * 
     * @see MapContainer#sort(Object[], boolean[])
     */
    @Test
    public void testSort() {
        // A new boolean[1] holds false, so the sort on "prop" is descending. The fixture values
        // are "0"=1, "1"=11 and "2"=5, which sort to 11, 5, 1, giving the order "1", "2", "0".
        container.sort(new Object[] { "prop" }, new boolean[1]);

        Assert.assertEquals(3, container.size());
        Assert.assertEquals("1", container.firstItemId());
        Assert.assertEquals("0", container.lastItemId());

        // The full order is checked by index after sorting, not just its ends.
        String[] expected = { "1", "2", "0" };
        for (int i = 0; i < 3; i++) {
            Assert.assertEquals(expected[i], container.getIdByIndex(i));
        }
    }

    /**
     * Test sorting ascending on a property one item has no value for
     * 
     * @see MapContainer#sort(Object[], boolean[])
     */
    @Test
    public void testSortAscendingWithNull() {
        // Item "2", which has no "other", goes first, then "anything" before "text".
        container.sort(new Object[] { "other" }, new boolean[] { true });

        // getItemIds must follow the sorted order, so the array is compared position by position.
        Assert.assertArrayEquals(new Object[] { "2", "1", "0" }, container.getItemIds().toArray());
    }

    /**
     * Test setting a value writes it to the item's map, and a read-only property refuses it
     * 
     * @see MapProperty#setValue(Object)
     */
    @Test
    public void testSetValue() {
        // Item "2" has no "other" entry, so the write below goes into a property that starts out
        // null.
        MapProperty prop = container.getItem("2").getItemProperty("other");
        prop.setValue("set");

        // getMap returns the item's underlying map, so a value written through the property must
        // show up there under the same key.
        Assert.assertEquals("set", container.getMap("2").get("other"));

        // Only the object held in prop is marked read-only; the property fetched again below must
        // still refuse the write.
        prop.setReadOnly(true);
        try {
            container.getItem("2").getItemProperty("other").setValue("again");
            Assert.fail("read-only property accepted a value");
        } catch (Property.ReadOnlyException e) {
            // A rejected write must leave the value written earlier in the map.
            Assert.assertEquals("set", container.getMap("2").get("other"));
        }
    }

    /**
     * An id already in the container adds nothing
     * 
     * @see MapContainer#addItemAt(int, Object)
     * @see MapContainer#addMap(Object, Map, MapContainer.AddingMode)
     */
    @Test
    public void testAddExistingId() {
        // The existing item is kept so the test can check it is still the same object after the
        // failed adds.
        MapItem item = container.getItem("1");

        // addItem, addItemAfter and addMap each return null for an id that is already present,
        // rather than replacing the item or throwing.
        Assert.assertNull(container.addItem("1"));
        Assert.assertNull(container.addItemAfter(null, "1"));
        Assert.assertNull(container.addMap("1", new HashMap<Object, Object>(),
                MapContainer.AddingMode.ADD_NEW_PROPERTIES_TO_CONTAINER));

        // None of the failed adds may change the size, the position of "1" or the item object
        // stored for it.
        Assert.assertEquals(3, container.size());
        Assert.assertEquals(1, container.indexOfId("1"));
        Assert.assertSame(item, container.getItem("1"));
    }

    /**
     * Test getting list of sortable properties
     * 
     * @see MapContainer#getSortableContainerPropertyIds()
     */
    @Test
    public void testGetSortableContainerPropertyIds() {
        Collection<Object> sortable = container.getSortableContainerPropertyIds();

        // Both fixture properties are expected to be sortable, so the sortable set equals the full
        // property set.
        Assert.assertEquals(2, sortable.size());
        Assert.assertTrue(sortable.containsAll(container.getContainerPropertyIds()));
    }

    /**
     * Test getting proper index for id
     * 
     * @see MapContainer#indexOfId(Object)
     */
    @Test
    public void testIndexOfId() {
        // In the fixture each id is the string of its own position, so index i must map to id
        // String.valueOf(i).
        for (int i = 0; i < container.size(); i++) {
            Assert.assertEquals(i, container.indexOfId(String.valueOf(i)));
        }
    }

    /**
     * Test getting id by index
     * 
     * @see MapContainer#getIdByIndex(int)
     */
    @Test
    public void testGetIdByIndex() {
        // The reverse of testIndexOfId: position i must give id String.valueOf(i).
        for (int i = 0; i < container.size(); i++) {
            Assert.assertEquals(String.valueOf(i), container.getIdByIndex(i));
        }
    }

    /**
     * Test listing ids with offset
     * 
     * @see MapContainer#getItemIds(int, int)
     */
    @Test
    public void testGetItemIdsIntInt() {
        // Arguments are start index and count: (0, 2) gives "0" and "1", and (2, 1) gives only
        // "2".
        Assert.assertArrayEquals(new Object[] { "0", "1" }, container.getItemIds(0, 2).toArray());
        Assert.assertArrayEquals(new Object[] { "2" }, container.getItemIds(2, 1).toArray());
        // A count past the end is cut to what remains: from index 1 only two of the three items
        // are left, so 15 gives "1" and "2".
        Assert.assertArrayEquals(new Object[] { "1", "2" }, container.getItemIds(1, 15).toArray());
    }

    /**
     * Cannot addItemAt without id
     * 
     * @see MapContainer#addItemAt(int)
     */
    @Test(expected = UnsupportedOperationException.class)
    public void testAddItemAtInt() {
        // An index without a new id is expected to throw UnsupportedOperationException, like the
        // other id-less add forms.
        container.addItemAt(0);
    }

    /**
     * Test adding in the middle element
     * 
     * @see MapContainer#addItemAt(int, Object)
     */
    @Test
    public void testAddItemAtIntObject() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // Inserting at index 1 puts "foo" between "0" and "1", so "1" moves to index 2 and "2" to
        // index 3.
        MapItem item = container.addItemAt(1, "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(1, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(1));
        Assert.assertEquals("foo", container.nextItemId("0"));
        Assert.assertEquals("1", container.nextItemId("foo"));
        Assert.assertEquals("foo", container.prevItemId("1"));
        Assert.assertEquals("0", container.prevItemId("foo"));

        Assert.assertFalse(container.isFirstId("foo"));
        Assert.assertFalse(container.isLastId("foo"));

        Assert.assertEquals(2, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test adding in the first element
     * 
     * @see MapContainer#addItemAt(int, Object)
     */
    @Test
    public void testAddItemAtIntObjectFirst() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // Index 0 makes "foo" the new first item, so "0" gets "foo" as its predecessor.
        MapItem item = container.addItemAt(0, "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(0, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(0));
        Assert.assertEquals("0", container.nextItemId("foo"));
        Assert.assertEquals("foo", container.prevItemId("0"));
        Assert.assertNull(container.prevItemId("foo"));

        Assert.assertTrue(container.isFirstId("foo"));
        Assert.assertFalse(container.isLastId("foo"));

        Assert.assertEquals(2, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test adding with negative index
     * 
     * @see MapContainer#addItemAt(int, Object)
     */
    @Test
    public void testAddItemAtIntObjectLastMinus() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // A negative index is expected to append: "foo" lands at index 3, after "2", instead of
        // raising an error.
        MapItem item = container.addItemAt(-1, "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(3, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(3));
        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertEquals("2", container.prevItemId("foo"));

        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertFalse(container.isFirstId("foo"));
        Assert.assertTrue(container.isLastId("foo"));

        Assert.assertEquals(1, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test adding too high an index
     * 
     * @see MapContainer#addItemAt(int, Object)
     */
    @Test
    public void testAddItemAtIntObjectLastPlus() {
        Assert.assertFalse(container.containsId("foo"));
        Assert.assertEquals(3, container.size());

        // An index past the end (11 with only 3 items) is also expected to append, giving "foo"
        // index 3.
        MapItem item = container.addItemAt(11, "foo");

        Assert.assertTrue(container.containsId("foo"));
        Assert.assertEquals(4, container.size());
        Assert.assertEquals(3, container.indexOfId("foo"));
        Assert.assertEquals("foo", container.getIdByIndex(3));
        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertEquals("2", container.prevItemId("foo"));

        Assert.assertNull(container.nextItemId("foo"));
        Assert.assertFalse(container.isFirstId("foo"));
        Assert.assertTrue(container.isLastId("foo"));

        Assert.assertEquals(1, container.indexOfId("1"));

        // instance added properly
        Assert.assertSame(item, container.getItem("foo"));
        // prop ids match container's
        Assert.assertTrue(item.getItemPropertyIds().containsAll(container.getContainerPropertyIds())
                && container.getContainerPropertyIds().containsAll(item.getItemPropertyIds()));
        // property types are ok
        for (Object propId : item.getItemPropertyIds()) {
            Assert.assertNotNull(item.getItemProperty(propId));
            Assert.assertEquals(MapProperty.class, item.getItemProperty(propId).getClass());
            Assert.assertNull(item.getItemProperty(propId).getValue());
            Assert.assertEquals(container.getType(propId), item.getItemProperty(propId).getType());
        }

    }

    /**
     * Test adding map and removing non-existing properties
     * 
     * @see MapContainer#addMap(Object, Map, MapContainer.AddingMode)
     */
    @Test
    public void testAddMapRemoveProps() {
        // The map mixes a known property ("prop", matching Integer) with one the container does
        // not define ("thisno").
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("prop", 27);
        map.put("thisno", "nono");
        // With REMOVE_PROPERTIES_FROM_MAP the given map is changed in place: unknown keys are
        // dropped, and keys the container defines but the map lacks are added.
        container.addMap("id", map, MapContainer.AddingMode.REMOVE_PROPERTIES_FROM_MAP);
        // number updates
        Assert.assertEquals(4, container.size());
        // The container keeps its two properties; "thisno" is not added to it.
        Assert.assertEquals(2, container.getContainerPropertyIds().size());
        Assert.assertTrue(container.containsId("id"));
        // the map gets the container's properties and loses unknown ones
        Assert.assertTrue(map.containsKey("other"));
        Assert.assertFalse(map.containsKey("thisno"));
        // The caller's value for a known property survives as the Integer 27.
        Assert.assertEquals(Integer.valueOf(27), map.get("prop"));
        // map inside
        Assert.assertSame(map, container.getMap("id"));
        // properties are proper
        Assert.assertNotNull(container.getItem("id"));
        Assert.assertNotNull(container.getItem("id").getItemProperty("other"));
        Assert.assertEquals(Integer.valueOf(27), container.getItem("id").getItemProperty("prop").getValue());
        Assert.assertNull(container.getItem("id").getItemProperty("thisno"));
        // A map added this way is appended, so "id" follows "2" at the end of the order.
        Assert.assertEquals("id", container.lastItemId());
        Assert.assertEquals("2", container.prevItemId("id"));
    }

    /**
     * Test adding map and enlarging defined properties
     * 
     * @see MapContainer#addMap(Object, Map, MapContainer.AddingMode)
     */
    @Test
    public void testAddMapAddProps() {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("prop", 27);
        map.put("thisno", "nono");
        // With ADD_NEW_PROPERTIES_TO_CONTAINER the unknown key "thisno" becomes a new container
        // property instead of being dropped.
        container.addMap("id", map, MapContainer.AddingMode.ADD_NEW_PROPERTIES_TO_CONTAINER);
        // number updates
        Assert.assertEquals(4, container.size());
        Assert.assertTrue(container.containsId("id"));
        // Two fixture properties plus "thisno" make 3. The test expects String.class for it, the
        // class of its value "nono".
        Assert.assertEquals(3, container.getContainerPropertyIds().size());
        Assert.assertEquals(String.class, container.getType("thisno"));
        // the map gets the container's properties and keeps its own
        Assert.assertTrue(map.containsKey("other"));
        Assert.assertTrue(map.containsKey("thisno"));
        Assert.assertEquals(Integer.valueOf(27), map.get("prop"));
        // map inside
        Assert.assertSame(map, container.getMap("id"));
        // properties are proper
        Assert.assertNotNull(container.getItem("id"));
        Assert.assertNotNull(container.getItem("id").getItemProperty("other"));
        Assert.assertNotNull(container.getItem("id").getItemProperty("other"));
        Assert.assertEquals(Integer.valueOf(27), container.getItem("id").getItemProperty("prop").getValue());
        // The new property reads its value from the map, so the item shows "nono" for "thisno".
        Assert.assertEquals("nono", container.getItem("id").getItemProperty("thisno").getValue());
        // As with the other mode, the added map's item goes to the end, after "2".
        Assert.assertEquals("id", container.lastItemId());
        Assert.assertEquals("2", container.prevItemId("id"));
    }

    /**
     * Get provider for container
     * 
     * @return provider
     * 
     * @throws Exception
     */
    protected MapProvider getMapProvider() throws Exception {
        // Both methods build new maps on every call using anonymous subclasses with instance
        // initializers. Being protected, this method can be overridden in a subclass, but every
        // assertion above depends on the exact data here.
        return new MapProvider() {

            @Override
            public Map<Object, Class<?>> getPropertiesMap() {
                // Declares the two container properties and their types. Being a HashMap, it gives
                // no reliable order, which is why the tests compare property ids with containsAll.
                return new HashMap<Object, Class<?>>() {
                    {
                        put("prop", Integer.class);
                        put("other", String.class);
                    }
                };
            }

            @Override
            public Map<Object, Map<Object, Object>> getDataSetMap() {
                // A LinkedHashMap keeps the keys in insertion order "0", "1", "2". The tests rely
                // on this order for first, last, next, previous, index and unsorted getItemIds
                // results.
                return new LinkedHashMap<Object, Map<Object, Object>>() {
                    {
                        // Item "0" has the lowest "prop" (1) and the "other" value "text", which
                        // sorts after "anything". That makes it last in both sort tests.
                        put("0", new HashMap<Object, Object>() {
                            {
                                put("prop", 1);
                                put("other", "text");
                            }
                        });

                        // Item "1" has the highest "prop" (11), so it comes first in the
                        // descending sort on "prop".
                        put("1", new HashMap<Object, Object>() {
                            {
                                put("prop", 11);
                                put("other", "anything");
                            }
                        });

                        // Item "2" has no "other" key at all. Tests rely on this for the null
                        // value from getContainerProperty, for sorting it first in ascending order
                        // on "other", and for the setValue test.
                        put("2", new HashMap<Object, Object>() {
                            {
                                put("prop", 5);
                            }
                        });
                    }
                };
            }
        };
    }
}
