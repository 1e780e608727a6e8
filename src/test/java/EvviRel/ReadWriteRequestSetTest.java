/*
 * Checks how ReadWriteRequestSet keeps reads and writes apart, mirrors its reads in a
 * ReadDataRequestCollection, and removes requests by object, UUID or key string. It also checks
 * that a ReadWriteResultSet built from the set holds one result per request in request order,
 * including the write buffers of byte and bit writes.
 */
package EvviRel;

import static org.junit.Assert.*;

import java.util.UUID;
import org.junit.Test;

public class ReadWriteRequestSetTest {

    @Test
    public void addRemoveAndTheResultSetBuiltFromIt() {
        ReadWriteRequestSet set = new ReadWriteRequestSet();
        ReadDataRequest a = new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 1);
        ReadDataRequest b = new ReadDataRequest(eRegion.DataBlock, 1, 2, eDataType.INT, 1);
        ReadDataRequest c = new ReadDataRequest(eRegion.Flags_Markers, 0, 0, eDataType.BYTE, 1);
        WriteDataRequest w = new WriteDataRequest(eRegion.DataBlock, 1, 0);
        WriteDataRequest x = new WriteDataRequest(eRegion.DataBlock, 1, 4);
        // addRequests sorts the arguments by type into the read and write lists.
        set.addRequests(a, b, c);
        set.addRequests(w, x);
        // The null throws NullPointerException, and the count of three shows that a was not added
        // a second time.
        assertThrows(NullPointerException.class, () -> set.addRequests(a, null));
        assertEquals(3, set.getReadDataRequestSize());
        assertEquals(3, set.getReadRequestCollection().getReadDataRequests().length);
        // A read added without a key gets its UUID string as item key.
        assertEquals(a.getRequestUUID().toString(), a.getItemkey());

        // A second removal of b and an unknown UUID both return false; the UUID of x removes that
        // write.
        assertTrue(set.removeRequest(b));
        assertFalse(set.removeRequest(b));
        assertTrue(set.removeRequest(x.getRequestUUID()));
        assertFalse(set.removeRequest(UUID.randomUUID()));
        assertEquals(2, set.getReadRequestCollection().getReadDataRequests().length);
        // With b gone, c moves to index 1.
        assertSame(c, set.getReadDataRequests().get(1));
        assertSame(c, set.tryGetReadDataRequests(c.getRequestUUID()));
        assertNull(set.tryGetWriteDataRequest(x.getRequestUUID()));

        set.setReadOptimizationMode(eReadOptimizationMode.AUTO);
        // One result per remaining request, in the same order, together with the set's
        // optimization mode.
        ReadWriteResultSet results = new ReadWriteResultSet(set);
        assertEquals(eReadOptimizationMode.AUTO, results.getReadOptimizationMode());
        assertEquals(2, results.getReadDataResultSize());
        assertEquals(1, results.getWriteDataResultSize());
        assertEquals(c.getRequestUUID(), results.getReadDataResults().get(1).getRequestUUID());
        assertEquals(w.getRequestUUID(), results.tryGetWriteDataResult(w.getRequestUUID()).getRequestUUID());
        assertNull(results.tryGetReadDataResult(b.getRequestUUID()));

        ReadDataResult replacement = new ReadDataResult(c);
        // setReadResult replaces the result with the same UUID in place; one for b, no longer in
        // the set, is not added.
        results.setReadResult(replacement);
        assertSame(replacement, results.getReadDataResults().get(1));
        results.setReadResult(new ReadDataResult(b));
        assertEquals(2, results.getReadDataResultSize());

        // Clearing empties the read collection as well as the write list.
        set.clearAllRequests();
        assertEquals(0, set.getReadRequestCollection().getReadDataRequests().length);
        assertEquals(0, set.getWriteDataRequestSize());
    }

    @Test
    public void addingAgainRemovingByKeyAndWriteBuffers() {
        ReadWriteRequestSet set = new ReadWriteRequestSet();
        ReadDataRequest a = new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 1);
        ReadDataRequest b = new ReadDataRequest(eRegion.DataBlock, 1, 2, eDataType.INT, 1);
        set.addRequests(a, b);
        // Adding a request already present keeps its place and adds no second entry.
        set.addRequest(a);
        assertSame(a, set.getReadDataRequests().get(0));
        assertEquals(2, set.getReadRequestCollection().getReadDataRequests().length);

        // Removing by UUID string removes the request from the list and the collection alike.
        assertTrue(set.removeRequest(a.getRequestUUID().toString()));
        assertEquals(1, set.getReadDataRequestSize());
        assertEquals(1, set.getReadRequestCollection().getReadDataRequests().length);

        WriteDataRequest bytes = new WriteDataRequest(eRegion.DataBlock, 1, 0);
        // 258 is 0x0102, written high byte first, so the buffer holds 1, 2.
        bytes.addInt((short) 258);
        WriteDataRequest bits = new WriteDataRequest(eRegion.Flags_Markers, 0, 0, (byte) 3);
        bits.addBit(true);
        set.addRequests(bytes, bits);
        ReadWriteResultSet results = new ReadWriteResultSet(set);
        assertArrayEquals(new byte[]{1, 2}, (byte[]) results.getWriteDataResults().get(0).getWriteDataBuffer());
        // A bit write keeps a boolean[] as its buffer instead of bytes.
        assertArrayEquals(new boolean[]{true}, (boolean[]) results.getWriteDataResults().get(1).getWriteDataBuffer());
    }
}
