/*
 * Drives PlcDevice over TCP against StandInPlc on loopback, with a fresh server holding data block
 * 1 of 1024 bytes and an opened device before each test, both closed after it. The tests cover
 * write-then-read round trips with and without read optimization, both read/write orders and
 * per-item errors. They also cover the qualities reported without a connection, at the licence
 * check, and for peers that refuse, answer wrongly or stay silent.
 */
package EvviRel;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.StandInPlc;

/**
 * Against the stand-in PLC on loopback; the device work begins behind the licence check, through open().
 */
public class PlcDeviceTest {

    private StandInPlc plc;
    private PlcDevice device;

    @Before
    public void openDevice() throws IOException {
        Map<Integer, Integer> dataBlocks = new HashMap<>();
        dataBlocks.put(1, 1024);
        plc = new StandInPlc(0, dataBlocks);
        device = device(plc.getPort());
        assertEquals(OperationResult.eQuality.GOOD, device.open().getQuality());
    }

    @After
    public void closeDevice() throws IOException {
        // The device disconnects first; closing the ServerSocket only stops new accepts and leaves
        // the client socket to the device.
        device.disconnect();
        plc.close();
    }

    static PlcDevice device(int port) {
        PlcDevice device = new PlcDevice(ePLCType.S7_300_400_compatibel, "127.0.0.1", 0, 2);
        // Points the device at the server's port instead of its default one.
        device.setPort(port);
        return device;
    }

    static ReadDataRequestCollection reads(ReadDataRequest... requests) {
        ReadDataRequestCollection collection = new ReadDataRequestCollection();
        // Keys follow argument order, r0 for the first request, r1 for the next, which is how the
        // tests look results up.
        for (int i = 0; i < requests.length; i++)
            collection.addReadDataRequest(requests[i], "r" + i);
        return collection;
    }

    static void assertAllGood(OperationResult... results) {
        // The result's toString, item key and quality, is the failure message, so a failing
        // assertion names the item.
        for (OperationResult result : results)
            assertEquals(result.toString(), OperationResult.eQuality.GOOD, result.getQuality());
    }

    @Test
    public void writtenValuesReadBack() {
        // In data block 1 the two INTs take bytes 0 to 3 and the REAL follows at 4, where the r1
        // read looks for it.
        WriteDataRequest ints = new WriteDataRequest(eRegion.DataBlock, 1, 0);
        ints.addInt(new int[]{-5, 1234});
        ints.addReal(2.5f);
        WriteDataRequest text = new WriteDataRequest(eRegion.DataBlock, 1, 20);
        text.addS7String("hello");
        // Flag byte 7, bit 6: with multiple bits allowed, the three bits land on bits 6 and 7 of
        // byte 7 and bit 0 of byte 8.
        WriteDataRequest flags = new WriteDataRequest(eRegion.Flags_Markers, 0, 7, (byte) 6);
        flags.setAllowMultipleBits(true);
        flags.addBit(new boolean[]{true, false, true});
        WriteDataRequest flagByte = new WriteDataRequest(eRegion.Flags_Markers, 0, 100);
        flagByte.addByte((byte) 0x5A);
        // 600 bytes exceed the 240-byte PDU the server grants, and longer jobs are rejected, so
        // this write and its read succeed only when split into several telegrams; the i * 7
        // pattern makes a misplaced piece show.
        byte[] longRange = new byte[600];
        for (int i = 0; i < longRange.length; i++)
            longRange[i] = (byte) (i * 7);
        WriteDataRequest large = new WriteDataRequest(eRegion.DataBlock, 1, 300);
        large.setBuffer(longRange);
        WriteDataRequest timer = new WriteDataRequest(eRegion.Timer, 0, 5);
        timer.addWord(0x1234);
        assertAllGood(device.write(ints, text, flags, flagByte, large, timer));

        // r0 and r1 read back ints, r2 text, r3 flags, r4 flagByte, r5 large and r6 timer.
        ReadDataRequestCollection requests = reads(
                new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 2),
                new ReadDataRequest(eRegion.DataBlock, 1, 4, eDataType.REAL, 1),
                new ReadDataRequest(eRegion.DataBlock, 1, 20, eDataType.S7STRING, 7),
                new ReadDataRequest(eRegion.Flags_Markers, 0, 7, (byte) 6, 3),
                new ReadDataRequest(eRegion.Flags_Markers, 0, 100, eDataType.BYTE, 1),
                new ReadDataRequest(eRegion.DataBlock, 1, 300, eDataType.RAWDATA, 600),
                new ReadDataRequest(eRegion.Timer, 0, 5, eDataType.WORD, 1));
        ReadDataResultCollection results = device.read(requests);
        assertAllGood(results);
        assertAllGood(results.getResults());
        assertTrue(results.getIsOptimize());
        // INT and WORD values come back as Integer, REAL as Float, S7STRING as String and BYTE as
        // Byte.
        assertArrayEquals(new Object[]{-5, 1234}, results.getResult("r0").getValues());
        assertArrayEquals(new Object[]{2.5f}, results.getResult("r1").getValues());
        assertArrayEquals(new Object[]{"hello"}, results.getResult("r2").getValues());
        // Bit and raw reads hand their data out through getBuffer, as boolean[] and byte[], rather
        // than through getValues.
        assertArrayEquals(new boolean[]{true, false, true}, (boolean[]) results.getResult("r3").getBuffer());
        assertArrayEquals(new Object[]{(byte) 0x5A}, results.getResult("r4").getValues());
        assertArrayEquals(longRange, (byte[]) results.getResult("r5").getBuffer());
        assertArrayEquals(new Object[]{0x1234}, results.getResult("r6").getValues());

        // the same without optimizing: every request read on its own
        requests.setOptimize_Mode(false);
        results = device.read(requests);
        assertFalse(results.getIsOptimize());
        // The two cases checked again are the range longer than one PDU and the bits that cross a
        // byte boundary.
        assertArrayEquals(longRange, (byte[]) results.getResult("r5").getBuffer());
        assertArrayEquals(new boolean[]{true, false, true}, (boolean[]) results.getResult("r3").getBuffer());
    }

    @Test
    public void readWriteFollowsTheOperationOrder() {
        // The set's default order writes first, so the DINT read sees the 7 just written rather
        // than the zeroed memory.
        ReadWriteRequestSet set = new ReadWriteRequestSet();
        WriteDataRequest write = new WriteDataRequest(eRegion.DataBlock, 1, 10);
        write.addDInt(7);
        ReadDataRequest read = new ReadDataRequest(eRegion.DataBlock, 1, 10, eDataType.DINT, 1);
        set.addRequest(write);
        set.addRequest(read);
        set.setReadOptimizationMode(eReadOptimizationMode.AUTO);

        ReadWriteResultSet results = device.readWrite(set);
        assertAllGood(results.getWriteDataResults().get(0));
        // DINT values come back as Long; results are found again by the request's UUID.
        assertArrayEquals(new Object[]{7L}, results.tryGetReadDataResult(read.getRequestUUID()).getValues());

        WriteDataRequest next = new WriteDataRequest(eRegion.DataBlock, 1, 10);
        next.addDInt(8);
        // Only the writes are replaced; the read keeps its UUID and stays in the set.
        set.clearWriteRequests();
        set.addRequest(next);
        set.setOperationOrder(eOperationOrder.READ_BEVOR_WRITE);
        set.setReadOptimizationMode(eReadOptimizationMode.NONE);
        results = device.readWrite(set);
        assertEquals(eReadOptimizationMode.NONE, results.getReadOptimizationMode());
        // Reading before writing, this read still sees 7 while the 8 is written after it; running
        // the set once more then reads 8.
        assertArrayEquals(new Object[]{7L}, results.tryGetReadDataResult(read.getRequestUUID()).getValues());
        assertAllGood(results.tryGetWriteDataResult(next.getRequestUUID()));
        assertArrayEquals(new Object[]{8L}, device.readWrite(set).getReadDataResults().get(0).getValues());
    }

    @Test
    public void itemErrorsStayWithTheirResult() {
        // DB 99 does not exist on the server and flag bytes 1020 to 1027 run past its 1024, while
        // the other two requests are valid, so only r0 and r2 carry errors.
        ReadDataResultCollection results = device.read(reads(
                new ReadDataRequest(eRegion.DataBlock, 99, 0, eDataType.BYTE, 2),
                new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.BYTE, 2),
                new ReadDataRequest(eRegion.Flags_Markers, 0, 1020, eDataType.DINT, 2),
                new ReadDataRequest(eRegion.Input, 0, 0, eDataType.WORD, 1)));
        assertAllGood(results, results.getResult("r1"), results.getResult("r3"));
        assertEquals(OperationResult.eQuality.BAD_ITEM_NOT_EXISTS, results.getResult("r0").getQuality());
        assertEquals(OperationResult.eQuality.BAD_ADDRESS_OUT_OF_RANGE, results.getResult("r2").getQuality());
        // A failed item holds no values rather than zeros.
        assertEquals(0, results.getResult("r0").getValues().length);

        WriteDataRequest unknown = new WriteDataRequest(eRegion.DataBlock, 99, 0);
        unknown.addByte((byte) 1);
        assertEquals(OperationResult.eQuality.BAD_ITEM_NOT_EXISTS, device.write(unknown)[0].getQuality());
    }

    @Test
    public void nothingIsExchangedWithoutConnection() {
        // After disconnect, the collection, every item and a write all report
        // BAD_DEVICE_IS_NOT_CONNECTED.
        device.disconnect();
        ReadDataResultCollection results = device.read(reads(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.BYTE, 1)));
        assertEquals(OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED, results.getQuality());
        assertEquals(OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED, results.getResult("r0").getQuality());
        WriteDataRequest write = new WriteDataRequest(eRegion.DataBlock, 1, 0);
        write.addByte((byte) 1);
        assertEquals(OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED, device.write(write)[0].getQuality());
    }

    @Test
    public void connectStopsAtTheLicenceCheck() {
        // Counts accepted TCP connections, so an unchanged count shows that connect stopped at the
        // refused licence before opening a socket.
        int before = plc.getConnections();
        authentication.userName = "user";
        authentication.serialNumber = "0000-0000";
        OperationResult result = device(plc.getPort()).connect();
        assertEquals(OperationResult.eQuality.BAD_LICENSE_ERROR, result.getQuality());
        assertEquals(PlcByteConverter.LicenceChecker.getLicenceMessage(), result.getMessage());
        assertEquals(before, plc.getConnections());

        // An empty address is refused with its own quality.
        PlcDevice noAddress = new PlcDevice(ePLCType.S7_300_400_compatibel, "", 0, 2);
        assertEquals(OperationResult.eQuality.BAD_NO_INITIAL_IP_ADDRESS_DEFINED, noAddress.connect().getQuality());
    }

    @Test
    public void openReportsWhyItFailed() throws Exception {
        int freePort;
        // The port is bound and closed at once, so a connect to it is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            freePort = probe.getLocalPort();
        }
        OperationResult refused = device(freePort).open();
        assertEquals(OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_PLC, refused.getQuality());
        assertNotNull(refused.getInnerException());

        // a peer that answers with something other than a telegram, and one that does not answer
        try (ServerSocket peer = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // The two accepts match the two open calls below in order: the first gets HTTP text,
            // the second is held open longer than PlcDevice.TIMEOUT.
            Thread answering = new Thread(() -> {
                try (Socket wrong = peer.accept()) {
                    OutputStream out = wrong.getOutputStream();
                    out.write("HTTP/1.0 400\r\n\r\n".getBytes("US-ASCII"));
                    out.flush();
                    try (Socket silent = peer.accept()) {
                        Thread.sleep(PlcDevice.TIMEOUT + 1000);
                    }
                } catch (Exception e) {
                    // the test ends
                }
            });
            answering.start();
            assertEquals(OperationResult.eQuality.BAD_CANNOT_EVALUATE_PDU, device(peer.getLocalPort()).open().getQuality());
            assertEquals(OperationResult.eQuality.BAD_TIMEOUT, device(peer.getLocalPort()).open().getQuality());
            // Interrupting ends the sleep, so the thread lets go of the silent socket.
            answering.interrupt();
        }
    }
}
