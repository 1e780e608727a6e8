package EvviRel;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Holds the result of one read. The request's fields are copied once at construction, so later
 * changes to the request are not reflected here.
 */
public class ReadDataResult extends OperationResult {

    private eRegion region;
    private int db;
    private int startAddress;
    private byte bit;
    private Object tag;
    private byte[] buffer;
    private boolean[] bitBuffer;
    private eDataType dataType = eDataType.BYTE;
    private int quantity;
    private int groupIndex;
    private int byteCount;
    private UUID requestUUID = UUID.randomUUID();
    private Charset defaultCharset = Charset.forName("US-ASCII");

    /**
     * A null request leaves the defaults in place: BYTE type, a fresh random UUID, US-ASCII
     * charset and zero address fields.
     */
    ReadDataResult(ReadDataRequest request) {
        if (request == null) return;
        this.region = request.getRegion();
        this.db = request.getDB();
        this.startAddress = request.getStartAddress();
        this.bit = request.getBit();
        this.tag = request.getTag();
        this.itemKey = request.getItemkey();
        this.dataType = request.getDataType();
        this.quantity = request.getQuantity();
        // the group index assigned by optimizeRequests
        this.groupIndex = request.getGroupIndex();
        this.byteCount = request.getByteCount();
        this.requestUUID = request.getRequestUUID();
        this.defaultCharset = request.getDefaultCharset();
    }

    /**
     * Only the UUID is set. Every other field keeps its default, including the BYTE data type.
     */
    ReadDataResult(UUID uuid) {
        this.requestUUID = uuid;
    }

    /**
     * get the MemoryArea for the request
     */
    public eRegion getRegion() {
        return this.region;
    }

    /**
     * get the data block
     */
    public int getDB() {
        return this.db;
    }

    /**
     * get the start position of the data block
     */
    public int getStartAddress() {
        return this.startAddress;
    }

    /**
     * get the bit (offset in byte)
     */
    public byte getBit() {
        return this.bit;
    }

    /**
     * For BIT the result is a boolean[] when one was set, and otherwise falls back to the byte[].
     * Callers must therefore check the runtime type.
     */
    public Object getBuffer() {
        if (dataType.equals(eDataType.BIT)) {
            if (this.bitBuffer == null && this.buffer != null)
                return this.buffer;
            else
                return this.bitBuffer;

        } else
            return this.buffer;
    }

    /**
     * A boolean[] goes to bitBuffer, and any other non-null object is cast to byte[]. A null
     * argument clears only the byte buffer and leaves bitBuffer as it was.
     */
    final void setBuffer(Object buffer) {
        if (buffer instanceof boolean[]) {
            this.bitBuffer = (boolean[]) buffer;
        } else if (buffer != null) {
            this.buffer = (byte[]) buffer;
        } else {
            this.buffer = null;
        }
    }

    /**
     * Gets an optional user data object
     */
    public Object getTag() {
        return this.tag;
    }

    public eDataType getDataType() {
        return dataType;
    }

    public int getQuantity() {
        return this.quantity;
    }

    final int getGroupIndex() {
        return this.groupIndex;
    }

    /**
     * Gets request UUID.
     */
    public UUID getRequestUUID() {
        return this.requestUUID;
    }

    /**
     * Gets default charset.
     */
    public Charset getDefaultCharset() {
        return this.defaultCharset;
    }

    /**
     * @return the buffer len
     */
    public int getBufferLen() {
        // For BIT the length counts booleans, and for every other type it counts bytes.
        if (dataType != null && dataType.equals(eDataType.BIT)) {
            if (bitBuffer == null)
                return 0;
            else
                return bitBuffer.length;
        } else {
            if (buffer == null)
                return 0;
            else
                return buffer.length;
        }
    }

    final int getByteCount() {
        return this.byteCount;
    }

    /**
     * Returns values (DB or MK) of the specified System data type (uses the platform default charset
     * for decoding strings).
     *
     * @return the value(s) of an individual item enumeration.
     */
    public Object[] getValues() {
        // Uses the platform default charset with strict string length enabled.
        return decodeValues(Charset.defaultCharset(), true);
    }

    /**
     * Returns values (DB or MK) of the specified System data type.
     *
     * @param encoding           Encoding according to which to decode a string(s), if any. Note: Only used if user data
     *                           object was specified to be a string.
     * @param strictStringLength If set only the string's length according to string record is used. Note: Only
     *                           used if user data object was specified to be a string.
     * @return the value(s) of an individual item enumeration.
     */
    public Object[] getValues(Charset encoding, boolean strictStringLength) {
        return decodeValues(encoding, strictStringLength);
    }

    /**
     * Decodes values according to the specified S7 data type.
     *
     * @param encoding Encoding according to which to decode a string(s), if any. Note: Only used if user data
     *                 object was specified to be a string.
     * @return the decoded values, or an empty array if the quality is not good.
     */
    private Object[] decodeValues(Charset encoding, Boolean decodeStrictStringLength) {
        Object[] values;

        int len = 0;
        // A quality other than GOOD yields an empty array, not nulls.
        if (this.getQuality().equals(eQuality.GOOD)) {
            values = new Object[this.quantity];

            // offs advances by the width of each element. Example: three INT values are read at
            // offsets 0, 2 and 4, which needs 6 bytes.
            for (int i = 0, offs = 0; i < this.quantity; i++) {
                switch (dataType) {
                    case BIT:
                        values[i] = this.bitBuffer[offs];
                        len = 1;
                        break;
                    case BYTE:
                        values[i] = PlcByteConverter.readByte(this.buffer, offs);
                        len = 1;
                        break;
                    case INT:
                        values[i] = PlcByteConverter.readInt16(this.buffer, offs);
                        len = 2;
                        break;
                    case DINT:
                        values[i] = PlcByteConverter.readInt32(this.buffer, offs);
                        len = 4;
                        break;
                    case WORD:
                        values[i] = PlcByteConverter.readUint16Checked(this.buffer, offs);
                        len = 2;
                        break;
                    case DWORD:
                        values[i] = PlcByteConverter.readUint32(this.buffer, offs);
                        len = 4;
                        break;
                    case REAL:
                        values[i] = PlcByteConverter.readFloat(this.buffer, offs);
                        len = 4;
                        break;
                    case RAWDATA:
                        values[i] = this.buffer[offs];
                        len = 1;
                        break;
                    case BCD8:
                        values[i] = PlcByteConverter.readBcd8(this.buffer, offs);
                        len = 1;
                        break;
                    case BCD16:
                        values[i] = PlcByteConverter.readBcd16(this.buffer, offs);
                        len = 2;
                        break;
                    case BCD32:
                        values[i] = PlcByteConverter.readBcd32(this.buffer, offs);
                        len = 4;
                        break;
                    case BCD64:
                        values[i] = PlcByteConverter.readBcd64(this.buffer, offs);
                        len = 8;
                        break;
                    // DATE_AND_TIME and DATETIME decode the same way, 8 bytes per value.
                    case DATE_AND_TIME:
                    case DATETIME:
                        values[i] = PlcByteConverter.readDateTime(this.buffer, offs);
                        len = 8;
                        break;
                    case S5TIME:
                        values[i] = PlcByteConverter.readS5Time(this.buffer, offs);
                        len = 2;
                        break;
                    // For strings, quantity is the string length in bytes, not an element count.
                    // The first pass returns a single-element array, so i is always 0 here, and
                    // setting i to quantity ends the loop.
                    case STRING: {
                        // a string is returned as a single-element array
                        String[] strings = new String[1];
                        values = strings;
                        strings[i] = PlcByteConverter.readFixedString(this.buffer, offs, this.quantity, encoding.name(), decodeStrictStringLength);
                        len = this.quantity;
                        i = this.quantity;
                        break;
                    }
                    case S7STRING: {
                        String[] strings = new String[1];
                        values = strings;
                        strings[i] = PlcByteConverter.readS7String(this.buffer, offs, encoding.name(), decodeStrictStringLength);
                        len = this.quantity;
                        i = this.quantity;
                        break;
                    }
                    case TIME:
                        values[i] = PlcByteConverter.readDword(this.buffer, offs);
                        len = 4;
                        break;
                    case TIME_OF_DAY:
                        values[i] = PlcByteConverter.readUint32Unchecked(this.buffer, offs);
                        len = 4;
                        break;
                    case DATE:
                        values[i] = PlcByteConverter.readWord(this.buffer, offs);
                        len = 2;
                        break;
                }
                offs += len;
            }
        } else
            values = new Object[]{};
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" => ");
        sb.append("Quality ");
        sb.append(String.valueOf(getQuality()));
        sb.append(" reading ");
        sb.append(String.valueOf(getQuantity()));
        sb.append(" ");
        sb.append(String.valueOf(getDataType()));
        sb.append(" from ");
        sb.append(String.valueOf(getRegion()));
        sb.append(" at Address ");
        sb.append(String.valueOf(getStartAddress()));
        // The bit suffix is shown only for BIT, for example "at Address 4.3".
        if (getDataType().equals(eDataType.BIT)) {
            sb.append(".");
            sb.append(String.valueOf(getBit()));
        }
        return sb.toString();
    }

}
