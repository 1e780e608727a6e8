/*
 * Holds the address and shape of one read: region, data block, start byte, bit, data type and
 * quantity, plus the number of bytes the read spans. The optimizer in ReadDataRequestCollection
 * sets sortKey, group index and start address through package-private members. PlcDevice reads the
 * byte count, group index and processed flag when it fills results.
 */
package EvviRel;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Describes one read from the PLC: region, data block, start address (and bit), data type and quantity.
 */
public class ReadDataRequest implements Comparable<ReadDataRequest> {

    private eRegion region;
    private int db;
    private int startAddress;
    private byte bit = 0;
    private eDataType dataType;
    private int quantity;
    private Object tag;
    private String itemKey;
    /**
     * A fresh random UUID for each request.
     */
    private UUID requestUUID = UUID.randomUUID();
    private Charset defaultCharset = Charset.forName("US-ASCII");

    /**
     * Group index set by ReadDataRequestCollection.optimizeRequests.
     */
    private int groupIndex;
    private int byteCount;
    private boolean processed = false;

    /**
     * region + DB + start address, computed by optimizeRequests for sorting.
     */
    long sortKey;

    public ReadDataRequest(eRegion region, int db, int startAddress, eDataType dataType, int quantity) {
        // same DB rule as WriteDataRequest: negative is refused, only DataBlock keeps its number
        if (db < 0) {
            throw new IllegalArgumentException("Param DB smaller than 0");
        }
        this.region = region;
        // Any region other than DataBlock gets 0 as its DB.
        this.db = region == eRegion.DataBlock ? db : 0;
        this.startAddress = startAddress;
        this.dataType = dataType;
        this.quantity = quantity;
        if (dataType == eDataType.BIT) {
            // the bytes that hold bit .. bit + quantity - 1
            this.byteCount = (quantity - 1 + this.bit) / 8 + 1;
        } else {
            this.byteCount = quantity * PlcByteConverter.getDataSize(dataType);
        }
    }

    /**
     * Reads quantity bits from startAddress.bit on.
     */
    public ReadDataRequest(eRegion region, int db, int startAddress, byte bit, int quantity) {
        // Chains to the byte constructor so its DB check and normalization run first; the bit is
        // checked only afterwards.
        this(region, db, startAddress, eDataType.BYTE, quantity);
        if (bit < 0 || bit > 7) {
            throw new IllegalArgumentException("Bit out of range! Value not between 0 and 7!");
        }
        this.bit = bit;
        this.dataType = eDataType.BIT;
        // Recomputed with the real bit: bit 7 with quantity 2 spans two bytes, (2 - 1 + 7) / 8 + 1
        // = 2.
        this.byteCount = (quantity - 1 + bit) / 8 + 1;
    }

    @Override
    public int compareTo(ReadDataRequest other) {
        // Orders by sortKey alone, which stays 0 until optimizeRequests sets it, so requests not
        // yet sorted compare equal.
        return Long.compare(this.sortKey, other.sortKey);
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

    /**
     * Package-private, so only code of this package, such as the optimizer, can move the start
     * address.
     */
    final void setStartAddress(int startAddress) {
        this.startAddress = startAddress;
    }

    public byte getBit() {
        return bit;
    }

    public eDataType getDataType() {
        return dataType;
    }

    public int getQuantity() {
        return quantity;
    }

    public UUID getRequestUUID() {
        return requestUUID;
    }

    public Charset getDefaultCharset() {
        return defaultCharset;
    }

    public String getItemkey() {
        return itemKey;
    }

    public void setItemkey(String itemKey) {
        this.itemKey = itemKey;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    final int getGroupIndex() {
        return groupIndex;
    }

    final void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    final int getByteCount() {
        return byteCount;
    }

    final void setByteCount(int byteCount) {
        this.byteCount = byteCount;
    }

    final boolean isProcessed() {
        return processed;
    }

    final void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
