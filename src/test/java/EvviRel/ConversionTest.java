package EvviRel;

import static org.junit.Assert.*;

import java.nio.charset.Charset;
import org.junit.Test;

public class ConversionTest {

    /** Decodes the bytes a write request holds as a ReadDataResult of the given type would. */
    static Object[] decode(WriteDataRequest write, eDataType type, int quantity) {
        ReadDataResult result = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, type, quantity));
        result.setBuffer(write.getBytes());
        result.setQualityFromCode(0);
        return result.getValues(Charset.forName("US-ASCII"), true);
    }

    static WriteDataRequest write() {
        return new WriteDataRequest(eRegion.DataBlock, 1, 0);
    }

    @Test
    public void valuesOfEachTypeGroupDecodeBack() {
        WriteDataRequest w = write();
        w.addByte(new byte[]{1, (byte) 200});
        assertArrayEquals(new Object[]{(byte) 1, (byte) -56}, decode(w, eDataType.BYTE, 2));

        w = write();
        w.addInt((short) 1234);
        w.addInt(new int[]{7});
        assertArrayEquals(new Object[]{1234, 7}, decode(w, eDataType.INT, 2));

        w = write();
        w.addDInt(-70000);
        assertArrayEquals(new Object[]{-70000L}, decode(w, eDataType.DINT, 1));

        w = write();
        w.addWord(65535);
        assertArrayEquals(new Object[]{65535}, decode(w, eDataType.WORD, 1));

        w = write();
        w.addDWord(4000000000L);
        assertArrayEquals(new Object[]{4000000000L}, decode(w, eDataType.DWORD, 1));

        w = write();
        w.addReal(new float[]{1.5f, -0.25f});
        assertArrayEquals(new Object[]{1.5f, -0.25f}, decode(w, eDataType.REAL, 2));

        w = write();
        w.addBCD8((byte) 42);
        assertArrayEquals(new byte[]{0x42}, w.getBytes());
        assertArrayEquals(new Object[]{(byte) 42}, decode(w, eDataType.BCD8, 1));

        w = write();
        w.addBCD16((short) 1234);
        assertArrayEquals(new Object[]{(short) 1234}, decode(w, eDataType.BCD16, 1));

        w = write();
        w.addBCD32(12345678);
        assertArrayEquals(new Object[]{12345678}, decode(w, eDataType.BCD32, 1));

        w = write();
        w.addBCD64(1234567890123456L);
        assertArrayEquals(new Object[]{1234567890123456L}, decode(w, eDataType.BCD64, 1));

        w = write();
        w.addS5TIME(new long[]{500, 12000});
        assertArrayEquals(new Object[]{500L, 12000L}, decode(w, eDataType.S5TIME, 2));

        w = write();
        w.addTIME(-5000);
        w.addTIME_OF_DAY(3600000);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xEC, 0x78, 0x00, 0x36, (byte) 0xEE, (byte) 0x80}, w.getBytes());
        assertArrayEquals(new Object[]{-5000L}, decode(w, eDataType.TIME, 1));

        w = write();
        w.addDATE(12000);
        assertArrayEquals(new Object[]{12000}, decode(w, eDataType.DATE, 1));

        w = write();
        w.addString("abc");
        assertArrayEquals(new Object[]{"abc"}, decode(w, eDataType.STRING, 3));
    }

    @Test
    public void writeRequestRefusesMixedAndOversizedData() {
        WriteDataRequest bits = write();
        bits.addBit(true);
        assertThrows(IllegalArgumentException.class, () -> bits.addByte((byte) 1));
        assertThrows(IllegalArgumentException.class, () -> bits.addBit(false));
        bits.setAllowMultipleBits(true);
        bits.addBit(false);
        assertArrayEquals(new boolean[]{true, false}, bits.getBits());

        WriteDataRequest bytes = write();
        bytes.addByte((byte) 1);
        assertThrows(IllegalArgumentException.class, () -> bytes.addBit(true));

        WriteDataRequest timer = new WriteDataRequest(eRegion.Timer, 0, 3);
        timer.addWord(1);
        assertThrows(IllegalArgumentException.class, () -> timer.addDWord(1));
        assertThrows(IllegalArgumentException.class, () -> timer.addBit(true));

        assertThrows(IllegalArgumentException.class, () -> write().addBCD16((short) 10000));
        assertThrows(IllegalArgumentException.class, () -> write().addTIME_OF_DAY(86400001));
        assertThrows(IllegalArgumentException.class, () -> new WriteDataRequest(eRegion.DataBlock, 1, 0, (byte) 8));
        assertThrows(IllegalArgumentException.class, () -> new WriteDataRequest(eRegion.DataBlock, -1, 0));
        assertEquals(0, new WriteDataRequest(eRegion.Flags_Markers, 5, 0).getDB());
    }

    @Test
    public void resultWithoutGoodQualityHasNoValues() {
        WriteDataRequest w = write();
        w.addInt((short) 1);
        ReadDataResult result = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 1));
        result.setBuffer(w.getBytes());
        result.setQualityFromCode(5);
        assertEquals(0, result.getValues().length);
    }
}
