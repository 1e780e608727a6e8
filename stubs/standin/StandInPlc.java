/*
 * Answers only the COTP connect and the S7 setup communication, read var and write var jobs from
 * its own memory; other functions get an error header and other telegrams end the connection,
 * where a real S7 PLC serves more functions.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for a Siemens-S7-compatible PLC, a device these machines lack: a small S7 server on loopback
 * (127.0.0.1) only. It answers the COTP connect, setup communication (grants a PDU length of 240), read var
 * and write var from its own memory: inputs, outputs, flags, peripheral and the two S7-200 areas of 1024
 * bytes each, 256 timers and 256 counters of 2 bytes, and the data blocks named when it starts (data blocks
 * and instance data blocks alike). An unknown data block answers 0A, a range past an area's end 05.
 *
 * Start: java -cp target/classes standin.StandInPlc PORT [DB:SIZE ...]   (PORT 0 takes any free port)
 */
public final class StandInPlc implements Closeable {

    static final int PDU_LENGTH = 240;

    private final ServerSocket server;
    private final Map<Integer, byte[]> areas = new HashMap<>();
    private final Map<Integer, byte[]> dataBlocks = new HashMap<>();
    private final AtomicInteger connections = new AtomicInteger();

    public StandInPlc(int port, Map<Integer, Integer> dataBlockSizes) throws IOException {
        for (int area : new int[]{0x80, 0x81, 0x82, 0x83, 0x03, 0x05})
            areas.put(area, new byte[1024]);
        byte[] timers = new byte[512];
        byte[] counters = new byte[512];
        areas.put(0x1D, timers);
        areas.put(0x1F, timers);
        areas.put(0x1C, counters);
        areas.put(0x1E, counters);
        for (Map.Entry<Integer, Integer> entry : dataBlockSizes.entrySet())
            dataBlocks.put(entry.getKey(), new byte[entry.getValue()]);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in PLC");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * How many TCP connections it has accepted.
     */
    public int getConnections() {
        return connections.get();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.incrementAndGet();
                Thread client = new Thread(() -> serve(socket), "stand-in PLC client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                byte[] body = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 4];
                in.readFully(body);
                byte[] answer;
                if (body[1] == (byte) 0xE0) {
                    // The confirm is the request echoed with only its type changed; a real PLC's
                    // confirm swaps the references and sets its own.
                    answer = body.clone();
                    answer[1] = (byte) 0xD0;
                } else if (body[1] == (byte) 0xF0 && body.length > 12) {
                    answer = answerJob(ByteBuffer.wrap(body, 3, body.length - 3).slice());
                } else {
                    return;
                }
                byte[] packet = new byte[answer.length + 4];
                packet[0] = 0x03;
                packet[2] = (byte) (packet.length >> 8);
                packet[3] = (byte) packet.length;
                System.arraycopy(answer, 0, packet, 4, answer.length);
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * Answers one job (S7 PDU from 0x32 on) with COTP data header and ack_data.
     */
    private synchronized byte[] answerJob(ByteBuffer job) {
        ByteArrayOutputStream parameter = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int error = 0;
        int function = job.get(10) & 0xFF;
        if (job.limit() > PDU_LENGTH && function != 0xF0) {
            error = 0x8500;
        } else if (function == 0xF0) {
            parameter.write(job.array(), job.arrayOffset() + 10, 6);
            // Always grants 240, whatever length the client asked for; a real PLC grants the
            // smaller of the request and its own limit.
            parameter.write(PDU_LENGTH >> 8);
            parameter.write(PDU_LENGTH & 0xFF);
        } else if (function == 0x04 || function == 0x05) {
            int count = job.get(11) & 0xFF;
            parameter.write(function);
            parameter.write(count);
            int dataPos = 10 + (job.getShort(6) & 0xFFFF);
            for (int i = 0; i < count; i++) {
                int p = 12 + 12 * i;
                int transportSize = job.get(p + 3) & 0xFF;
                int amount = job.getShort(p + 4) & 0xFFFF;
                int area = job.get(p + 8) & 0xFF;
                int address = job.getInt(p + 8) & 0xFFFFFF;
                byte[] memory = area == 0x84 || area == 0x85 ? dataBlocks.get(job.getShort(p + 6) & 0xFFFF) : areas.get(area);
                // timers and counters come by number, 2 bytes each; everything else by bit address
                boolean byNumber = transportSize == area;
                int start = byNumber ? address * 2 : address >> 3;
                boolean last = i == count - 1;
                if (function == 0x04) {
                    int length = byNumber ? amount * 2 : amount;
                    // Reads by bit address with a transport size other than 0x02 get code 0x06
                    // here, while a real PLC also answers bit reads.
                    int code = memory == null ? 0x0A : transportSize != 0x02 && !byNumber ? 0x06
                            : start + length > memory.length ? 0x05 : 0xFF;
                    data.write(code);
                    data.write(code == 0xFF ? (byNumber ? 0x09 : 0x04) : 0);
                    int size = code != 0xFF ? 0 : byNumber ? length : length * 8;
                    data.write(size >> 8);
                    data.write(size & 0xFF);
                    if (code == 0xFF) {
                        data.write(memory, start, length);
                        if (length % 2 == 1 && !last)
                            data.write(0);
                    }
                } else {
                    int dataSize = job.get(dataPos + 1) & 0xFF;
                    int size = job.getShort(dataPos + 2) & 0xFFFF;
                    int length = dataSize == 0x04 ? size / 8 : dataSize == 0x03 ? 1 : size;
                    int code = memory == null ? 0x0A : start + length > memory.length ? 0x05 : 0xFF;
                    if (code == 0xFF && dataSize == 0x03) {
                        int mask = 1 << (address & 7);
                        memory[start] = (byte) (job.get(dataPos + 4) != 0 ? memory[start] | mask : memory[start] & ~mask);
                    } else if (code == 0xFF) {
                        for (int b = 0; b < length; b++)
                            memory[start + b] = job.get(dataPos + 4 + b);
                    }
                    data.write(code);
                    dataPos += 4 + length + (length % 2 == 1 && !last ? 1 : 0);
                }
            }
        } else {
            error = 0x8104;
        }

        byte[] answer = new byte[15 + parameter.size() + data.size()];
        answer[0] = 0x02;
        answer[1] = (byte) 0xF0;
        answer[2] = (byte) 0x80;
        answer[3] = 0x32;
        answer[4] = 0x03;
        answer[7] = job.get(4);
        answer[8] = job.get(5);
        answer[9] = (byte) (parameter.size() >> 8);
        answer[10] = (byte) parameter.size();
        answer[11] = (byte) (data.size() >> 8);
        answer[12] = (byte) data.size();
        answer[13] = (byte) (error >> 8);
        answer[14] = (byte) error;
        System.arraycopy(parameter.toByteArray(), 0, answer, 15, parameter.size());
        System.arraycopy(data.toByteArray(), 0, answer, 15 + parameter.size(), data.size());
        return answer;
    }

    public static void main(String[] args) throws Exception {
        Map<Integer, Integer> dataBlockSizes = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] numberAndSize = args[i].split(":");
            dataBlockSizes.put(Integer.parseInt(numberAndSize[0]), Integer.parseInt(numberAndSize[1]));
        }
        StandInPlc plc = new StandInPlc(args.length > 0 ? Integer.parseInt(args[0]) : 0, dataBlockSizes);
        System.out.println("stand-in PLC listening on 127.0.0.1:" + plc.getPort() + ", data blocks " + dataBlockSizes);
        while (true)
            Thread.sleep(60000);
    }
}
