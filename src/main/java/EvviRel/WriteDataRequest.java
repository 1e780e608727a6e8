package EvviRel;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Allows to configure a request that will be send to a connected plc <br>
 * <strong>The TIMER and COUNTER areas accept no bits and at most 4 bytes per request</strong>
 */
public class WriteDataRequest {

	/**
	 * The memory Region of this request. for example DataBlock, Flags Markers, Counter, etc..
	 */
	private eRegion region;

	/**
	 * The data block index of this request. Only used if the Region is DataBlock
	 */
	private int db;

	/**
	 * The start address of this request.
	 */
	private int startAddress;

	/**
	 * The bit index (0-7) to write. Only important if HasBits is true
	 */
	private Byte bit = 0;

	/**
	 * Saves any object reference for example a listview item or a textbox object.
	 */
	private Object tag;

	/**
	 * The bytes to send to a device
	 */
	private ArrayList<Byte> bytes = new ArrayList<>();

	/**
	 * The bits or booleans to send to a device
	 */
	private ArrayList<Boolean> bits = new ArrayList<>();

	/**
	 * The request uses not bytes, only bits
	 */
	private boolean hasBits = false;

	/**
	 * The request has an s7 String included
	 */
	private boolean stringMode = false;

	/**
	 * Allow to write multiple bits at a request.
	 */
	private boolean allowMultipleBits = false;

	/**
	 * A random value per instance, fixed for the life of the request.
	 */
	private UUID requestUUID = UUID.randomUUID();

	/**
	 * Used unless a constructor with a Charset parameter replaces it.
	 */
	private Charset defaultCharset = Charset.forName("US-ASCII");

	public UUID getRequestUUID() {
		return requestUUID;
	}

	public Charset getDefaultCharset() {
		return defaultCharset;
	}

	final boolean isBitMode() {
		return hasBits;
	}

	final boolean isStringMode() {
		return stringMode;
	}

	/**
	 * Allow to write multiple bits at a request.
	 */
	public boolean getAllowMultipleBits() {
		return allowMultipleBits;
	}

	/**
	 * Allow to write multiple bits at a request.<br>
	 * Can not be disabled once bits have been added.
	 */
	public void setAllowMultipleBits(boolean allowMultipleBits) {
		// Disabling is refused as soon as any bit is present, even a single one.
		if (!allowMultipleBits && bits.size() > 0) {
			throw new IllegalArgumentException("There are already multiple bits, mode can not be disabled");
		}

		this.allowMultipleBits = allowMultipleBits;
	}

	final int getValueCount() {
		// In bit mode the count is in bits, otherwise in bytes.
		if (hasBits) {
			return bits.size();
		} else {
			return bytes.size();
		}
	}

	/**
	 * The memory Region of this request. for example DataBlock, Flags Markers, Counter, etc..
	 */
	public eRegion getRegion() {
		return this.region;
	}

	/**
	 * DB number
	 */
	public int getDB() {
		return this.db;
	}

	/**
	 * The start address of this request.
	 */
	public int getStartAddress() {
		return this.startAddress;
	}

	/**
	 * bit position (0-7)
	 */
	public byte getBit() {
		return this.bit;
	}

	/**
	 * Saves any object reference for example a listview item or a textbox object.
	 */
	final Object getTag() {
		return this.tag;
	}

	public void setTag(Object value) {
		this.tag = value;
	}

	final byte[] getBytes() {
		// A fresh array is built on each call, so changing it does not alter the request.
		byte[] byteArray = new byte[bytes.size()];
		for (int i = 0; i < bytes.size(); i++) {
			byteArray[i] = bytes.get(i);
		}
		return byteArray;
	}

	final boolean[] getBits() {
		// A fresh array is built on each call, so changing it does not alter the request.
		boolean[] boolArray = new boolean[bits.size()];
		for (int i = 0; i < bits.size(); i++) {
			boolArray[i] = bits.get(i);
		}
		return boolArray;
	}

	/**
	 * Replaces the bytes to send to the plc
	 *
	 * @param value value
	 */
	public void setBuffer(byte[] value) {
		if (value == null) {
			throw new NullPointerException("value is null or empty");
		}

		if (hasBits) {
			throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
		}

		// Only the new length counts here, because the buffer is replaced rather than appended to.
		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && value.length > 4) {
			throw new IllegalArgumentException("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		}

		// The old content is dropped only after all checks passed, so a refused call leaves the
		// buffer untouched.
		this.hasBits = false;
		bytes.clear();
		bytes.trimToSize();

		for (byte aByte : value) {
			bytes.add(aByte);
		}
	}

	/**
	 * add bit to request
	 *
	 * @param value value
	 */
	public void addBit(boolean value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		// Bits and bytes are exclusive: bits are refused once any byte exists, and every byte
		// method refuses once hasBits is set.
		if (bytes.size() > 0) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}
		if (region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) {
			sendErrorinTheArgumentsAndExit("Bits can not be written to the TIMER or COUNTER areas!");
		}

		// Without allowMultipleBits, only the first bit of the request is accepted.
		if (!allowMultipleBits && bits.size() > 0) {
			sendErrorinTheArgumentsAndExit("It is not allowed to write multiple bits. To allow, please enable AllowMultipleBits. Important: If multiple bits are present, this WriteRequest can not be processed optimally. All bits are written one after the other. It is better and more efficient if a separate WriteRequest is used for each bit.");
		}

		// Bit mode is switched on only after every check passed, so a refused call leaves the
		// request unchanged.
		hasBits = true;
		bits.add(value);
	}

	/**
	 * add bits to request
	 *
	 * @param value value
	 */
	public void addBit(boolean[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (bytes.size() > 0) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}
		if (region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) {
			sendErrorinTheArgumentsAndExit("Bits can not be written to the TIMER or COUNTER areas!");
		}

		if (!allowMultipleBits && bits.size() > 0) {
			sendErrorinTheArgumentsAndExit("It is not allowed to write multiple bits. To allow, please enable AllowMultipleBits. Important: If multiple bits are present, this WriteRequest can not be processed optimally. All bits are written one after the other. It is better and more efficient if a separate WriteRequest is used for each bit.");
		}

		// As in addBit(boolean), bit mode is set only after all checks passed.
		hasBits = true;

		for (boolean v : value) {
			bits.add(v);
		}
	}

	/**
	 * add byte to request
	 *
	 * @param value value
	 */
	public void addByte(byte value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 1 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			bytes.add(value);
		}
	}

	/**
	 * add byte to request
	 *
	 * @param value value
	 */
	public void addByte(byte[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		// One byte per element, so at most four elements fit TIMER or COUNTER when the buffer is
		// empty.
		int len = value.length;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (byte v : value) {
				bytes.add(v);
			}
		}
	}

	/**
	 * add word to request
	 *
	 * @param value value
	 */
	public void addWord(int value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 2 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			byte[] byteArray = ResponseParser.intToBytes(value);

			// Of the four bytes from intToBytes, only elements 2 and 3 are kept. This matches the
			// 2 bytes per word counted in the TIMER/COUNTER check.
			bytes.add(byteArray[2]);
			bytes.add(byteArray[3]);
		}
	}

	/**
	 * add word to request
	 *
	 * @param value value
	 */
	public void addWord(int[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		// Two bytes per word, so three words count as 6 bytes and already exceed the 4-byte
		// TIMER/COUNTER limit.
		int len = value.length << 1;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (int i : value) {
				byte[] byteArray = ResponseParser.intToBytes(i);

				bytes.add(byteArray[2]);
				bytes.add(byteArray[3]);
			}
		}
	}

	/**
	 * add dword to request
	 *
	 * @param value value
	 */
	public void addDWord(long value) {

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		// A 4-byte value fits TIMER or COUNTER only while the buffer is still empty.
		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 4 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			for (byte b : ResponseParser.longToFourBytes(value)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add dword to request
	 *
	 * @param value value
	 */
	public void addDWord(long[] value) {

		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		// Four bytes per dword, so any array of two or more is refused for TIMER or COUNTER.
		int len = value.length << 2;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (long l : value) {
				for (byte b : ResponseParser.longToFourBytes(l)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add int to request
	 *
	 * @param value value
	 */
	public void addInt(short value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 2 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			byte[] byteArray = new byte[]{
					(byte) value,
					(byte) (value >> 8)
			};

			// The high byte goes first: 0x1234 is added as 0x12, 0x34.
			bytes.add(byteArray[1]);
			bytes.add(byteArray[0]);
		}
	}

	/**
	 * add int to request
	 *
	 * @param value value
	 */
	public void addInt(int[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		// Two bytes per element, matching the two bytes taken from intToBytes below.
		int len = value.length << 1;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (int i : value) {
				// an INT occupies the two low order bytes
				byte[] byteArray = ResponseParser.intToBytes(i);

				bytes.add(byteArray[2]);
				bytes.add(byteArray[3]);
			}
		}
	}

	/**
	 * add dint to request
	 *
	 * @param value value
	 */
	public void addDInt(int value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 4 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			for (byte b : ResponseParser.intToBytes(value)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add dint to request
	 *
	 * @param value value
	 */
	public void addDInt(long value) {

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 4 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			// The cast keeps the low 32 bits of the long.
			for (byte b : ResponseParser.intToBytes((int) value)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add dint to request
	 *
	 * @param value value
	 */
	public void addDInt(int[] value) {

		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 2;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (int l : value) {
				for (byte b : ResponseParser.intToBytes(l)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add dint to request
	 *
	 * @param value value
	 */
	public void addDInt(long[] value) {

		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 2;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (long l : value) {
				for (byte b : ResponseParser.intToBytes((int) l)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add real to request
	 *
	 * @param value value
	 */
	public void addReal(float value) {

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 4 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			for (byte b : ResponseParser.floatToBytes(value)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add real to request
	 *
	 * @param value value
	 */
	public void addReal(float[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		// Four bytes per REAL, so at most one fits TIMER or COUNTER, and only while the buffer is
		// empty.
		int len = value.length << 2;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (float l : value) {
				for (byte b : ResponseParser.floatToBytes(l)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add bcd8 to request
	 *
	 * @param value value
	 */
	public void addBCD8(byte value) {

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 1 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			// Two BCD digits fit in one byte, hence the range 0 to 99.
			if (value > 99 || value < 0) {
				sendErrorinTheArgumentsAndExit("Value not between 0 and 99");
			}

			// The decimal digits are read as hex so that each digit fills one nibble: 42 becomes
			// 0x42 (66). 99 becomes 0x99, which the byte cast stores as -103 with the same bit
			// pattern.
			byte val = (byte) Integer.parseInt(String.valueOf(value), 16);
			bytes.add(val);
		}
	}

	/**
	 * add bcd8 to request
	 *
	 * @param value value
	 */
	public void addBCD8(byte[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (byte l : value) {
				// The helper throws, so a bad element ends the call, but the bytes of earlier
				// elements stay in the buffer.
				if (l > 99 || l < 0) {
					sendErrorinTheArgumentsAndExit("Value not between 0 and 99");
				}
				byte val = (byte) Integer.parseInt(String.valueOf(l), 16);
				bytes.add(val);
			}
		}
	}

	/**
	 * add bcd16 to request
	 *
	 * @param value value
	 */
	public void addBCD16(short value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 2 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			if (value > 9999 || value < 0) {
				sendErrorinTheArgumentsAndExit("Value not between 0 and 9999");
			}

			// 1234 becomes 0x1234. 9999 becomes 0x9999 (39321), which is above Short.MAX_VALUE, so
			// the cast keeps the bit pattern as a negative short.
			short val = (short) Integer.parseInt(String.valueOf(value), 16);

			for (byte b : ResponseParser.intToTwoBytes(val)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add bcd16 to request
	 *
	 * @param value value
	 */
	public void addBCD16(short[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 1;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (short l : value) {
				if (l > 9999 || l < 0) {
					sendErrorinTheArgumentsAndExit("Value not between 0 and 9999");
				}
				short val = (short) Integer.parseInt(String.valueOf(l), 16);

				for (byte b : ResponseParser.intToTwoBytes(val)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add bcd32 to request
	 *
	 * @param value value
	 */
	public void addBCD32(int value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 4 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			if (value > 99999999 || value < 0) {
				sendErrorinTheArgumentsAndExit("Value not between 0 and 99999999");
			}

			// 0x99999999 exceeds Integer.MAX_VALUE, so the digits are parsed as a long and then
			// cast. Integer.parseInt would throw for every value from 80000000 up.
			int val = (int) Long.parseLong(String.valueOf(value), 16);

			for (byte b : ResponseParser.intToFourBytes(val)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add bcd32 to request
	 *
	 * @param value value
	 */
	public void addBCD32(short[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 2;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (short l : value) {
				if (l > 99999999 || l < 0) {
					sendErrorinTheArgumentsAndExit("Value not between 0 and 99999999");
				}
				// A short is at most 32767, and 0x32767 fits in an int, so Integer.parseInt
				// suffices here.
				int val = Integer.parseInt(String.valueOf(l), 16);

				for (byte b : ResponseParser.intToFourBytes(val)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add bcd64 to request
	 *
	 * @param value value
	 */
	public void addBCD64(long value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		// Eight bytes always exceed the 4-byte limit, so BCD64 is never accepted for TIMER or
		// COUNTER.
		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 8 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			if (value > 9999999999999999L || value < 0) {
				sendErrorinTheArgumentsAndExit("Value not between 0 and 9999999999999999");
			}

			// parseUnsignedLong accepts digit strings up to 0x9999999999999999, beyond
			// Long.MAX_VALUE, and keeps the bit pattern. parseLong would throw from
			// 8000000000000000 up.
			long val = Long.parseUnsignedLong(String.valueOf(value), 16);

			for (byte b : ResponseParser.longToBytes(val)) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add bcd64 to request
	 *
	 * @param value value
	 */
	public void addBCD64(long[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 3;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (long l : value) {
				if (l > 9999999999999999L || l < 0) {
					sendErrorinTheArgumentsAndExit("Value not between 0 and 9999999999999999");
				}
				// Unsigned parse for the same reason as in the single-value addBCD64.
				long val = Long.parseUnsignedLong(String.valueOf(l), 16);

				for (byte b : ResponseParser.longToBytes(val)) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add date and time to request
	 *
	 * @param value value
	 */
	public void addDATE_AND_TIME(Calendar value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		// Eight bytes always exceed the 4-byte limit, so DATE_AND_TIME is never accepted for TIMER
		// or COUNTER.
		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 8 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			byte[] response = new byte[8];

			DecimalFormat mil_decim = new DecimalFormat("000");
			String milliseconds;

			// Calendar.MONTH is zero-based, which is why the month field below adds 1.
			int year = value.get(Calendar.YEAR);

			// DecimalFormat pads the milliseconds to three digits (7 becomes "007"), so the
			// substrings taken below always exist. For 235, byte 6 gets "23". The 5 is shifted
			// left four bits to 0x50, and the weekday is added into the low nibble.
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), as S7 counts the weekday.
			// The byte cast keeps only the low eight bits, so digits 8 and 9 still land in the
			// high nibble.
			milliseconds = mil_decim.format(value.get(Calendar.MILLISECOND));


			if (year < 1990 || year > 2089) {
				sendErrorinTheArgumentsAndExit("Value not between 1990 and 2089!");
			} else {
				// 1990 to 1999 become 90 to 99 and 2000 to 2089 become 0 to 89, so each two-digit
				// year maps back to exactly one year in the accepted range.
				if (year < 2000) {
					year = year - 1900;
				} else {
					year = year - 2000;
				}

				//year
				response[0] = ResponseParser.hexStringToByte(String.valueOf(year));

				//month
				response[1] = ResponseParser.hexStringToByte(String.valueOf(value.get(Calendar.MONTH) + 1));

				//day
				response[2] = ResponseParser.hexStringToByte(String.valueOf(value.get(Calendar.DAY_OF_MONTH)));

				//hour
				response[3] = ResponseParser.hexStringToByte(String.valueOf(value.get(Calendar.HOUR_OF_DAY)));

				//minutes
				response[4] = ResponseParser.hexStringToByte(String.valueOf(value.get(Calendar.MINUTE)));

				//seconds
				response[5] = ResponseParser.hexStringToByte(String.valueOf(value.get(Calendar.SECOND)));

				//milliseconds (first two digits)
				// milliseconds is a Regular number (example 235) but should be save in hex
				response[6] = ResponseParser.hexStringToByte(milliseconds.substring(0, 2));

				/*
				 Milliseconds (last digit)
				 to get the right value we have to slice the milliseconds and get the third digit and bit shift it four times
				 after that the value is added with the current weekday
				*/
				response[7] = (byte) ((Byte.parseByte(milliseconds.substring(2, 3)) << 4) + value.get(Calendar.DAY_OF_WEEK));

				for (byte b : response) {
					bytes.add(b);
				}
			}
		}

	}

	/**
	 * add date and time to request
	 *
	 * @param value value
	 */
	public void addDATE_AND_TIME(Calendar[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 3;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (Calendar l : value) {
				byte[] response = new byte[8];

				DecimalFormat mil_decim = new DecimalFormat("000");
				String milliseconds;

				int year = l.get(Calendar.YEAR);

				// Padded to three digits as in the single-value method, so for 235 byte 6 gets
				// "23" and byte 7 gets 0x50 plus DAY_OF_WEEK.
				milliseconds = mil_decim.format(l.get(Calendar.MILLISECOND));


				if (year < 1990 || year > 2089) {
					sendErrorinTheArgumentsAndExit("Value not between 1990 and 2089!");
				} else {
					// Same two-digit year mapping as the single-value method: 1995 becomes 95 and
					// 2023 becomes 23.
					if (year < 2000) {
						year = year - 1900;
					} else {
						year = year - 2000;
					}

					//year
					response[0] = ResponseParser.hexStringToByte(String.valueOf(year));

					//month
					response[1] = ResponseParser.hexStringToByte(String.valueOf(l.get(Calendar.MONTH) + 1));

					//day
					response[2] = ResponseParser.hexStringToByte(String.valueOf(l.get(Calendar.DAY_OF_MONTH)));

					//hour
					response[3] = ResponseParser.hexStringToByte(String.valueOf(l.get(Calendar.HOUR_OF_DAY)));

					//minutes
					response[4] = ResponseParser.hexStringToByte(String.valueOf(l.get(Calendar.MINUTE)));

					//seconds
					response[5] = ResponseParser.hexStringToByte(String.valueOf(l.get(Calendar.SECOND)));

					//milliseconds (first two digits)
					// milliseconds is a Regular number (example 235) but should be save in hex
					response[6] = ResponseParser.hexStringToByte(milliseconds.substring(0, 2));

					/*
					 Milliseconds (last digit)
					 the third digit is shifted four times and added with the current weekday
					*/
					response[7] = (byte) ((Byte.parseByte(milliseconds.substring(2, 3)) << 4) + l.get(Calendar.DAY_OF_WEEK));

					for (byte b : response) {
						bytes.add(b);
					}
				}
			}
		}
	}

	/**
	 * add s5time to request
	 *
	 * @param value value
	 */
	public void addS5TIME(long value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 2 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			byte[] response = new byte[2];


			int timebase = 0;
			long zahl = 0;

			// The first matching branch wins. Values below 10, negatives included, give 0. Each
			// time base holds at most 999 units: 10 ms up to 9990, 100 ms up to 99900, 1 s up to
			// 999999 and 10 s up to 9990999. Anything larger keeps zahl 0 with timebase 3.
			if (value < 10) {
				timebase = 0;
				zahl = 0;
			} else if (value >= 10 && value <= 9990) {
				timebase = 0;
				zahl = value / 10;
			} else if (value >= 100 && value <= 99900) {
				timebase = 1;
				zahl = value / 100;
			} else if (value / 1000 >= 1 && value / 1000 <= 999) {
				timebase = 2;
				zahl = (value) / 1000;
			} else if (value / 1000 >= 10 && value / 1000 <= 9990) {
				timebase = 3;
				zahl = (value) / 1000 / 10;
			} else {
				timebase = 3;
			}

			// For 12000 ms the chain above gives timebase 1 and zahl 120. This text is then "11"
			// (the timebase digit followed by the hundreds digit), and the next byte's text is
			// "20", the last two digits.
			response[0] = ResponseParser.hexStringToByte(String.valueOf((timebase * 10) + (zahl / 100)));
			response[1] = ResponseParser.hexStringToByte(String.valueOf(zahl % 100));

			for (byte b : response) {
				bytes.add(b);
			}

		}
	}

	/**
	 * add s5time to request
	 *
	 * @param value value
	 */
	public void addS5TIME(long[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		// Two bytes per S5TIME value, so at most two fit TIMER or COUNTER.
		int len = value.length << 1;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (long l : value) {
				byte[] response = new byte[2];


				int timebase = 0;
				long zahl = 0;

				// Same branch order and ranges as the single-value addS5TIME. 500 gives timebase 0
				// and zahl 50, written as "0" and "50".
				if (l < 10) {
					timebase = 0;
					zahl = 0;
				} else if (l >= 10 && l <= 9990) {
					timebase = 0;
					zahl = l / 10;
				} else if (l >= 100 && l <= 99900) {
					timebase = 1;
					zahl = l / 100;
				} else if (l / 1000 >= 1 && l / 1000 <= 999) {
					timebase = 2;
					zahl = (l) / 1000;
				} else if (l / 1000 >= 10 && l / 1000 <= 9990) {
					timebase = 3;
					zahl = (l) / 1000 / 10;
				} else {
					timebase = 3;
				}

				response[0] = ResponseParser.hexStringToByte(String.valueOf((timebase * 10) + (zahl / 100)));
				response[1] = ResponseParser.hexStringToByte(String.valueOf(zahl % 100));


				for (byte b : response) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add time_of_day to request
	 *
	 * @param value value
	 */
	public void addTIME_OF_DAY(long value) {
		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + 4 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			// 86400000 ms is 24 hours. The bound is inclusive, and the modulo below turns exactly
			// 86400000 into 0.
			if (value < 0 || value > 86400000) {
				sendErrorinTheArgumentsAndExit("Parameter value is out of range. min = 0 milliseconds, max = 86400000 milliseconds");
			}
			int val = (int) (value % 86400000);

			byte[] daytime = new byte[4];
			// The split is big-endian, and each byte cast keeps the low eight bits of its
			// quotient. For 3600000 (01:00) the four bytes are 00 36 EE 80.
			daytime[0] = (byte) (val / 256 / 256 / 256);
			daytime[1] = (byte) (val / 256 / 256);
			daytime[2] = (byte) (val / 256);
			daytime[3] = (byte) (val % 256);

			for (byte b : daytime) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add time_of_day to request
	 *
	 * @param value value
	 */
	public void addTIME_OF_DAY(long[] value) {
		if (value == null || value.length == 0) {
			throw new NullPointerException("value is null or empty");
		}

		int len = value.length << 2;

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + len > 4) {
			sendErrorinTheArgumentsAndExit("cannot write values with a length over 4 bytes to TIMER or COUNTER!");
		} else {
			for (long l : value) {
				if (l < 0 || l > 86400000) {
					sendErrorinTheArgumentsAndExit("Parameter value is out of range. min = 0 milliseconds, max = 86400000 milliseconds");
				}
				int val = (int) (l % 86400000);

				byte[] daytime = new byte[4];
				// Same big-endian split as the single-value method: 3600000 gives 00 36 EE 80.
				daytime[0] = (byte) (val / 256 / 256 / 256);
				daytime[1] = (byte) (val / 256 / 256);
				daytime[2] = (byte) (val / 256);
				daytime[3] = (byte) (val % 256);

				for (byte b : daytime) {
					bytes.add(b);
				}
			}
		}
	}

	/**
	 * add time to request
	 * <strong>Equivalent to addDInt(long value).</strong>
	 *
	 * @param value value
	 */
	public void addTIME(long value) {
		addDInt(value);
	}

	/**
	 * add time to request
	 * <strong>Equivalent to addDInt(long value).</strong>
	 *
	 * @param value value
	 */
	public void addTIME(long[] value) {
		// Each element goes through addDInt on its own, so the TIMER/COUNTER limit is checked per
		// element, and earlier elements stay if a later one fails. A null array throws
		// NullPointerException from the loop; an empty one adds nothing.
		for (long l : value) {
			addDInt(l);
		}
	}

	/**
	 * add date to request.<br>
	 * 0 = 1990 January 1st.
	 *
	 * @param value value
	 */
	public void addDATE(int value) {

		if (value < 0) {
			sendErrorinTheArgumentsAndExit("Date smaller than 1990/01/01");
		}
		// This goes through addWord, so the stringMode, bit-mode and TIMER/COUNTER rules of
		// addWord apply.
		addWord(value);
	}

	/**
	 * add date to request.<br>
	 * 0 = 1990 January 1st.
	 *
	 * @param value value
	 */
	public void addDATE(int[] value) {

		// Elements are checked and added one by one, so a negative date leaves the earlier dates
		// in the buffer. A null array throws NullPointerException from the loop.
		for (int i : value) {
			if (i < 0) {
				sendErrorinTheArgumentsAndExit("Date smaller than 1990/01/01");
			}
			addWord(i);
		}
	}

	/**
	 * add string type to request.<br>
	 * This string will be written as bytes without length information.
	 * This method is intended for array strings.
	 *
	 * @param value String, encoded with the request's charset (getDefaultCharset)
	 */
	public void addString(String value) {
		if (value == null || value.length() == 0) {
			throw new NullPointerException("value is null or empty");
		}
		byte[] encoded = value.getBytes(defaultCharset);

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + encoded.length > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			for (byte b : encoded) {
				bytes.add(b);
			}
		}
	}

	/**
	 * String values will be converted to bytes with the given charset. add string type to request
	 * This string will be written as bytes without length information.
	 * This method is intended for array strings.
	 *
	 * @param value       value
	 * @param charsetName The name of a supported charset
	 * @param defaultOnError specifies whether the platform default charset is used as fallback when an error occurs. If set to False, the exception will be passed through
	 */
	public void addString(String value, String charsetName, boolean defaultOnError) {
		if (value == null || value.length() == 0) {
			throw new NullPointerException("value is null or empty");
		}

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		byte[] encoded;

		try {
			// Charset.forName throws IllegalCharsetNameException for a malformed name and
			// UnsupportedCharsetException, also an IllegalArgumentException, for an unknown or
			// null name; both are handled below. The narrower catch must stay first, otherwise the
			// code does not compile.
			encoded = value.getBytes(Charset.forName(charsetName));

		} catch (IllegalCharsetNameException e) {
			if (defaultOnError) {
				encoded = value.getBytes(Charset.defaultCharset());
			} else {
				throw e;
			}

		} catch (IllegalArgumentException e) {
			if (defaultOnError) {
				encoded = value.getBytes(Charset.defaultCharset());
			} else {
				throw e;
			}
		}

		// checked outside the try, so the charset fallback can't swallow the limit's refusal
		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + encoded.length > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			for (byte b : encoded) {
				bytes.add(b);
			}
		}
	}

	/**
	 * add S7String to request (2 bytes are put in front of the actual data)
	 *
	 * @param value value
	 */
	public void addS7String(String value) {

		if (value == null || value.length() == 0) {
			throw new NullPointerException("value is null or empty");
		}

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		// The limit counts characters, not encoded bytes.
		if (value.length() > 254) {
			sendErrorinTheArgumentsAndExit("the maximum string length of 254 characters was exceeded");
		}

		byte[] val = value.getBytes(defaultCharset);

		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + val.length + 2 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		} else {
			/* header: maximum length 254, then the actual length */
			bytes.add((byte) 254);
			bytes.add((byte) val.length);

			for (byte b : val) {
				bytes.add(b);
			}

			// Once stringMode is set, every add method refuses more data, so nothing may follow an
			// S7 string in this request.
			this.stringMode = true;
		}
	}

	/**
	 * add S7String to request (2 bytes are put in front of the actual data)
	 *
	 * @param value value
	 * @param charsetName The name of a supported charset
	 * @param defaultOnError specifies whether the platform default charset is used as fallback when an error occurs. If set to False, the exception will be passed through
	 */
	public void addS7String(String value, String charsetName, boolean defaultOnError) {
		if (value == null || value.length() == 0) {
			throw new NullPointerException("value is null or empty");
		}

		if (this.stringMode) {
			sendErrorinTheArgumentsAndExit("S7-Strings values can’t transfer with other data!");
		}
		if (hasBits) {
			sendErrorinTheArgumentsAndExit("Boolean values can’t transfer with other data types!");
		}

		if (value.length() > 254) {
			sendErrorinTheArgumentsAndExit("the maximum string length of 254 characters was exceeded");
		}

		byte[] val;

		try {
			// Charset lookup failures are handled as in addString with a charset. When
			// defaultOnError is true, the platform default charset supplies the bytes instead.
			val = value.getBytes(Charset.forName(charsetName));
		} catch (IllegalCharsetNameException e) {
			if (defaultOnError) {
				val = value.getBytes(Charset.defaultCharset());
			} else {
				throw e;
			}
		} catch (IllegalArgumentException e) {
			if (defaultOnError) {
				val = value.getBytes(Charset.defaultCharset());
			} else {
				throw e;
			}
		}

		// checked outside the try, so the charset fallback can't swallow the limit's refusal
		if ((region.equals(eRegion.Counter) || region.equals(eRegion.Timer)) && bytes.size() + val.length + 2 > 4) {
			sendErrorinTheArgumentsAndExit("Values longer than 4 bytes can not be written to the TIMER or COUNTER areas!");
		}

		/* header: maximum length 254, then the actual length */
		bytes.add((byte) 254);
		bytes.add((byte) val.length);

		for (byte b : val) {
			bytes.add(b);
		}

		// From here on every add method refuses further data, as in the single-argument
		// addS7String.
		this.stringMode = true;
	}

	/**
	 * This always throws IllegalArgumentException, so code after a call to it never runs.
	 */
	private void sendErrorinTheArgumentsAndExit(String message) {
		throw new IllegalArgumentException(message);
	}

	public WriteDataRequest(eRegion region, int db, int startAddress) {
		this.region = region;
		this.startAddress = startAddress;

		// A negative db is refused for every region. For regions other than DataBlock, a valid db
		// is stored as 0.
		if (db >= 0) {
			if(this.region == eRegion.DataBlock) {
				this.db = db;
			}
			else {
				this.db = 0;
			}
		} else {
			throw new IllegalArgumentException("Param DB smaller than 0");
		}
	}

	public WriteDataRequest(eRegion region, int db, int startAddress, byte bit) {
		// This is checked before any field is set, so a refused bit leaves no partly built request
		// behind.
		if(bit < 0 || bit > 7) {
			throw new IllegalArgumentException("Bit out of range! Value not between 0 and 7!");
		}

		this.region = region;
		this.startAddress = startAddress;
		this.bit = bit;

		if (db >= 0) {
			if(this.region == eRegion.DataBlock) {
				this.db = db;
			}
			else {
				this.db = 0;
			}
		} else {
			throw new IllegalArgumentException("Param DB smaller than 0");
		}
	}

	public WriteDataRequest(eRegion region, int db, int startAddress, Charset defaultCharset) {
		// This replaces the US-ASCII default returned by getDefaultCharset.
		this.defaultCharset = defaultCharset;

		this.region = region;
		this.startAddress = startAddress;

		if (db >= 0) {
			if(this.region == eRegion.DataBlock) {
				this.db = db;
			}
			else {
				this.db = 0;
			}
		} else {
			throw new IllegalArgumentException("Param DB smaller than 0");
		}
	}

	public WriteDataRequest(eRegion region, int db, int startAddress, byte bit, Charset defaultCharset) {
		this.defaultCharset = defaultCharset;

		// The same 0 to 7 range applies as in the constructor without a charset.
		if(bit < 0 || bit > 7) {
			throw new IllegalArgumentException("Bit out of range! Value not between 0 and 7!");
		}

		this.region = region;
		this.startAddress = startAddress;
		this.bit = bit;

		if (db >= 0) {
			if(this.region == eRegion.DataBlock) {
				this.db = db;
			}
			else {
				this.db = 0;
			}
		} else {
			throw new IllegalArgumentException("Param DB smaller than 0");
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();

		s.append(this.getClass().getSimpleName()).append(" => ");
		s.append("writing ").append(this.hasBits ? this.bits.size() + " " + "Bits" : this.bytes.size() + "Bytes");
		s.append(" at Address Region:").append(this.region);

		// The DB number is shown only for DataBlock, since other regions always store 0.
		if(this.region.equals(eRegion.DataBlock)) {
			s.append(" DB:").append(this.db);
		}

		s.append(" at Address ").append(this.startAddress);

		// The bit index is shown only in bit mode, where it belongs to the start address.
		if(this.hasBits) {
			s.append(".").append(this.getBit());
		}

		return s.toString();
	}
}
