/*
 * Connects to the PLC given by the host and port arguments. Writes two INTs and a REAL into data
 * block 1 and one marker bit, then reads those addresses back and prints quality and values. The
 * licence fields are set first because connect checks them before any socket is opened. The
 * program stops unless the connect quality is GOOD. Read results are looked up by the keys given
 * when each request was added.
 */
import EvviRel.*;

import java.util.Arrays;

/**
 * Connects to a PLC, writes a few values of different types, reads them back and disconnects.
 * Run (Java 11 or newer): java -cp target/classes examples/Example.java HOST PORT
 */
public class Example {

    public static void main(String[] args) {
        authentication.userName = "licensee";
        authentication.serialNumber = "serial number of the licence";

        // Rack 0 and slot 2; the port replaces the default 102 before connect is called.
        PlcDevice device = new PlcDevice(ePLCType.S7_300_400_compatibel, args[0], 0, 2);
        device.setPort(Integer.parseInt(args[1]));
        OperationResult connected = device.connect();
        System.out.println("connect: " + connected.getQuality() + " - " + connected.getMessage());
        if (connected.getQuality() != OperationResult.eQuality.GOOD)
            return;

        // Two INTs fill bytes 0 to 3, so the REAL starting at byte 4 does not overlap them.
        WriteDataRequest ints = new WriteDataRequest(eRegion.DataBlock, 1, 0);
        ints.addInt(new int[]{-5, 1234});
        WriteDataRequest real = new WriteDataRequest(eRegion.DataBlock, 1, 4);
        real.addReal(3.5f);
        WriteDataRequest bit = new WriteDataRequest(eRegion.Flags_Markers, 0, 10, (byte) 3);
        bit.addBit(true);
        for (WriteDataResult result : device.write(ints, real, bit))
            System.out.println(result);

        ReadDataRequestCollection reads = new ReadDataRequestCollection();
        reads.addReadDataRequest(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 2), "ints");
        reads.addReadDataRequest(new ReadDataRequest(eRegion.DataBlock, 1, 4, eDataType.REAL, 1), "real");
        reads.addReadDataRequest(new ReadDataRequest(eRegion.Flags_Markers, 0, 10, (byte) 3, 1), "bit");
        ReadDataResultCollection results = device.read(reads);
        for (String key : new String[]{"ints", "real", "bit"}) {
            ReadDataResult result = results.getResult(key);
            System.out.println(key + ": " + result.getQuality() + " " + Arrays.toString(result.getValues()));
        }
        device.disconnect();
    }
}
