/*
 * Static helpers that turn big-endian PLC byte buffers into Java integers, floats, BCD numbers,
 * calendars and strings, and write some of these back. Most readers check that the requested span
 * fits in the array, throw IllegalArgumentException if it does not, copy the span and decode the
 * copy. readUint16, readInt16Unchecked and readUnsignedByte index the array directly instead.
 * Several readers delegate to ResponseParser or to readBcd8. The nested LicenceChecker keeps the
 * state of its last validation in a static field that getState reports.
 */
package EvviRel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class PlcByteConverter {
    /**
     * Static and not final, so any code can change this shared value of 2048.
     */
    static int bufferSize = 2048;

    /**
     * True for anything Double.parseDouble accepts, which includes surrounding whitespace,
     * exponents, "NaN" and "Infinity". A null value throws NullPointerException, which is not
     * caught here.
     */
    static boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch(NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Big-endian: the byte at pos is the high byte. Bytes 0x01 0xFF give 256 + 255 = 511.
     */
    static int readUint16(byte[] data, int pos) {
        // There is no bounds check, so a pos within one byte of the end throws
        // ArrayIndexOutOfBoundsException.
        int highByte = data[pos];
        int lowByte = data[pos+1];

        if (highByte < 0) {
            highByte = highByte + 256;
        }
        if (lowByte < 0) {
            lowByte = lowByte + 256;
        }

        return (highByte * 256) + lowByte;
    }

    static void writeUint16(byte[] data, int pos, int val) {
        // Writes the inverse of readUint16: 511 gives 511 / 256 = 1 and 511 % 256 = 255, that is
        // 0x01 0xFF.
        data[pos]= (byte) (val / 256);
        data[pos+1]= (byte) (val % 256);
    }

    static int readInt16Unchecked(byte[] data, int pos) {
        // The high byte stays signed and only the low byte is masked, so the result runs from
        // -32768 to 32767. For example, 0xFF 0xFE gives -1 * 256 + 254 = -2.
        int highByte = data[pos];
        int lowByte = data[pos+1] & 0xFF;

        return (highByte * 256) + lowByte;
    }

    static void writeUint32(byte[] data, int pos, long val) {
        // Stores the low 32 bits of val big-endian, filling from pos+3 back to pos and shifting 8
        // bits after each byte.
        data[pos+3] = (byte) (val & 0x000000FFL);
        val >>= 8;
        data[pos+2] = (byte) (val & 0x000000FFL);
        val >>= 8;
        data[pos+1] = (byte) (val & 0x000000FFL);
        val >>= 8;
        data[pos] = (byte) (val & 0x000000FFL);
    }

    static int readUnsignedByte(byte[] data, int pos) {
        // The mask lifts negative bytes into 0 to 255, so 0xFF read as -1 becomes 255.
        return data[pos] & 0xff;
    }

    static int toUnsigned(byte b)
    {
        return b & 0xff;
    }

    // S7 area code of the region; timers and counters use other codes for non-S7 PLC types
    static int getAreaCode(eRegion region, ePLCType plcType) {
        // Switching on a null region throws NullPointerException. Any region without its own case
        // gets the DataBlock code 0x84.
        switch (region) {
            case DataBlock:
                return 0x84;
            case Instance_DataBlock:
                return 0x85;
            case Flags_Markers:
                return 0x83;
            case Input:
                return 0x81;
            case Output:
                return 0x82;
            case Timer:
                // Only the seven listed compatible PLC types get 0x1d. Every other type falls into
                // this branch and gets 0x1f.
                if (plcType != ePLCType.S7_300_400_compatibel && plcType != ePLCType.S7_1200_compatibel &&
                        plcType != ePLCType.S7_1500_compatibel && plcType != ePLCType.WinAC_RTX_2010_compatibel &&
                        plcType != ePLCType.Logo0BA7_compatibel && plcType != ePLCType.Logo0BA8_compatibel &&
                        plcType != ePLCType.Logo0BA0_compatibel) {
                    return 0x1f;
                } else {
                    return 0x1d;
                }
            case Counter:
                // The Counter case follows the same split as Timer: the seven listed types get
                // 0x1c and all others get 0x1e.
                if (plcType != ePLCType.S7_300_400_compatibel && plcType != ePLCType.S7_1200_compatibel &&
                        plcType != ePLCType.S7_1500_compatibel && plcType != ePLCType.WinAC_RTX_2010_compatibel &&
                        plcType != ePLCType.Logo0BA7_compatibel && plcType != ePLCType.Logo0BA8_compatibel &&
                        plcType != ePLCType.Logo0BA0_compatibel) {
                    return 0x1e;
                } else {
                    return 0x1c;
                }
            case Peripheral_IO:
                return 0x80;
            case S7_200_System_Flags_Markers:
                return 0x05;
            case S7_200_SystemInfo:
                return 0x03;
            default:
                return 0x84;
        }
    }

    static byte readByte(byte[] data, int offset) throws IllegalArgumentException {
        // Rejects an offset that leaves no byte to read. A negative offset passes this test and
        // then fails on the array access.
        if (offset +1 > data.length)
        {
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
        }
        return data[offset];
    }

    //! \return S7 word at given position. WORD is 2 byte size.

    static int readInt16(byte[] data, int offset) {
        if (offset + 2 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
        }

        byte array[] = new byte[2];
        System.arraycopy(data, offset, array, 0, 2);
        // The cast to short keeps the low 16 bits as a signed value, so a word of 65535 would come
        // back as -1.
        return (short) ResponseParser.readUnsignedWord(array, 0);
    }

    //! \return S7 double word at given position. DWORD is 4 byte size.

    static long readInt32(byte[] data, int offset) {
        // Because the first byte stays signed, 0xFF 0xFF 0xFF 0xFF gives 65536 * (-256 + 255) +
        // 65535 = -1.
        if (offset + 4 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
        }

        byte[] subArray = new byte[4];
        System.arraycopy( data, offset, subArray, 0, 4);

        // the first byte stays signed
        int firstByte = subArray[0];
        int secondByte = subArray[1];
        int thirdByte = subArray[2];
        int fourthByte = subArray[3];

        if (secondByte < 0) {
            secondByte = secondByte + 256;
        }

        if (thirdByte < 0) {
            thirdByte = thirdByte + 256;
        }

        if (fourthByte < 0) {
            fourthByte = fourthByte + 256;
        }

        return thirdByte * 256 + fourthByte + 65536L * (firstByte * 256 + secondByte);
    }

    //! \return S7 double word at given position. DWORD is 4 byte size.

    static long readUint32(byte[] data, int offset) {
        if (offset + 4 > data.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" +
                    System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] subArray = new byte[4];
        System.arraycopy(data, offset, subArray, 0, 4);

        int firstByte = subArray[0];
        int secondByte = subArray[1];
        int thirdByte = subArray[2];
        int fourthByte = subArray[3];

        // Unlike readInt32, all four bytes are made unsigned here, so the result is 0 to
        // 4294967295 and never negative.
        if (firstByte < 0) {
            firstByte = firstByte + 256;
        }

        if (secondByte < 0) {
            secondByte = secondByte + 256;
        }

        if (thirdByte < 0) {
            thirdByte = thirdByte + 256;
        }

        if (fourthByte < 0) {
            fourthByte = fourthByte + 256;
        }

        // For example, 0x00 0x01 0x00 0x02 gives 0 * 256 + 2 + 65536 * (0 + 1) = 65538.
        return thirdByte * 256 + fourthByte + 65536L * (firstByte * 256 + secondByte);

    }

    /**
     * Works like readUint16, but first checks that two bytes remain at the offset.
     */
    static int readUint16Checked(byte[] data, int offset) {
        if (offset + 2 > data.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" +
                    System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] subArray = new byte[2];
        System.arraycopy(data, offset, subArray, 0, 2);

        int highByte = subArray[0];
        int lowByte = subArray[1];

        if (highByte < 0) {
            highByte = highByte + 256;
        }
        if (lowByte < 0) {
            lowByte = lowByte + 256;
        }

        return (highByte * 256) + lowByte;
    }

    static float readFloat(byte[] data, int offset)
    {
        if (offset + 4 > data.length)
        {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }
        //! big endian byte order
        byte[] subArray = new byte[4];
        System.arraycopy(data, offset, subArray, 0, 4);

        // The four bytes are ORed in most-significant first, each followed by an 8-bit shift, to
        // form the IEEE 754 bit pattern. For example, 0x3F 0x80 0x00 0x00 gives 1.0f.
        int result = 0;
        result = result | ResponseParser.readUnsignedByte(subArray, 0);
        result = result << 8;
        result = result | ResponseParser.readUnsignedByte(subArray, 1);
        result = result << 8;
        result = result | ResponseParser.readUnsignedByte(subArray, 2);
        result = result << 8;
        result = result | ResponseParser.readUnsignedByte(subArray, 3);

        return Float.intBitsToFloat(result);
    }


    static long readBcd64(byte[] data, int pos) {
        if (pos + 8 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        byte[] subArray = new byte[8];
        System.arraycopy(data, pos, subArray, 0, 8);

        // Each byte becomes a two-digit number, low nibble plus ten times the high nibble. Masking
        // after the shift removes the sign bits of negative bytes. Only the first pair is left
        // unpadded, so a leading zero digit drops out.
        String firstValue =  Integer.toString((subArray[0] & 0xF) + ((subArray[0] >> 4) & 0xF) * 10);
        String secondValue = String.format("%02d", (subArray[1] & 0xF) + ((subArray[1] >> 4) & 0xF) * 10);
        String thirdValue =  String.format("%02d", (subArray[2] & 0xF) + ((subArray[2] >> 4) & 0xF) * 10);
        String fourthValue = String.format("%02d", (subArray[3] & 0xF) + ((subArray[3] >> 4) & 0xF) * 10);
        String fifthValue =  String.format("%02d", (subArray[4] & 0xF) + ((subArray[4] >> 4) & 0xF) * 10);
        String sixthValue = String.format("%02d", (subArray[5] & 0xF) + ((subArray[5] >> 4) & 0xF) * 10);
        String seventhValue = String.format("%02d", (subArray[6] & 0xF) + ((subArray[6] >> 4) & 0xF) * 10);
        String eighthValue = String.format("%02d", (subArray[7] & 0xF) + ((subArray[7] >> 4) & 0xF) * 10);

        // The concat chain keeps the pairs in byte order. Sixteen digits at most is
        // 9999999999999999, which fits in a long.
        String digits = firstValue.concat(secondValue.concat(thirdValue).concat(fourthValue).concat(fifthValue).concat(sixthValue).concat(seventhValue).concat(eighthValue));
        return Long.parseLong(digits);
    }

    static int readBcd32(byte[] data, int pos) {
        if (pos + 4 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        byte[] subArray = new byte[4];
        System.arraycopy(data, pos, subArray, 0, 4);

        // Uses the same nibble decoding as readBcd64. For example, 0x01 0x23 0x45 0x67 gives "1" +
        // "23" + "45" + "67" = 1234567. Eight digits at most fits in an int.
        String firstValue =  Integer.toString((subArray[0] & 0xF) + ((subArray[0] >> 4) & 0xF) * 10);
        String secondValue = String.format("%02d", (subArray[1] & 0xF) + ((subArray[1] >> 4) & 0xF) * 10);
        String thirdValue =  String.format("%02d", (subArray[2] & 0xF) + ((subArray[2] >> 4) & 0xF) * 10);
        String fourthValue = String.format("%02d", (subArray[3] & 0xF) + ((subArray[3] >> 4) & 0xF) * 10);

        String digits = firstValue.concat(secondValue.concat(thirdValue).concat(fourthValue));
        return Integer.parseInt(digits);
    }

    static short readBcd16(byte[] data, int pos) {
        if (pos + 2 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        byte[] subArray = new byte[2];
        System.arraycopy(data, pos, subArray, 0, 2);

        // For example, 0x12 0x34 gives "12" + "34" = 1234. At most 9999, which fits in a short.
        String firstValue =  Integer.toString((subArray[0] & 0xF) + ((subArray[0] >> 4) & 0xF) * 10);
        String secondValue = String.format("%02d", (subArray[1] & 0xF) + ((subArray[1] >> 4) & 0xF) * 10);

        String digits = firstValue.concat(secondValue);
        return Short.parseShort(digits);
    }

    static byte readBcd8(byte[] data, int pos) {
        if (pos + 1 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        byte[] subArray = new byte[1];
        System.arraycopy(data, pos, subArray, 0, 1);

        // A single byte gives 0 to 99, which fits in a byte. For example, 0x59 gives 5 * 10 + 9 =
        // 59.
        String firstValue =  Integer.toString((subArray[0] & 0xF) + ((subArray[0] >> 4) & 0xF) * 10);
        return Byte.parseByte(firstValue);
    }

    static Calendar readDateTime(byte[] data, int pos) {
        if (pos + 8 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        int year = PlcByteConverter.readBcd8(data, pos);
        // Calendar months start at 0, so BCD month 1 becomes 0.
        int month = PlcByteConverter.readBcd8(data, pos + 1) - 1;
        int day = PlcByteConverter.readBcd8(data, pos + 2);
        int hour = PlcByteConverter.readBcd8(data, pos + 3);
        int minutes = PlcByteConverter.readBcd8(data, pos + 4);
        int seconds = PlcByteConverter.readBcd8(data, pos + 5);
        // milliseconds: the two BCD digits of byte 6, then the high nibble of the last byte
        int millisec = PlcByteConverter.readBcd8(data, pos + 6) * 10;
        // The low nibble of the last byte is not used here. For example, 0x12 followed by 0x3x
        // gives 12 * 10 + 3 = 123 ms.
        millisec += (data[pos + 7] >> 4) & 0xF;

        // Two-digit years below 90 are placed in the 2000s and the rest in the 1900s. This matches
        // the 1990 to 2089 range that toBcdDateTime accepts.
        if (year < 90)
        {
            year += 2000;
        } else {
            year += 1900;
        }

        // Every date and time field is overwritten below. The time zone stays the default one that
        // GregorianCalendar starts with.
        final GregorianCalendar result = new GregorianCalendar();
        result.set(GregorianCalendar.YEAR, year);
        result.set(GregorianCalendar.MONTH, month);
        result.set(GregorianCalendar.DAY_OF_MONTH, day);
        result.set(GregorianCalendar.HOUR_OF_DAY, hour);
        result.set(GregorianCalendar.MINUTE, minutes);
        result.set(GregorianCalendar.SECOND, seconds);
        result.set(GregorianCalendar.MILLISECOND, millisec);

        return result;

    }

    static byte[] toBcdDateTime(Calendar value, int pos) {
        // The result is ten bytes long. Indices 0 and 1 stay zero, and fields are written from
        // index 2 on.
        byte[] result = new byte[10];
        // The three-digit pattern pads milliseconds, so 5 ms becomes "005". This gives "00" for
        // byte 8 and 5 for the high nibble of byte 9.
        DecimalFormat format = new DecimalFormat("000");
        int year = value.get(GregorianCalendar.YEAR);
        String millisStr = format.format(value.get(Calendar.MILLISECOND));

        if (year < 1990 || year > 2089) {
            throw new IllegalArgumentException("Value not between 1990 and 2089!");
        }

        // Reduces the year to two digits in the way readDateTime expands them.
        if (year < 2000) {
            year = year - 1900;
        } else {
            year = year - 2000;
        }

        // Each field is handed to ResponseParser.hexStringToByte as decimal text, in the order
        // year, month, day, hour, minute, second.
        result[2] = ResponseParser.hexStringToByte(String.valueOf(year));
        // Adds 1 back because Calendar months start at 0.
        result[3] = ResponseParser.hexStringToByte(String.valueOf(1 + value.get(GregorianCalendar.MONTH)));
        result[4] = ResponseParser.hexStringToByte(String.valueOf(value.get(GregorianCalendar.DAY_OF_MONTH)));
        result[5] = ResponseParser.hexStringToByte(String.valueOf(value.get(GregorianCalendar.HOUR_OF_DAY)));
        result[6] = ResponseParser.hexStringToByte(String.valueOf(value.get(GregorianCalendar.MINUTE)));
        result[7] = ResponseParser.hexStringToByte(String.valueOf(value.get(GregorianCalendar.SECOND)));
        //last bytes: millisec and day of week
        result[8] = ResponseParser.hexStringToByte(millisStr.substring(0, 2));

        // The third millisecond digit moves to the high nibble and DAY_OF_WEEK, 1 for Sunday to 7,
        // fills the low nibble. 123 ms on a Tuesday (3) gives "12" in byte 8 and 3 * 16 + 3 = 51
        // in byte 9.
        byte lastDigitAndWeekday = (byte) Integer.parseInt(millisStr.substring(2, 3));
        lastDigitAndWeekday <<= 4;
        lastDigitAndWeekday = (byte) (lastDigitAndWeekday + value.get(GregorianCalendar.DAY_OF_WEEK));

        result[9] = lastDigitAndWeekday;

        return result;
    }

    static long readS5Time(byte[] data, int pos) {
        if (pos + 2 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        // Both bytes are read as BCD 0 to 99. The byte at pos supplies the hundreds digit in its
        // units place, and the byte at pos+1 supplies the tens and units.
        short first = PlcByteConverter.readBcd8(data, pos + 1);
        short second = PlcByteConverter.readBcd8(data, pos);
        int valFromBytes = second % 10;
        valFromBytes = valFromBytes * 100;
        valFromBytes = first + valFromBytes;
        // the tens digit of the first byte selects the time base
        byte startnibble = (byte)(second / 10);
        long val = 0;
        // A time base of 0 to 3 scales the value by 10, 100, 1000 or 10000. For example, 0x21 0x23
        // gives 1 * 100 + 23 = 123 with base 2, so 123000. Any other base returns 0.
        switch(startnibble) {
            case 0:
                val = valFromBytes * 10;
                break;
            case 1:
                val = valFromBytes * 100;
                break;
            case 2:
                val = valFromBytes * 1000;
                break;
            case 3:
                val = valFromBytes * 10000;
                break;
            default:
                return 0L;
        }
        return val;
    }

    static long readUint32Unchecked(byte[] data, int pos) {
        if (pos + 4 > data.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        // The first byte is widened to long before the 24-bit shift so that a byte of 0x80 or more
        // does not turn the sum negative. For example, 0xFF 0x00 0x00 0x00 gives 4278190080.
        long val = ((long) (data[pos] & 0xFF)) << 24;
        val = val + ((data[pos + 1] & 0xFF) << 16);
        val = val + ((data[pos + 2] & 0xFF) << 8);
        val = val + (data[pos + 3] & 0xFF);

        return val;
    }

    /**
     * Same result as readInt32, including the signed first byte.
     */
    static long readDword(byte[] data, int offset) {
        return PlcByteConverter.readInt32(data, offset);
    }

    static int readWord(byte[] data, int offset) {
        // Returns the unsigned word from 0 to 65535, unlike readInt16, which returns it signed.
        return PlcByteConverter.readUint16Checked(data, offset);
    }

    static String readFixedString(byte[] data, int offset, int length, String encoding, boolean useDefault) {
        if (offset + length > data.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" +
                    System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        // Copies exactly length bytes, so any padding or terminator bytes in that span become part
        // of the string.
        byte[] subArray = new byte[length];
        System.arraycopy(data, offset, subArray, 0, length);
        String value;
        Charset charSet;

        try {
            charSet = Charset.forName(encoding);
            value = new String(subArray, charSet);
        } catch (IllegalCharsetNameException e) {
            if (useDefault) {
                charSet = Charset.defaultCharset();
                value = new String(subArray, charSet);
            } else {
                throw e;
            }
        } catch (IllegalArgumentException e) {
            if (useDefault) {
                charSet = Charset.defaultCharset();
                value = new String(subArray, charSet);
            } else {
                throw e;
            }
        }

        return value;
    }

    static String readS7String(byte[] data, int offset, String encoding, boolean useDefault) {
        if ((data.length - offset) < 2) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" +
                    System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        // The first header byte gives the declared capacity and the second gives the current
        // length. Both are masked to the range 0 to 255.
        int maxLen = data[offset] & 0xFF;
        int actLen = data[offset+1] & 0xFF;

        // Uses the smaller of the two header values.
        if (maxLen > actLen) {
            maxLen = actLen;
        }

        // Cuts the length to the bytes that remain after the header. For example, a 10-byte buffer
        // at offset 0 with header 20, 15 gives min(20, 15) = 15, which is cut to 10 - 0 - 2 = 8.
        if ((offset + maxLen + 2) > data.length) {
            maxLen = data.length - offset - 2;
        }

        byte[] subArray = new byte[maxLen];
        System.arraycopy(data, offset + 2, subArray, 0, maxLen);
        String value;

        Charset charSet;

        try {
            charSet = Charset.forName(encoding);
            // Charset handling is the same as in readFixedString, including the fallback to the
            // default charset when useDefault is set.
            value = new String(subArray, charSet);
        } catch (IllegalCharsetNameException e) {
            if (useDefault) {
                charSet = Charset.defaultCharset();
                value = new String(subArray, charSet);
            } else {
                throw e;
            }
        } catch (IllegalArgumentException e) {
            if (useDefault) {
                charSet = Charset.defaultCharset();
                value = new String(subArray, charSet);
            } else {
                throw e;
            }
        }

        return value;
    }

    static int getDataSize(eDataType dataType) {
        int dataLength;

        // Switching on a null dataType throws NullPointerException, which the catch turns into a
        // size of 0.
        try {
            switch (dataType) {
                case BIT:
                    dataLength = 1;
                    break;
                case BYTE:
                    dataLength = 1;
                    break;
                case INT:
                    dataLength = 2;
                    break;
                case DINT:
                    dataLength = 4;
                    break;
                case WORD:
                    dataLength = 2;
                    break;
                case DWORD:
                    dataLength = 4;
                    break;
                case REAL:
                    dataLength = 4;
                    break;
                // Both string types count one byte per element.
                case STRING:
                case S7STRING:
                    dataLength = 1;
                    break;
                case RAWDATA:
                    dataLength = 1;
                    break;
                case BCD64:
                    dataLength = 8;
                    break;
                case BCD32:
                    dataLength = 4;
                    break;
                case BCD16:
                    dataLength = 2;
                    break;
                case BCD8:
                    dataLength = 1;
                    break;
                case DATETIME:
                case DATE_AND_TIME:
                    dataLength = 8;
                    break;
                case S5TIME:
                    dataLength = 2;
                    break;
                case DATE:
                    dataLength = 2;
                    break;
                case TIME_OF_DAY:
                case TIME:
                    dataLength = 4;
                    break;
                default:
                    dataLength = 1;
            }
        } catch (Exception e) {
            dataLength = 0;
        }

        return dataLength;
    }

    static boolean isBitSet(int value, byte pos) {
        // Positions 0 to 7 test that bit of value, and any position of 8 or more returns false.
        // For example, value 5 at pos 2 tests mask 4 and returns true.
        byte bytePos = (byte) (pos + 1);
        if (bytePos > 8) {
            return false;
        } else {
            return (value & (1 << (bytePos - 1))) != 0;
        }
    }

    static byte[] encodeAsciiXor(String password) throws UnsupportedEncodingException {
        // Each ASCII byte XORed with 0x55 fills the next of eight slots. Slots not reached keep
        // 0x75.
        byte[] asciiBytes = password.getBytes("ASCII");
        byte[] xor = new byte[] { 0x75, 0x75, 0x75, 0x75, 0x75, 0x75, 0x75, 0x75};
        int index = 0;

        for (byte b : asciiBytes) {
            xor[index++] = (byte) (b ^ 0x55);
        }

        // The chain runs in order, so each slot from 2 on is XORed with the already updated slot
        // two places before it. The last two slots therefore depend on all earlier ones.
        xor[2] ^= xor[0];
        xor[3] ^= xor[1];
        xor[4] ^= xor[2];
        xor[5] ^= xor[3];
        xor[6] ^= xor[4];
        xor[7] ^= xor[5];

        return xor;
    }

    static final class LicenceChecker {
        /**
         * Holds the state from the most recent checkLicence call and stays undefiend until that
         * call first runs.
         */
        private static LicenceValidator.LicenceState state = LicenceValidator.LicenceState.undefiend;

        static boolean checkLicence() {
            // Validates the user name and serial number from authentication, stores the resulting
            // state for getState and returns whether validation passed.
            LicenceValidator.LicenceResult licenceResult = LicenceValidator.validate(authentication.userName, authentication.serialNumber, "11");
            state = licenceResult.state;
            return licenceResult.ok;
        }

        static String getLicenceMessage() {
            // Runs a separate validation and does not update the stored state.
            LicenceValidator.LicenceResult licenceResult = LicenceValidator.validate(authentication.userName, authentication.serialNumber, "11");
            String value;

            // Result codes 0, -1, 21 and 12 map to their own messages, and any other code maps to
            // a generic error. For code 0 the expiry date is added only when it is present.
            switch (licenceResult.code) {
                case 0:
                    value = "Licence OK!";
                    if (licenceResult.expiryDate != null) {
                        value += " Expiredate = " + licenceResult.expiryDate.toString();
                    }
                    break;
                case -1:
                    value = "Wrong username or serialkey! Please contact the Manufacturer www.vendor.example!";
                    break;
                case 21:
                    value = "The serial Key has expired! Expiredate = " + licenceResult.expiryDate.toString();
                    break;
                case 12:
                    value = "Wrong Licence version";
                    break;
                default:
                    value = "Licence Error";
            }

            return value;
        }

        static LicenceValidator.LicenceState getState() {
            // The value comes from the last checkLicence call, not from getLicenceMessage.
            return state;
        }
    }
}
