/*
 * Talks to an S7-compatible PLC over TCP. connect checks the address and licence, then open runs
 * the TCP connect, the COTP connection request and the setup job that fixes pduLength. Reads and
 * writes share one path: transferBytes splits a buffer into items that fit pduLength, transfer
 * builds one read or write item, exchange wraps it in the S7 header and checks the answer, and
 * sendTpkt and receiveTpkt frame it on the socket. The socket, streams, pduLength and pduReference
 * are shared state, and a null socket means not connected, so connect must succeed before read,
 * write or readWrite transfer anything. Any IOException during an exchange closes the socket
 * through lost and becomes a result quality instead of being thrown.
 */
package EvviRel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Verbindung zu einer S7-kompatiblen SPS ueber ISO-on-TCP (RFC 1006).
 * Uebergibt die Lese- und Schreibanfragen dieses Pakets an die SPS und liefert deren Ergebnisse.
 */
public class PlcDevice {

    /**
     * Timeout in milliseconds for the TCP connect and for every answer of the PLC.
     */
    static final int TIMEOUT = 5000;

    /**
     * Passed to getAreaCode, which chooses the area code sent for each region.
     */
    private final ePLCType plcType;
    private final String ipAddress;
    private final int rack;
    private final int slot;
    private int port = 102;

    /**
     * Null whenever not connected; read and write test it before transferring, and lost and
     * disconnect set it back to null.
     */
    private Socket socket;
    private DataInputStream input;
    private OutputStream output;
    /**
     * Set only by open from the setup answer; transferBytes derives every item size from it, so it
     * has no use before a successful connect.
     */
    private int pduLength;
    /**
     * Numbers each job; exchange increments it before sending and rejects an answer that does not
     * echo it.
     */
    private int pduReference;

    public PlcDevice(ePLCType plcType, String ipAddress, int rack, int slot) {
        this.plcType = plcType;
        this.ipAddress = ipAddress;
        this.rack = rack;
        this.slot = slot;
    }

    /**
     * TCP port of the PLC, 102 unless set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Checks the IP address and the licence, then opens the connection.
     */
    public OperationResult connect() {
        OperationResult result = new OperationResult();
        // A null or empty address is refused before the licence is checked or any socket is made.
        if (ipAddress == null || ipAddress.isEmpty()) {
            result.changeQuality(OperationResult.eQuality.BAD_NO_INITIAL_IP_ADDRESS_DEFINED);
            return result;
        }
        if (!PlcByteConverter.LicenceChecker.checkLicence()) {
            result.changeQuality(OperationResult.eQuality.BAD_LICENSE_ERROR);
            result.setMessage(PlcByteConverter.LicenceChecker.getLicenceMessage());
            return result;
        }
        return open();
    }

    /**
     * Behind the licence check: TCP connect, COTP connection request and confirm, setup communication.
     */
    OperationResult open() {
        OperationResult result = new OperationResult();
        // Closes any earlier socket first, so calling connect again replaces the connection
        // instead of leaving the old one open.
        disconnect();
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ipAddress, port), TIMEOUT);
        } catch (IOException e) {
            // refused, unreachable or not reached in time
            disconnect();
            result.changeQuality(OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_PLC);
            result.setInnerException(e);
            return result;
        }
        try {
            // Every blocking read now ends after TIMEOUT with a SocketTimeoutException, which lost
            // maps to BAD_TIMEOUT.
            socket.setSoTimeout(TIMEOUT);
            input = new DataInputStream(socket.getInputStream());
            output = socket.getOutputStream();
            // The last byte packs rack and slot as rack * 0x20 + slot: rack 0, slot 2 gives 2;
            // rack 1, slot 3 gives 35.
            sendTpkt(new byte[]{0x11, (byte) 0xE0, 0, 0, 0, 1, 0, (byte) 0xC0, 1, 0x0A,
                    (byte) 0xC1, 2, 1, 0, (byte) 0xC2, 2, 1, (byte) (rack * 0x20 + slot)});
            byte[] confirm = receiveTpkt();
            // The second answer byte must be 0xD0; otherwise the ProtocolException reaches lost
            // and ends as BAD_CANNOT_EVALUATE_PDU.
            if (confirm.length < 2 || confirm[1] != (byte) 0xD0)
                throw new ProtocolException("no COTP connection confirm");

            byte[] setup = {(byte) 0xF0, 0, 0, 1, 0, 1, 0, 0};
            // The value 480 goes at offset 6 of the setup parameter; what is kept afterwards is
            // the PLC's own value at offset 18 of its answer.
            PlcByteConverter.writeUint16(setup, 6, 480);
            byte[] answer = exchange(setup, new byte[0]);
            // exchange guarantees at least 12 bytes, so the error word at offset 10 can be read
            // before the length check; a non-zero error word or a missing 0xF0 echo counts as
            // refused.
            if (ResponseParser.readUnsignedWord(answer, 10) != 0 || answer.length < 20 || answer[12] != (byte) 0xF0)
                throw new ProtocolException("setup communication refused");
            // transferBytes sends pduLength - 18 bytes per read item and pduLength - 28 per write
            // item, so at 28 or less a write step would be zero or negative and its loop would
            // never advance.
            pduLength = PlcByteConverter.readUint16(answer, 18);
            // a telegram must hold at least the headers of one write item
            if (pduLength <= 28)
                throw new ProtocolException("PDU length " + pduLength + " too small");
            result.changeQuality(OperationResult.eQuality.GOOD);
            return result;
        } catch (IOException e) {
            return lost(result, e, OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_PLC);
        }
    }

    /**
     * With no open socket only the field is cleared, and a failing close is ignored, so it can be
     * called at any time.
     */
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
        socket = null;
    }

    /**
     * Reads the requests; optimized (merged into groups) when the collection's optimize mode is on.
     */
    public ReadDataResultCollection read(ReadDataRequestCollection requests) {
        return read(requests, requests.getOptimize_Mode());
    }

    private ReadDataResultCollection read(ReadDataRequestCollection requests, boolean optimize) {
        // Without a connection nothing is sent: the collection and each result get
        // BAD_DEVICE_IS_NOT_CONNECTED and no buffer.
        if (socket == null) {
            ReadDataResultCollection results = new ReadDataResultCollection(requests);
            results.changeQuality(OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED);
            for (ReadDataResult result : results.getResults())
                result.changeQuality(OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED);
            return results;
        }
        // the group index of every request is set here, before the results copy it
        requests.optimizeRequests(optimize, pduLength);
        ReadDataRequest[] groups = requests.getOptimizedRequests();
        ReadDataResultCollection results = new ReadDataResultCollection(requests);
        try {
            // Indexed like groups; timer and counter groups keep a null buffer and code 0, since
            // their requests are read one by one further down.
            byte[][] groupData = new byte[groups.length][];
            int[] groupCodes = new int[groups.length];
            for (int g = 0; g < groups.length; g++) {
                // timers and counters are read per request, by number
                if (!isTimerOrCounter(groups[g].getRegion())) {
                    groupData[g] = new byte[groups[g].getByteCount()];
                    // One transfer per merged group fills the whole group buffer, and its code is
                    // shared by every request of that group.
                    groupCodes[g] = transferBytes(ReadWriteMode.read, groups[g].getRegion(), groups[g].getDB(),
                            groups[g].getStartAddress(), groupData[g]);
                }
            }
            for (ReadDataResult result : results.getResults()) {
                // processed requests already carry their bad quality
                if (requests.getReadDataRequestsPerItemKey(result.getItemkey()).isProcessed())
                    continue;
                byte[] bytes = new byte[result.getByteCount()];
                int code;
                if (isTimerOrCounter(result.getRegion())) {
                    // Timers and counters are addressed by number, so each such request is read
                    // directly rather than cut out of a group.
                    code = transferBytes(ReadWriteMode.read, result.getRegion(), result.getDB(), result.getStartAddress(), bytes);
                } else {
                    int g = result.getGroupIndex();
                    code = groupCodes[g];
                    // The request's bytes are cut out of its group at the difference of start
                    // addresses: a group from byte 0 and a request from byte 4 with 4 bytes copies
                    // group bytes 4 to 7. The group buffer exists even when its code is bad, so
                    // the copy still works.
                    System.arraycopy(groupData[g], result.getStartAddress() - groups[g].getStartAddress(), bytes, 0, bytes.length);
                }
                if (code == 0xFF && result.getDataType() == eDataType.BIT) {
                    // Bit i of the result is bit + i counted across bytes: bit 3 with quantity 6
                    // takes bits 3 to 7 of the first byte and bit 0 of the second.
                    boolean[] bits = new boolean[result.getQuantity()];
                    for (int i = 0; i < bits.length; i++) {
                        int bit = result.getBit() + i;
                        bits[i] = PlcByteConverter.isBitSet(bytes[bit / 8], (byte) (bit % 8));
                    }
                    result.setBuffer(bits);
                } else if (code == 0xFF) {
                    // Only code 0xFF stores a buffer; any other code leaves the result without
                    // data and is only turned into its quality.
                    result.setBuffer(bytes);
                }
                result.setQualityFromCode(code);
            }
            // Reached only when no exchange threw, so the collection quality comes from code 0
            // however the single results ended.
            results.setQualityFromCode(0);
        } catch (IOException e) {
            lost(results, e, OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED);
            // After a lost connection, results that already have a quality keep it, and every
            // result still undefined takes the collection's quality.
            for (ReadDataResult result : results.getResults()) {
                if (result.getQuality() == OperationResult.eQuality.undefined)
                    result.changeQuality(results.getQuality());
            }
        }
        return results;
    }

    /**
     * Writes the requests one after the other; one result per request, in the same order.
     */
    public WriteDataResult[] write(WriteDataRequest... requests) {
        WriteDataResult[] results = new WriteDataResult[requests.length];
        for (int i = 0; i < requests.length; i++) {
            results[i] = new WriteDataResult(requests[i]);
            // Checked per request: a failure closes the socket via lost, so every later request of
            // the same call is reported as not connected without being sent.
            if (socket == null) {
                results[i].changeQuality(OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED);
                continue;
            }
            try {
                results[i].setQualityFromCode(write(requests[i]));
            } catch (IOException e) {
                lost(results[i], e, OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED);
            }
        }
        return results;
    }

    private int write(WriteDataRequest request) throws IOException {
        // Byte mode hands the whole buffer to transferBytes, which splits it by pduLength.
        if (!request.isBitMode())
            return transferBytes(ReadWriteMode.write, request.getRegion(), request.getDB(), request.getStartAddress(), request.getBytes());
        // one bit item per bit, at consecutive bit addresses from start.bit on
        boolean[] bits = request.getBits();
        for (int i = 0; i < bits.length; i++) {
            RawDataItem item = new RawDataItem();
            // Bit address = byte * 8 + bit + i: start 10 with bit 3 gives 83, then 84 and so on.
            item.address = request.getStartAddress() * 8 + request.getBit() + i;
            item.length = 1;
            item.data = new byte[]{(byte) (bits[i] ? 1 : 0)};
            int code = transfer(ReadWriteMode.write, 0x01, PlcByteConverter.getAreaCode(request.getRegion(), plcType), request.getDB(), item);
            // Stops at the first bit that fails; bits already written stay written, and the
            // failing code is returned.
            if (code != 0xFF)
                return code;
        }
        return 0xFF;
    }

    /**
     * Writes and reads the set in its operation order; reads are optimized when the set's active read mode
     * is AUTO.
     */
    public ReadWriteResultSet readWrite(ReadWriteRequestSet requests) {
        ReadWriteResultSet results = new ReadWriteResultSet(requests);
        // Reads run either before or after all writes; the writes run in both cases and store
        // their results in the result set.
        if (requests.getOperationOrder() == eOperationOrder.READ_BEVOR_WRITE)
            readInto(requests, results);
        for (WriteDataResult result : write(requests.getWriteDataRequests().toArray(new WriteDataRequest[0])))
            results.setWriteResult(result);
        if (requests.getOperationOrder() == eOperationOrder.WRITE_BEVOR_READ)
            readInto(requests, results);
        return results;
    }

    private void readInto(ReadWriteRequestSet requests, ReadWriteResultSet results) {
        ReadDataRequestCollection collection = requests.getReadRequestCollection();
        boolean optimize = requests.getActiveReadOptimizationMode() == eReadOptimizationMode.AUTO;
        // a changed read mode or read request makes the grouping stale
        if (!requests.isOptimizationActive())
            collection.invalidateOptimizeCache(optimize);
        // This read uses the mode derived from the set and ignores the collection's own optimize
        // flag. Marking optimization active afterwards makes the next call skip the invalidation
        // while the flag stays true.
        ReadDataResultCollection read = read(collection, optimize);
        requests.setOptimizationActive(true);
        for (ReadDataResult result : read.getResults())
            results.setReadResult(result);
    }

    private static boolean isTimerOrCounter(eRegion region) {
        return region == eRegion.Timer || region == eRegion.Counter;
    }

    /**
     * Reads into or writes from buffer, from start on, split into items that fit one telegram. Timers and
     * counters are addressed by number, 2 bytes each. Returns the first return code that is not 0xFF (or a
     * header error code), else 0xFF.
     */
    private int transferBytes(ReadWriteMode mode, eRegion region, int db, int start, byte[] buffer) throws IOException {
        int area = PlcByteConverter.getAreaCode(region, plcType);
        // Timers and counters are counted in 2-byte units, everything else in bytes.
        int unit = isTimerOrCounter(region) ? 2 : 1;
        // The step is rounded down to whole units. pduLength 480 gives 462 bytes per read item and
        // 452 per write item; for a timer read with pduLength 241, 223 rounds down to 222.
        int step = (pduLength - (mode == ReadWriteMode.read ? 18 : 28)) / unit * unit;
        for (int done = 0; done < buffer.length; done += step) {
            int bytes = Math.min(step, buffer.length - done);
            RawDataItem item = new RawDataItem();
            // Byte areas take a bit address, (start + done) * 8; timers and counters take the
            // element number, start + done / 2.
            item.address = unit == 2 ? start + done / 2 : (start + done) * 8;
            // The length is given in units and rounded up, so an odd byte count still covers its
            // last timer element.
            item.length = (bytes + unit - 1) / unit;
            if (mode == ReadWriteMode.write)
                item.data = Arrays.copyOfRange(buffer, done, done + bytes);
            // Byte areas use transport size 0x02; for timers and counters the area code itself is
            // sent as the transport size.
            int code = transfer(mode, unit == 2 ? area : 0x02, area, db, item);
            if (code != 0xFF)
                return code;
            if (mode == ReadWriteMode.read) {
                // A read item that returns fewer bytes than asked for is a protocol error, not
                // padded.
                if (item.data.length < bytes)
                    throw new ProtocolException("the PLC answered less data than asked for");
                System.arraycopy(item.data, 0, buffer, done, bytes);
            }
        }
        return 0xFF;
    }

    /**
     * One read var or write var telegram with one item; a read stores the answered data in item.data.
     */
    private int transfer(ReadWriteMode mode, int transportSize, int area, int db, RawDataItem item) throws IOException {
        // 14 bytes: the function code, an item count of 1, then the item specification filled
        // below.
        byte[] parameter = new byte[14];
        parameter[0] = (byte) (mode == ReadWriteMode.read ? 0x04 : 0x05);
        parameter[1] = 1;
        parameter[2] = 0x12;
        parameter[3] = 0x0A;
        parameter[4] = 0x10;
        parameter[5] = (byte) transportSize;
        PlcByteConverter.writeUint16(parameter, 6, item.length);
        PlcByteConverter.writeUint16(parameter, 8, db);
        PlcByteConverter.writeUint32(parameter, 10, item.address);
        // Written after the 32-bit address, the area byte overwrites its top byte and leaves 24
        // bits of address: address 83 becomes area, 00, 00, 0x53.
        parameter[10] = (byte) area;

        byte[] data = new byte[0];
        if (mode == ReadWriteMode.write) {
            // bit 03 (length in bits, one bit), bytes 04 (length in bits), timers and counters 09 (in bytes)
            int dataSize = transportSize == 0x01 ? 0x03 : transportSize == 0x02 ? 0x04 : 0x09;
            // The data part is a zero byte, the data transport size, a 16-bit length, then the
            // data.
            data = new byte[4 + item.data.length];
            data[1] = (byte) dataSize;
            // Byte data gives its length in bits, so 3 bytes become 24; bit and timer data give
            // the byte count as it is.
            PlcByteConverter.writeUint16(data, 2, dataSize == 0x04 ? item.data.length * 8 : item.data.length);
            System.arraycopy(item.data, 0, data, 4, item.data.length);
        }

        byte[] answer = exchange(parameter, data);
        // A non-zero error word in the answer header is returned as the code, so callers treat it
        // like a failing item code.
        int error = ResponseParser.readUnsignedWord(answer, 10);
        if (error != 0)
            return error;
        // Data starts after the 12 header bytes and the parameter, whose length is the word at
        // offset 6.
        int dataStart = 12 + ResponseParser.readUnsignedWord(answer, 6);
        // The answer's function byte must echo the one sent.
        if (answer.length <= dataStart || answer[12] != parameter[0])
            throw new ProtocolException("unexpected answer to read/write var");
        int code = ResponseParser.readUnsignedByte(answer, dataStart);
        if (mode == ReadWriteMode.read && code == 0xFF) {
            int length = ResponseParser.readUnsignedWord(answer, dataStart + 2);
            if (answer[dataStart + 1] == 0x04)
                length = (length + 7) / 8;
            if (dataStart + 4 + length > answer.length)
                throw new ProtocolException("read var answer shorter than its length");
            item.data = Arrays.copyOfRange(answer, dataStart + 4, dataStart + 4 + length);
        }
        return code;
    }

    /**
     * Sends a job telegram and returns the S7 part of the ack_data answer (from 0x32 on).
     */
    private byte[] exchange(byte[] parameter, byte[] data) throws IOException {
        // 13 header bytes (3 of the COTP data header, then 10 of the S7 job header) come before
        // the parameter and data.
        byte[] telegram = new byte[13 + parameter.length + data.length];
        telegram[0] = 0x02;
        telegram[1] = (byte) 0xF0;
        telegram[2] = (byte) 0x80;
        telegram[3] = 0x32;
        telegram[4] = 0x01;
        // Wraps from 65535 to 0 so it fits the 16-bit field.
        pduReference = (pduReference + 1) & 0xFFFF;
        PlcByteConverter.writeUint16(telegram, 7, pduReference);
        PlcByteConverter.writeUint16(telegram, 9, parameter.length);
        PlcByteConverter.writeUint16(telegram, 11, data.length);
        System.arraycopy(parameter, 0, telegram, 13, parameter.length);
        System.arraycopy(data, 0, telegram, 13 + parameter.length, data.length);
        sendTpkt(telegram);

        byte[] answer = receiveTpkt();
        // The answer must be ack_data with the sent reference, and at least as long as its header
        // plus the parameter and data lengths it announces. 15 is the 3 COTP bytes plus a 12-byte
        // answer header.
        if (answer.length < 15 || answer[1] != (byte) 0xF0 || answer[3] != 0x32 || answer[4] != 0x03
                || ResponseParser.readUnsignedWord(answer, 7) != pduReference
                || answer.length < 15 + ResponseParser.readUnsignedWord(answer, 9) + ResponseParser.readUnsignedWord(answer, 11))
            throw new ProtocolException("the answer is not the expected ack_data telegram");
        // Drops the 3 COTP bytes, so callers count offsets from 0x32.
        return Arrays.copyOfRange(answer, 3, answer.length);
    }

    private void sendTpkt(byte[] payload) throws IOException {
        byte[] packet = new byte[4 + payload.length];
        packet[0] = 0x03;
        // The TPKT length counts its own 4 header bytes too: a 20-byte payload gives 24.
        PlcByteConverter.writeUint16(packet, 2, packet.length);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        output.write(packet);
        output.flush();
    }

    private byte[] receiveTpkt() throws IOException {
        byte[] header = new byte[4];
        input.readFully(header);
        int length = PlcByteConverter.readUint16(header, 2);
        // A length under 4 is refused so the payload array size cannot go negative.
        if (header[0] != 0x03 || length < 4)
            throw new ProtocolException("no TPKT header");
        byte[] payload = new byte[length - 4];
        input.readFully(payload);
        return payload;
    }

    /**
     * The exchange failed: the connection is closed, the result gets BAD_TIMEOUT, BAD_CANNOT_EVALUATE_PDU for
     * an unexpected telegram, or the given quality, and the exception as inner exception.
     */
    private OperationResult lost(OperationResult result, IOException e, OperationResult.eQuality otherwise) {
        // Closes first, so any failed exchange leaves the device not connected.
        disconnect();
        if (e instanceof SocketTimeoutException)
            result.changeQuality(OperationResult.eQuality.BAD_TIMEOUT);
        else if (e instanceof ProtocolException)
            result.changeQuality(OperationResult.eQuality.BAD_CANNOT_EVALUATE_PDU);
        else
            result.changeQuality(otherwise);
        result.setInnerException(e);
        return result;
    }
}
