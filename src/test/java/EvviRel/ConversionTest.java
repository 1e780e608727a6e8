/*
 * Checks that each add method of WriteDataRequest encodes values so that a ReadDataResult of the
 * matching type decodes them back, and pins some exact byte layouts. decode wraps the request's
 * bytes in a result for data block 1 at offset 0 and sets code 0 before calling getValues; the
 * last test shows a result given code 5 returns no values. Other tests cover the rules a write
 * request enforces: bits and bytes are not mixed, timers and counters have size limits, and
 * values, bits and DB numbers have ranges.
 */
package EvviRel;

import static org.junit.Assert.*;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

public class ConversionTest {

    /** Decodes the bytes a write request holds as a ReadDataResult of the given type would. */
    static Object[] decode(WriteDataRequest write, eDataType type, int quantity) {
        // The quantity decides how many values getValues returns, so it must match what the
        // request holds.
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
        // 200 does not fit a signed byte and reads back as -56.
        assertArrayEquals(new Object[]{(byte) 1, (byte) -56}, decode(w, eDataType.BYTE, 2));

        w = write();
        w.addInt((short) 1234);
        w.addInt(new int[]{7});
        // The short and the int-array overloads each append one INT, so two values come back.
        assertArrayEquals(new Object[]{1234, 7}, decode(w, eDataType.INT, 2));

        w = write();
        w.addDInt(-70000);
        // DINT values come back as Long, not Integer.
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
        // BCD8 writes the decimal digits as nibbles: 42 becomes 0x42.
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
        // TIME -5000 is the two's complement 0xFFFFEC78, and TIME_OF_DAY 3600000 is 0x0036EE80,
        // both big-endian.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xEC, 0x78, 0x00, 0x36, (byte) 0xEE, (byte) 0x80}, w.getBytes());
        // Decoding one TIME reads only the first four bytes.
        assertArrayEquals(new Object[]{-5000L}, decode(w, eDataType.TIME, 1));

        w = write();
        w.addDATE(12000);
        assertArrayEquals(new Object[]{12000}, decode(w, eDataType.DATE, 1));

        w = write();
        w.addString("abc");
        // For STRING the quantity counts characters: three bytes give abc.
        assertArrayEquals(new Object[]{"abc"}, decode(w, eDataType.STRING, 3));
    }

    @Test
    public void signedBcdTimeDateAndStringValuesKeepTheirDigits() {
        WriteDataRequest w = write();
        w.addInt((short) -5);
        assertArrayEquals(new Object[]{-5}, decode(w, eDataType.INT, 1));

        w = write();
        w.addBCD16((short) 1205);
        assertArrayEquals(new Object[]{(short) 1205}, decode(w, eDataType.BCD16, 1));
        w = write();
        w.addBCD32(10203);
        assertArrayEquals(new Object[]{10203}, decode(w, eDataType.BCD32, 1));
        w = write();
        w.addBCD64(1000000000000001L);
        assertArrayEquals(new Object[]{1000000000000001L}, decode(w, eDataType.BCD64, 1));

        w = write();
        w.addS5TIME(120000);
        w.addS5TIME(new long[]{99900});
        // The top nibble is the time base, then three BCD digits: 0x2120 is base 2 with 120, so
        // 120000 ms in 1 s steps; 0x1999 is base 1 with 999, so 99900 ms in 100 ms steps.
        assertArrayEquals(new byte[]{0x21, 0x20, 0x19, (byte) 0x99}, w.getBytes());
        assertArrayEquals(new Object[]{120000L, 99900L}, decode(w, eDataType.S5TIME, 2));

        Calendar friday = new GregorianCalendar(2026, Calendar.DECEMBER, 18, 13, 45, 30);
        friday.set(Calendar.MILLISECOND, 235);
        w = write();
        w.addDATE_AND_TIME(friday);
        w.addDATE_AND_TIME(new Calendar[]{friday});
        // Each calendar field becomes two BCD digits. The milliseconds 235 fill 0x23 and the high
        // nibble of the last byte, whose low nibble holds the weekday.
        byte[] expected = {0x26, 0x12, 0x18, 0x13, 0x45, 0x30, 0x23, 0x56};
        byte[] both = new byte[16];
        System.arraycopy(expected, 0, both, 0, 8);
        System.arraycopy(expected, 0, both, 8, 8);
        assertArrayEquals(both, w.getBytes());
        Calendar back = (Calendar) decode(w, eDataType.DATE_AND_TIME, 1)[0];
        // Compared by epoch milliseconds, so the decoded Calendar must carry the milliseconds too.
        assertEquals(friday.getTimeInMillis(), back.getTimeInMillis());

        w = write();
        w.addS7String("hello");
        // An S7 string starts with its maximum length, 254 here, then its actual length; quantity
        // 7 covers these 2 bytes and the 5 characters.
        assertEquals((byte) 254, w.getBytes()[0]);
        assertArrayEquals(new Object[]{"hello"}, decode(w, eDataType.S7STRING, 7));
        w = write();
        w.addS7String("hi", "UTF-8", false);
        assertArrayEquals(new byte[]{(byte) 254, 2, 'h', 'i'}, w.getBytes());
        // the request's own charset encodes its strings
        w = new WriteDataRequest(eRegion.DataBlock, 1, 0, Charset.forName("ISO-8859-1"));
        w.addString("\u00e4");
        w.addS7String("\u00e4");
        // With ISO-8859-1 the umlaut is the single byte 0xE4 in both the plain and the S7 string.
        assertArrayEquals(new byte[]{(byte) 0xE4, (byte) 254, 1, (byte) 0xE4}, w.getBytes());
        // Big-endian: 0x0180 is 384.
        assertEquals(384, PlcByteConverter.readInt16Unchecked(new byte[]{1, (byte) 0x80}, 0));

        // a string cut by the end of the buffer
        byte[] cut = new byte[200];
        cut[0] = (byte) 0xFE;
        cut[1] = (byte) 0xFA;
        // A maximum of 254 and a length of 250 are announced, but only 198 bytes follow the 2-byte
        // header, so the string is cut to 198.
        assertEquals(198, PlcByteConverter.readS7String(cut, 0, "US-ASCII", false).length());
    }

    @Test
    public void writeRequestRefusesMixedAndOversizedData() {
        WriteDataRequest bits = write();
        bits.addBit(true);
        assertThrows(IllegalArgumentException.class, () -> bits.addByte((byte) 1));
        // A second bit is refused until setAllowMultipleBits is on.
        assertThrows(IllegalArgumentException.class, () -> bits.addBit(false));
        bits.setAllowMultipleBits(true);
        bits.addBit(false);
        assertArrayEquals(new boolean[]{true, false}, bits.getBits());

        WriteDataRequest bytes = write();
        bytes.addByte((byte) 1);
        assertThrows(IllegalArgumentException.class, () -> bytes.addBit(true));

        WriteDataRequest timer = new WriteDataRequest(eRegion.Timer, 0, 3);
        timer.addWord(1);
        // A timer request takes a 2-byte WORD, but neither a DWORD nor a bit.
        assertThrows(IllegalArgumentException.class, () -> timer.addDWord(1));
        assertThrows(IllegalArgumentException.class, () -> timer.addBit(true));
        // the TIMER/COUNTER limit holds when a charset fallback is allowed
        WriteDataRequest counter = new WriteDataRequest(eRegion.Counter, 0, 0);
        assertThrows(IllegalArgumentException.class, () -> counter.addString("hello", "US-ASCII", true));
        assertThrows(IllegalArgumentException.class, () -> counter.addS7String("hello", "US-ASCII", true));
        // The refused strings leave the counter request empty.
        assertEquals(0, counter.getBytes().length);

        // 10000 needs five digits, more than the four BCD16 holds; 86400001 ms is past one day.
        assertThrows(IllegalArgumentException.class, () -> write().addBCD16((short) 10000));
        assertThrows(IllegalArgumentException.class, () -> write().addTIME_OF_DAY(86400001));
        assertThrows(IllegalArgumentException.class, () -> new WriteDataRequest(eRegion.DataBlock, 1, 0, (byte) 8));
        assertThrows(IllegalArgumentException.class, () -> new WriteDataRequest(eRegion.DataBlock, -1, 0));
        // A DB number given for a region other than DataBlock is stored as 0.
        assertEquals(0, new WriteDataRequest(eRegion.Flags_Markers, 5, 0).getDB());
    }

    @Test
    public void resultWithoutGoodQualityHasNoValues() {
        WriteDataRequest w = write();
        w.addInt((short) 1);
        ReadDataResult result = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 1));
        result.setBuffer(w.getBytes());
        result.setQualityFromCode(5);
        // Code 5 gives no GOOD quality, so getValues returns an empty array.
        assertEquals(0, result.getValues().length);
    }
}
