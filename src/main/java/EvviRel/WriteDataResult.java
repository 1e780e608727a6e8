/*
 * Holds the outcome of one write request. The constructor copies the request's address (region,
 * DB, start address, bit), tag, UUID, charset and written data, and toString formats that address
 * together with the quality inherited from OperationResult.
 */
package EvviRel;

import java.nio.charset.Charset;
import java.util.UUID;

//enthält das Ergebnis eines Schreibauftrags
public class WriteDataResult extends OperationResult {
    private eRegion region;
    private int db;
    private int startAddress;
    private byte bit;

    //mit getTag holt man sich sein zugeordnetes Objekt zurück
    private Object tag;

    //übernimmt die Angaben aus dem WriteDataRequest
    WriteDataResult(WriteDataRequest request) {

        this.region = request.getRegion();
        this.db = request.getDB();
        this.startAddress = request.getStartAddress();
        this.bit = request.getBit();
        this.tag = request.getTag();
        this.hasBit = request.isBitMode();
        this.requestUUID = request.getRequestUUID();
        this.defaultCharset = request.getDefaultCharset();
        // The bit-mode flag decides the source: getBits in bit mode, otherwise getBytes, matching
        // hasBit.
        this.writeDataBuffer = request.isBitMode() ? request.getBits() : request.getBytes();
    }


    /**
     * Field initializers run before the constructor body, so these defaults, though declared below
     * it, are always replaced by the request's values.
     */
    private boolean hasBit = false;
    private UUID requestUUID;
    private Charset defaultCharset = Charset.forName("US-ASCII");
    private Object writeDataBuffer;





    //zugriff auf die UUID (Unique identifier)
    public UUID getRequestUUID() {
        return requestUUID;
    }

    public Charset getDefaultCharset() {
        return defaultCharset;
    }


    public eRegion getRegion() {
        return region;
    }

    public int getDB() {
        return db;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public byte getBit() {
        return bit;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The data the request wrote: byte[], or boolean[] in bit mode.
     */
    public Object getWriteDataBuffer() {
        return writeDataBuffer;
    }

    @Override
    public String toString() {

        StringBuilder newStr = new StringBuilder();

        newStr.append("writing with quality ");
        newStr.append(String.valueOf(getQuality()));
        newStr.append(" at Address Region:");
        newStr.append(region);

        // The DB number is printed only for the DataBlock region, and the bit suffix only in bit
        // mode; e.g. DataBlock, DB 5, start 10, bit 3 gives " DB:5 StartAdress:10.3". A null
        // region throws NullPointerException here.
        if (region.equals(eRegion.DataBlock)) {
            newStr.append(" DB:");
            newStr.append(String.valueOf(db));
        }
        newStr.append(" StartAdress:");
        newStr.append(String.valueOf(startAddress));
        if (hasBit) {
            newStr.append(".");
            newStr.append(String.valueOf(bit));
        }


        return newStr.toString();

    }
}
