/*
 * Exercises ReadDataRequestCollection: the additions and removals it refuses with
 * IllegalArgumentException, and how optimizeRequests groups requests by region and data block and
 * merges near ones into one read within the PDU size. It also checks the optimize state that a
 * ReadDataResultCollection reports.
 */
package EvviRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReadDataRequestCollectionTest {

    /**
     * Byte reads, so the last argument counts bytes.
     */
    static ReadDataRequest request(eRegion region, int db, int start, int bytes) {
        return new ReadDataRequest(region, db, start, eDataType.BYTE, bytes);
    }

    @Test
    public void addAndRemoveWithTheirRefusals() {
        ReadDataRequestCollection collection = new ReadDataRequestCollection();
        ReadDataRequest a = request(eRegion.DataBlock, 1, 0, 4);
        assertTrue(collection.addReadDataRequest(a, "a"));
        assertSame(a, collection.getReadDataRequestsPerItemKey("a"));

        // Refused: a null request, a key in use, an empty key, a zero count and a negative start;
        // the single remaining request shows that none of them was added.
        assertThrows(IllegalArgumentException.class, () -> collection.addReadDataRequest(null));
        assertThrows(IllegalArgumentException.class, () -> collection.addReadDataRequest(request(eRegion.DataBlock, 1, 0, 1), "a"));
        assertThrows(IllegalArgumentException.class, () -> collection.addReadDataRequest(request(eRegion.DataBlock, 1, 0, 1), ""));
        assertThrows(IllegalArgumentException.class, () -> collection.addReadDataRequest(request(eRegion.DataBlock, 1, 0, 0), "q"));
        assertThrows(IllegalArgumentException.class, () -> collection.addReadDataRequest(request(eRegion.DataBlock, 1, -1, 1), "s"));
        assertEquals(1, collection.getReadDataRequests().length);

        // An unknown or empty key throws rather than returning false.
        assertThrows(IllegalArgumentException.class, () -> collection.removeReadDataRequest("b"));
        assertThrows(IllegalArgumentException.class, () -> collection.removeReadDataRequest(""));
        assertTrue(collection.removeReadDataRequest("a"));
        assertNull(collection.getReadDataRequestsPerItemKey("a"));
    }

    @Test
    public void optimizeMergesNeighboursAndSplitsOtherBlocks() {
        ReadDataRequestCollection collection = new ReadDataRequestCollection();
        ReadDataRequest first = request(eRegion.DataBlock, 1, 0, 4);
        ReadDataRequest near = new ReadDataRequest(eRegion.DataBlock, 1, 100, eDataType.INT, 2);
        ReadDataRequest otherDb = request(eRegion.DataBlock, 2, 0, 4);
        ReadDataRequest flags = new ReadDataRequest(eRegion.Flags_Markers, 0, 2, (byte) 6, 3);
        collection.addReadDataRequest(first, "first");
        collection.addReadDataRequest(near, "near");
        collection.addReadDataRequest(otherDb, "otherDb");
        collection.addReadDataRequest(flags, "flags");

        // With 240 bytes per read, DB 1 bytes 0 to 3 and the INTs at 100 to 103 merge into one
        // read of 104 bytes, gap included, while DB 2 and the flags form groups of their own:
        // three in all.
        collection.optimizeRequests(true, 240);
        assertTrue(collection.getIsOptimize());
        ReadDataRequest[] groups = collection.getOptimizedRequests();
        assertEquals(3, groups.length);
        assertEquals(first.getGroupIndex(), near.getGroupIndex());
        // getGroupIndex, set by optimizeRequests, indexes getOptimizedRequests; that is how a
        // request finds the merged read holding its bytes.
        ReadDataRequest merged = groups[first.getGroupIndex()];
        assertEquals(0, merged.getStartAddress());
        assertEquals(104, merged.getByteCount());
        assertEquals(2, groups[otherDb.getGroupIndex()].getDB());
        // bits 6, 7 of byte 2 and bit 0 of byte 3
        assertEquals(2, groups[flags.getGroupIndex()].getByteCount());
        assertEquals(eRegion.Flags_Markers, groups[flags.getGroupIndex()].getRegion());

        // a far request starts a new group in the same DB
        collection.addReadDataRequest(request(eRegion.DataBlock, 1, 1000, 1), "far");
        collection.optimizeRequests(true, 240);
        assertEquals(4, collection.getOptimizedRequests().length);

        collection.setOptimize_Mode(false);
        assertFalse(collection.getIsOptimize());
        // setOptimize_Mode(false) already turns the flag off; optimizeRequests(false, 240) then
        // rebuilds one group per request, five in all.
        collection.optimizeRequests(false, 240);
        assertEquals(5, collection.getOptimizedRequests().length);
        assertNotEquals(first.getGroupIndex(), near.getGroupIndex());
    }

    @Test
    public void resultsReportTheOptimizeStateOfTheirRequests() {
        ReadDataRequestCollection collection = new ReadDataRequestCollection();
        collection.addReadDataRequest(request(eRegion.DataBlock, 1, 0, 4), "a");
        // The result collection reports whether the request collection it was built from had been
        // optimized: false before optimizeRequests has run, true after.
        assertFalse(new ReadDataResultCollection(collection).getIsOptimize());
        collection.optimizeRequests(true, 240);
        assertTrue(new ReadDataResultCollection(collection).getIsOptimize());
    }
}
