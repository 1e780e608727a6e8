/*
 * Holds the outcome of one operation: an eQuality value, a text message taken from the
 * EvviRel.resources.OperationResult bundle, a success flag, the first recorded exception, an item
 * key and a diagnostic log. Package code sets the outcome in one of three ways: directly through
 * the plain setters, by enum through changeQuality, or by numeric status through
 * setQualityFromString and setQualityFromCode. The last two share one code table and also
 * recompute the success flag. changeQuality and both code methods derive the message from the
 * quality name used as bundle key, and they add a LogEntry to diagnosticLog whenever the quality
 * actually changes. Callers outside the package read the result through the public getters,
 * getDiagnosticLog and toString.
 */
package EvviRel;

import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Klasse um das Ergebnis einer Operation darzustellen.
 * Beinhaltet das Enum <code>eQuality</code> um die Art und Guete des Ergebnises darzustellen und ergaenzt
 * dies zusaetzlich um eine Klartextnachricht.
 * 
 *  @see eQuality
 */
public class OperationResult {
	/**
	 * The constant names double as keys in the EvviRel.resources.OperationResult bundle, because
	 * messages are looked up with String.valueOf(quality). A renamed or added constant without a
	 * matching key gets the generic BAD text instead of its own message.
	 */
	public enum eQuality {
		/**
		 * undefined is the starting value of the quality field; neither code table below maps any
		 * number to it.
		 */
		undefined, GOOD, BAD, BAD_WRONG_SLOT_OR_RACK, BAD_MULTIPLE_BITS_NOT_SUPPORTED, BAD_ITEM_NOT_EXISTS, BAD_ITEM_NOT_EXISTS200,
		BAD_ITEM_NOT_EXISTS_IN_CURRENT_CPU, BAD_ADDRESS_OUT_OF_RANGE, BAD_NO_DATA_FROM_CPU, BAD_UNKNOWN_ERROR, BAD_EMPTY_RESULT, BAD_EMPTY_RESULT_SET,
		BAD_CANNOT_EVALUATE_PDU, BAD_WRITE_DATA_SIZE_MISMATCH, BAD_NO_PERIPHERAL_AT_THIS_ADDRESS, BAD_UNEXPECTED_FUNCTION_CODE,
		BAD_UNKNOWN_DATA_TYPE, BAD_SHORT_PACKET,
		BAD_TIMEOUT, BAD_CANNOT_CONNECT_TO_PLC, BAD_CANNOT_OPEN_SERIAL_PORT, BAD_NOBUFFER, BAD_INVALID_MESSAGE_LENGTH,
		BAD_FUNCTION_ALREADY_ENGAGED, BAD_NOT_ALLOWED_IN_CURRENT_OPERATING_STATUS, BAD_HARDWARE_FAULT, BAD_NOT_ALLOWED_TO_ACCESS_THE_OBJECT,
		BAD_NO_PERMISSION_TO_ACCESS_THE_OBJECT, BAD_NOT_SUPPORTED_CONTEXT, BAD_INVALID_ADDRESS, BAD_NOT_SUPPORTED_DATA_TYPE, BAD_DATA_TYPE_IS_NOT_CONSISTENT,
		BAD_OBJECT_DOES_NOT_EXIST, BAD_WRONG_MESSAGE_SIZE, BAD_INCORRECT_ADDRESS, BAD_BLOCK_NAME_SYNTAX_ERROR, BAD_FUNCTION_PARAMETER_SYNTAX_ERROR, BAD_BLOCK_TYPE_SYNTAX_ERROR,
		BAD_NO_LINKED_BLOCK_ON_THE_STORAGE_MEDIUM, BAD_OBJECT_ALREADY_EXISTS, BAD_OBJECT_ALREADY_EXIST, BAD_BLOCK_EXISTS_IN_EPROM, BAD_BLOCK_DOES_NOT_EXIST,
		BAD_ACTUAL_BLOCK_DOES_NOT_EXIST, BAD_NO_BLOCK_DOES_NOT_EXIST, BAD_BLOCK_NUMBER_IS_TOO_BIG, BAD_TRANSFER_IN_PROGRESS_UNFINISHED_BLOCK,
		BAD_PLC_PROTECTED, BAD_INCORRECT_PASSWORD_OR_CONNECTION_ALREADY_RELEASED,BAD_ANOTHER_SESSION_WITH_PASSWORD_IN_PROGRESS,
		BAD_NO_REQUEST_DATA_AVAILABLE, BAD_NO_ARRAY_DATA_AVAILABLE, BAD_WRONG_OBJECT_TYPE, BAD_OPERATION_FROM_PLC_REJECTED,
		BAD_FUNCTION_IS_NOT_SUPPORTED_FOR_SPECIFIED_PLC_TYPE, BAD_DEVICE_IS_NOT_CONNECTED, BAD_NO_INITIAL_SERIALPORT_DEFINED, BAD_NO_INITIAL_LOCAL_MPI_DEFINED,
		BAD_NO_INITIAL_PLC_MPI_DEFINED, BAD_NO_INITIAL_LOCAL_PPI_DEFINED, BAD_NO_INITIAL_PLC_PPI_DEFINED, BAD_NO_INITIAL_IP_ADDRESS_DEFINED,
		BAD_NO_INITIAL_RACK_DEFINED, BAD_NO_INITIAL_SLOT_DEFINED, BAD_WRONG_BLOCKTYPE, BAD_RXTX_NOT_AVAILABLE, BAD_LICENSE_ERROR,
		BAD_INTERNAL_ERROR, BAD_1200_OPERATION_ERROR, BAD_OPERATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE, BAD_RESULT_GETBLOCKLIST_DOWNLOAD_ERROR,
		BAD_AUTO_OPTIMIZATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE
	}

	/**
	 * The other fields start at Java defaults, so message is null, good is false and
	 * innerException is null until one of the setting methods runs.
	 */
	private eQuality quality = OperationResult.eQuality.undefined;
	private String message;
	private boolean good;
	
	/**
	 * Written only through setInnerException, which keeps the first exception it receives.
	 */
	private Exception innerException;
	
	/**
	 * Loaded once per instance when the object is created; if the bundle cannot be found,
	 * getBundle throws MissingResourceException and construction fails. Every message text
	 * produced in this class comes from this bundle.
	 */
	private ResourceBundle resourceBundle = ResourceBundle.getBundle("EvviRel.resources.OperationResult");
	
	/**
	 * Receives one entry per actual quality change from changeQuality, setQualityFromString and
	 * setQualityFromCode; setQuality adds nothing here.
	 */
	LogQueue diagnosticLog = new LogQueue();
	
	/**
	 * Package-private and assigned outside this class; when non-empty it is appended to the source
	 * of each log entry and replaces the class name at the start of toString.
	 */
	String itemKey;
	
	/**
	 * Rueckgabe der Art und Guete des Ergebnisses
	 * @return Art und Guete der Operation
	 */
	public eQuality getQuality() {
		return this.quality;
	}

	/**
	 * 
	 * @deprecated ersetzt durch getQuality
	 * @see #getQuality()
	 */
	@Deprecated 
	public eQuality Quality() {
		// Returns the same field as getQuality; toString and the log entries written by the
		// code-mapping methods still call this variant.
		return this.quality;
	}
	/**
	 * Setzen der Art und Guete des Ergebnisses
	 * 
	 * @param newQuality Art und Guete der Operation
	 */
	final void setQuality(eQuality newQuality) {
		// Assigns the quality only: message, good flag and diagnostic log stay as they were.
		// changeQuality and the code methods are the paths that also update the message and the
		// log.
		this.quality = newQuality;
	}

	
	/**
	 * Rueckgabe der Klartext-Nachricht des Ergebnisses
	 * @return Klartext-Nachricht
	 */
	public String getMessage() {
		// Null until setMessage, changeQuality or one of the code-mapping methods stores a text.
		return this.message;
	}
	/**
	 * 
	 * @deprecated ersetzt durch getMessage
	 * @see #getMessage()
	 */
	@Deprecated 
	public String Message() {
		return this.message;
	}
	/**
	 * Setzen einer Klartext-Nachricht zum Ergebnis
	 * @param message Klartext-Nachricht
	 */
	final void setMessage(String message) {
		// Overwrites whatever text a quality change produced; a later quality change replaces it
		// again.
		this.message = message;
	}
	
	/**
	 * Rueckgabe des Items-Key des Objektes das dieses OperationResult zurueckgeliefert hat
	 * @return Klartext-Itemkey
	 */
	public String getItemkey() {
		// Null when no item key has been assigned.
		return this.itemKey;
	}
	
	/**
	 * Gibt zurueck ob die Operation erfolgreich war
	 * @return true = erfolgreich, false = fehlerhaft
	 */
	final boolean isGood() {
		// Reflects only setGood and the two code-mapping methods; changeQuality and setQuality
		// leave it untouched, so after those calls it can disagree with getQuality.
		return this.good;
	}
	
	/**
	 * Setzen ob die Operation erfolgreich war oder nicht
	 * @param flag true = erfolgreich, false = fehlerhaft
	 */
	final void setGood(boolean flag) {
		this.good = flag;
	}
	/**
	 * Setzt die InnerException, sofern noch keine gesetzt ist
	 * @param exception the innerException to set
	 */
	final void setInnerException(Exception exception) {
		// First one wins: once a non-null exception is stored, later calls are ignored. A null
		// argument on an empty field leaves it null.
		if(this.innerException == null)
			this.innerException = exception;
	}
	/**
	 * gets the InnerException
	 * @return the innerException
	 */
	public Exception getInnerException() {
		return innerException;
	}
	/**
	 * 
	 * @deprecated ersetzt durch getInnerException
	 * @see #getInnerException()
	 */
	@Deprecated 
	public Exception InnerException() {
		return this.innerException;
	}
	
	
	/**
	 * Setzt die Qualitaet und die zugehoerige Klartext-Nachricht
	 * @param quality the quality to set
	 */
	final void changeQuality(eQuality quality) {
    	// Compares the new value with the current one before assigning, so setting the same
    	// quality twice adds no entry. The source is the class name, followed by a space and the
    	// item key when that key is non-empty. GOOD is logged as Information and every other value
    	// as Error.
    	if(this.quality != quality)
   	 		this.diagnosticLog.add(new LogEntry(
						Calendar.getInstance(),
						this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
						" => Change Quality to " + String.valueOf(quality),
						quality.equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
					    null
	 				)
	 			);
		// The message lookup comes after this assignment because its key is the constant name of
		// this.quality; for example, GOOD looks up the key GOOD.
		this.quality = quality;
		try {
			this.message = resourceBundle.getString(String.valueOf(this.quality));
		} catch (Exception e) {
			// Falls back to the generic BAD text when the quality's own key is missing. If BAD
			// itself is missing, the exception from this second lookup leaves the method with the
			// quality already changed and the old message still in place.
			this.message = resourceBundle.getString(String.valueOf(OperationResult.eQuality.BAD));
		
		}
	}
	
	/**
	 * Setzt die Qualitaet anhand eines numerischen Fehlercodes in Textform;
	 * nicht numerische Werte lassen die Qualitaet unveraendert
	 * @param quality the quality to set
	 */
	final void setQualityFromString(String quality) {
		// Kept so that a log entry is written only when the mapped quality differs from the
		// previous one.
		eQuality oldQuality = this.quality;
		try {
			// Parsing happens before any assignment. A NumberFormatException for text such as
			// "abc" or for null therefore leaves quality, message and good exactly as they were.
			int valueCode = Integer.parseInt(quality);
			// This table is the same as the one in setQualityFromCode, and a change to one is not
			// reflected in the other. Any number not listed, for example 2 or 999, ends in the
			// default BAD.
			switch (valueCode) {
				// 0 and 255 both map to GOOD; they are the only values that make good true.
				case 0: this.quality = OperationResult.eQuality.GOOD; break;
				case 255: this.quality = OperationResult.eQuality.GOOD; break;
				case 1: this.quality = OperationResult.eQuality.BAD_NO_PERIPHERAL_AT_THIS_ADDRESS; break;
				case 3: this.quality = OperationResult.eQuality.BAD_ITEM_NOT_EXISTS200; break;
				case 5: this.quality = OperationResult.eQuality.BAD_ADDRESS_OUT_OF_RANGE; break;
				case 6: this.quality = OperationResult.eQuality.BAD_MULTIPLE_BITS_NOT_SUPPORTED; break;
				case 7: this.quality = OperationResult.eQuality.BAD_WRITE_DATA_SIZE_MISMATCH; break;
				case 10: this.quality = OperationResult.eQuality.BAD_ITEM_NOT_EXISTS; break;
				case 11003: this.quality = OperationResult.eQuality.BAD_ITEM_NOT_EXISTS_IN_CURRENT_CPU; break;
				case 194: this.quality = OperationResult.eQuality.BAD_WRONG_SLOT_OR_RACK; break;
				case 32768: this.quality = OperationResult.eQuality.BAD_FUNCTION_ALREADY_ENGAGED; break;
				case 32769: this.quality = OperationResult.eQuality.BAD_NOT_ALLOWED_IN_CURRENT_OPERATING_STATUS; break;
				case 33025: this.quality = OperationResult.eQuality.BAD_HARDWARE_FAULT; break;
				case 33027: this.quality = OperationResult.eQuality.BAD_NOT_ALLOWED_TO_ACCESS_THE_OBJECT; break;
				case 33028: this.quality = OperationResult.eQuality.BAD_NOT_SUPPORTED_CONTEXT; break;
				case 33029: this.quality = OperationResult.eQuality.BAD_INVALID_ADDRESS; break;
				case 33030: this.quality = OperationResult.eQuality.BAD_NOT_SUPPORTED_DATA_TYPE; break;
				case 33031: this.quality = OperationResult.eQuality.BAD_DATA_TYPE_IS_NOT_CONSISTENT; break;
				case 33034: this.quality = OperationResult.eQuality.BAD_OBJECT_DOES_NOT_EXIST; break;
				case 33537: this.quality = OperationResult.eQuality.BAD_NO_PERMISSION_TO_ACCESS_THE_OBJECT; break;
				case 33794: this.quality = OperationResult.eQuality.BAD_OPERATION_FROM_PLC_REJECTED; break;
				case 34048: this.quality = OperationResult.eQuality.BAD_WRONG_MESSAGE_SIZE; break;
				case 34562: this.quality = OperationResult.eQuality.BAD_INCORRECT_ADDRESS; break;
				case 53761: this.quality = OperationResult.eQuality.BAD_BLOCK_NAME_SYNTAX_ERROR; break;
				case 53762: this.quality = OperationResult.eQuality.BAD_FUNCTION_PARAMETER_SYNTAX_ERROR; break;
				case 53763: this.quality = OperationResult.eQuality.BAD_BLOCK_TYPE_SYNTAX_ERROR; break;
				case 53764: this.quality = OperationResult.eQuality.BAD_NO_LINKED_BLOCK_ON_THE_STORAGE_MEDIUM; break;
				case 53765: this.quality = OperationResult.eQuality.BAD_OBJECT_ALREADY_EXISTS; break;
				case 53766: this.quality = OperationResult.eQuality.BAD_OBJECT_ALREADY_EXIST; break;
				case 53767: this.quality = OperationResult.eQuality.BAD_BLOCK_EXISTS_IN_EPROM; break;
				case 53769: this.quality = OperationResult.eQuality.BAD_BLOCK_DOES_NOT_EXIST; break;
				case 53774:	this.quality = OperationResult.eQuality.BAD_NO_BLOCK_DOES_NOT_EXIST; break;
				case 53796:	this.quality = OperationResult.eQuality.BAD_ACTUAL_BLOCK_DOES_NOT_EXIST; break;
				case 53776: this.quality = OperationResult.eQuality.BAD_BLOCK_NUMBER_IS_TOO_BIG; break;
				case 53824: this.quality = OperationResult.eQuality.BAD_TRANSFER_IN_PROGRESS_UNFINISHED_BLOCK; break;
				// 53825 has no statement of its own and falls through, so it yields
				// BAD_PLC_PROTECTED just like 54789.
				case 53825: 
				case 54789: this.quality = OperationResult.eQuality.BAD_PLC_PROTECTED; break;
				case 54786: this.quality = OperationResult.eQuality.BAD_INCORRECT_PASSWORD_OR_CONNECTION_ALREADY_RELEASED; break;
				case 54787: this.quality = OperationResult.eQuality.BAD_ANOTHER_SESSION_WITH_PASSWORD_IN_PROGRESS; break;
				
				case -126: this.quality = OperationResult.eQuality.BAD_EMPTY_RESULT;break;
				case -127: this.quality = OperationResult.eQuality.BAD_EMPTY_RESULT_SET;break;
				case -123: this.quality = OperationResult.eQuality.BAD_CANNOT_EVALUATE_PDU;break;
				case -124: this.quality = OperationResult.eQuality.BAD_NO_DATA_FROM_CPU;break;
				case -128: this.quality = OperationResult.eQuality.BAD_UNEXPECTED_FUNCTION_CODE;break;
				case -1024: this.quality = OperationResult.eQuality.BAD_SHORT_PACKET;break;
				case -129: this.quality = OperationResult.eQuality.BAD_UNKNOWN_DATA_TYPE;break;
				case -125: this.quality = OperationResult.eQuality.BAD_UNKNOWN_ERROR;break;
				case -1025: this.quality = OperationResult.eQuality.BAD_TIMEOUT;break;
				case -11026: this.quality = OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_PLC;break;
				case -11027: this.quality = OperationResult.eQuality.BAD_CANNOT_OPEN_SERIAL_PORT;break;
				case -130: this.quality = OperationResult.eQuality.BAD_NOBUFFER;break;
				case -132: this.quality = OperationResult.eQuality.BAD_INVALID_MESSAGE_LENGTH;break;
				case -11031: this.quality = OperationResult.eQuality.BAD_WRONG_OBJECT_TYPE;break;
				case -11028: this.quality = OperationResult.eQuality.BAD_NO_REQUEST_DATA_AVAILABLE;break;
				case -11029: this.quality = OperationResult.eQuality.BAD_NO_ARRAY_DATA_AVAILABLE;break;
				case -11032: this.quality = OperationResult.eQuality.BAD_FUNCTION_IS_NOT_SUPPORTED_FOR_SPECIFIED_PLC_TYPE;break;
				case -11033: this.quality = OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED;break;
				case -11034: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_SERIALPORT_DEFINED;break;
				case -11035: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_LOCAL_MPI_DEFINED;break;
				case -11036: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_PLC_MPI_DEFINED;break;
				case -11037: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_LOCAL_PPI_DEFINED;break;
				case -11038: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_PLC_PPI_DEFINED;break;
				case -11039: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_IP_ADDRESS_DEFINED;break;
				case -11040: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_RACK_DEFINED;break;
				case -11041: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_SLOT_DEFINED;break;
				case -11042: this.quality = OperationResult.eQuality.BAD_WRONG_BLOCKTYPE;break;
				case -11043: this.quality = OperationResult.eQuality.BAD_LICENSE_ERROR;break;
				
				case -11045: this.quality = OperationResult.eQuality.BAD_RXTX_NOT_AVAILABLE; break;
				case -11046: this.quality = OperationResult.eQuality.BAD_INTERNAL_ERROR; break;
				case -11047: this.quality = OperationResult.eQuality.BAD_1200_OPERATION_ERROR; break;
				case -11048: this.quality = OperationResult.eQuality.BAD_OPERATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE; break;
				case -11049: this.quality = OperationResult.eQuality.BAD_RESULT_GETBLOCKLIST_DOWNLOAD_ERROR; break;
				case -11050: this.quality = OperationResult.eQuality.BAD_AUTO_OPTIMIZATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE; break;
				default: 
					// For unlisted values the raw number stays visible, because the block below
					// appends it to the BAD text.
					this.quality = OperationResult.eQuality.BAD;
			}
			try {
				// Only the generic BAD text gets the code appended. Code 999 gives the BAD text
				// followed by "999!", while code 5 gives just the BAD_ADDRESS_OUT_OF_RANGE text.
				if (this.quality==eQuality.BAD) {
					this.message = resourceBundle.getString(String.valueOf(this.quality)) + valueCode + "!";
				} else
					this.message = resourceBundle.getString(String.valueOf(this.quality));
			} catch (Exception e) {
				// A mapped constant without its own bundle key is reported like an unknown code;
				// for code 5 that would be the BAD text plus "5!". A missing BAD key throws from
				// here into the Throwable handler below.
				this.message = resourceBundle.getString(String.valueOf(OperationResult.eQuality.BAD)) + valueCode + "!";
			}
			// Recomputed after every successful mapping, so a result that was good turns not good
			// as soon as any code other than 0 or 255 arrives.
			this.good = this.quality.equals(OperationResult.eQuality.GOOD);
		}catch (NumberFormatException e) {
			// On unparsable text nothing was assigned, so quality still equals oldQuality here and
			// the method returns without a log entry or any other change.
			if(!this.quality.equals(oldQuality))
				this.diagnosticLog.add(new LogEntry(
						Calendar.getInstance(),
						this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
						" => Change Quality to " + String.valueOf(this.quality),
						Quality().equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
					    null
	 				)
	 			);
			return;
		} catch (Throwable e) {
			// Any other failure, such as a missing BAD key, still records the quality change if
			// one happened and then rethrows. By then quality is already updated, but message and
			// good keep their previous values.
			if(!this.quality.equals(oldQuality))
	 			this.diagnosticLog.add(new LogEntry(
						Calendar.getInstance(),
						this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
						" => Change Quality to " + String.valueOf(this.quality),
						Quality().equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
					    null
	 				)
	 			);
			// Rethrowing the caught Throwable needs no throws clause because the try body can only
			// raise unchecked exceptions.
			throw e;
		}
		// Normal path: one entry per actual change, with the level chosen from the new quality
		// through Quality().
		if(!this.quality.equals(oldQuality))
 			this.diagnosticLog.add(new LogEntry(
					Calendar.getInstance(),
					this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
					" => Change Quality to " + String.valueOf(this.quality),
					Quality().equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
				    null
 				)
 			);
	}
	
	/**
	 * Applies the same mapping, message and good-flag rules as setQualityFromString but takes the
	 * number directly. Every input reaches the switch; a value not listed, such as 2, becomes BAD
	 * with a message ending in "2!".
	 */
	final void setQualityFromCode(int valueCode) {
		eQuality oldQuality = this.quality;
		try {
			switch (valueCode) {
				case 0: this.quality = OperationResult.eQuality.GOOD; break;
				case 255: this.quality = OperationResult.eQuality.GOOD; break;
				case 1: this.quality = OperationResult.eQuality.BAD_NO_PERIPHERAL_AT_THIS_ADDRESS; break;
				case 3: this.quality = OperationResult.eQuality.BAD_ITEM_NOT_EXISTS200; break;
				case 5: this.quality = OperationResult.eQuality.BAD_ADDRESS_OUT_OF_RANGE; break;
				case 6: this.quality = OperationResult.eQuality.BAD_MULTIPLE_BITS_NOT_SUPPORTED; break;
				case 7: this.quality = OperationResult.eQuality.BAD_WRITE_DATA_SIZE_MISMATCH; break;
				case 10: this.quality = OperationResult.eQuality.BAD_ITEM_NOT_EXISTS; break;
				case 11003: this.quality = OperationResult.eQuality.BAD_ITEM_NOT_EXISTS_IN_CURRENT_CPU; break;
				case 194: this.quality = OperationResult.eQuality.BAD_WRONG_SLOT_OR_RACK; break;
				case 32768: this.quality = OperationResult.eQuality.BAD_FUNCTION_ALREADY_ENGAGED; break;
				case 32769: this.quality = OperationResult.eQuality.BAD_NOT_ALLOWED_IN_CURRENT_OPERATING_STATUS; break;
				case 33025: this.quality = OperationResult.eQuality.BAD_HARDWARE_FAULT; break;
				case 33027: this.quality = OperationResult.eQuality.BAD_NOT_ALLOWED_TO_ACCESS_THE_OBJECT; break;
				case 33028: this.quality = OperationResult.eQuality.BAD_NOT_SUPPORTED_CONTEXT; break;
				case 33029: this.quality = OperationResult.eQuality.BAD_INVALID_ADDRESS; break;
				case 33030: this.quality = OperationResult.eQuality.BAD_NOT_SUPPORTED_DATA_TYPE; break;
				case 33031: this.quality = OperationResult.eQuality.BAD_DATA_TYPE_IS_NOT_CONSISTENT; break;
				case 33034: this.quality = OperationResult.eQuality.BAD_OBJECT_DOES_NOT_EXIST; break;
				case 33537: this.quality = OperationResult.eQuality.BAD_NO_PERMISSION_TO_ACCESS_THE_OBJECT; break;
				case 33794: this.quality = OperationResult.eQuality.BAD_OPERATION_FROM_PLC_REJECTED; break;
				case 34048: this.quality = OperationResult.eQuality.BAD_WRONG_MESSAGE_SIZE; break;
				case 34562: this.quality = OperationResult.eQuality.BAD_INCORRECT_ADDRESS; break;
				case 53761: this.quality = OperationResult.eQuality.BAD_BLOCK_NAME_SYNTAX_ERROR; break;
				case 53762: this.quality = OperationResult.eQuality.BAD_FUNCTION_PARAMETER_SYNTAX_ERROR; break;
				case 53763: this.quality = OperationResult.eQuality.BAD_BLOCK_TYPE_SYNTAX_ERROR; break;
				case 53764: this.quality = OperationResult.eQuality.BAD_NO_LINKED_BLOCK_ON_THE_STORAGE_MEDIUM; break;
				case 53765: this.quality = OperationResult.eQuality.BAD_OBJECT_ALREADY_EXISTS; break;
				case 53766: this.quality = OperationResult.eQuality.BAD_OBJECT_ALREADY_EXIST; break;
				case 53767: this.quality = OperationResult.eQuality.BAD_BLOCK_EXISTS_IN_EPROM; break;
				case 53769: this.quality = OperationResult.eQuality.BAD_BLOCK_DOES_NOT_EXIST; break;
				case 53774:	this.quality = OperationResult.eQuality.BAD_NO_BLOCK_DOES_NOT_EXIST; break;
				case 53796:	this.quality = OperationResult.eQuality.BAD_ACTUAL_BLOCK_DOES_NOT_EXIST; break;
				case 53776: this.quality = OperationResult.eQuality.BAD_BLOCK_NUMBER_IS_TOO_BIG; break;
				case 53824: this.quality = OperationResult.eQuality.BAD_TRANSFER_IN_PROGRESS_UNFINISHED_BLOCK; break;
				case 53825: 
				case 54789: this.quality = OperationResult.eQuality.BAD_PLC_PROTECTED; break;
				case 54786: this.quality = OperationResult.eQuality.BAD_INCORRECT_PASSWORD_OR_CONNECTION_ALREADY_RELEASED; break;
				case 54787: this.quality = OperationResult.eQuality.BAD_ANOTHER_SESSION_WITH_PASSWORD_IN_PROGRESS; break;
				
				case -126: this.quality = OperationResult.eQuality.BAD_EMPTY_RESULT;break;
				case -127: this.quality = OperationResult.eQuality.BAD_EMPTY_RESULT_SET;break;
				case -123: this.quality = OperationResult.eQuality.BAD_CANNOT_EVALUATE_PDU;break;
				case -124: this.quality = OperationResult.eQuality.BAD_NO_DATA_FROM_CPU;break;
				case -128: this.quality = OperationResult.eQuality.BAD_UNEXPECTED_FUNCTION_CODE;break;
				case -1024: this.quality = OperationResult.eQuality.BAD_SHORT_PACKET;break;
				case -129: this.quality = OperationResult.eQuality.BAD_UNKNOWN_DATA_TYPE;break;
				case -125: this.quality = OperationResult.eQuality.BAD_UNKNOWN_ERROR;break;
				case -1025: this.quality = OperationResult.eQuality.BAD_TIMEOUT;break;
				case -11026: this.quality = OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_PLC;break;
				case -11027: this.quality = OperationResult.eQuality.BAD_CANNOT_OPEN_SERIAL_PORT;break;
				case -130: this.quality = OperationResult.eQuality.BAD_NOBUFFER;break;
				case -132: this.quality = OperationResult.eQuality.BAD_INVALID_MESSAGE_LENGTH;break;
				case -11031: this.quality = OperationResult.eQuality.BAD_WRONG_OBJECT_TYPE;break;
				case -11028: this.quality = OperationResult.eQuality.BAD_NO_REQUEST_DATA_AVAILABLE;break;
				case -11029: this.quality = OperationResult.eQuality.BAD_NO_ARRAY_DATA_AVAILABLE;break;
				case -11032: this.quality = OperationResult.eQuality.BAD_FUNCTION_IS_NOT_SUPPORTED_FOR_SPECIFIED_PLC_TYPE;break;
				case -11033: this.quality = OperationResult.eQuality.BAD_DEVICE_IS_NOT_CONNECTED;break;
				case -11034: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_SERIALPORT_DEFINED;break;
				case -11035: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_LOCAL_MPI_DEFINED;break;
				case -11036: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_PLC_MPI_DEFINED;break;
				case -11037: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_LOCAL_PPI_DEFINED;break;
				case -11038: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_PLC_PPI_DEFINED;break;
				case -11039: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_IP_ADDRESS_DEFINED;break;
				case -11040: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_RACK_DEFINED;break;
				case -11041: this.quality = OperationResult.eQuality.BAD_NO_INITIAL_SLOT_DEFINED;break;
				case -11042: this.quality = OperationResult.eQuality.BAD_WRONG_BLOCKTYPE;break;
				case -11043: this.quality = OperationResult.eQuality.BAD_LICENSE_ERROR;break;
				
				case -11045: this.quality = OperationResult.eQuality.BAD_RXTX_NOT_AVAILABLE; break;
				case -11046: this.quality = OperationResult.eQuality.BAD_INTERNAL_ERROR; break;
				case -11047: this.quality = OperationResult.eQuality.BAD_1200_OPERATION_ERROR; break;
				case -11048: this.quality = OperationResult.eQuality.BAD_OPERATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE; break;
				case -11049: this.quality = OperationResult.eQuality.BAD_RESULT_GETBLOCKLIST_DOWNLOAD_ERROR; break;
				case -11050: this.quality = OperationResult.eQuality.BAD_AUTO_OPTIMIZATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE; break;
				default: 
					this.quality = OperationResult.eQuality.BAD;
			}
			try {
				if (this.quality==eQuality.BAD) {
					this.message = resourceBundle.getString(String.valueOf(this.quality)) + valueCode + "!";
				} else
					this.message = resourceBundle.getString(String.valueOf(this.quality));
			} catch (Exception e) {
				this.message = resourceBundle.getString(String.valueOf(OperationResult.eQuality.BAD)) + valueCode + "!";
			}
			this.good = this.quality.equals(OperationResult.eQuality.GOOD);
		}catch (NumberFormatException e) {
			if(!this.quality.equals(oldQuality))
				this.diagnosticLog.add(new LogEntry(
						Calendar.getInstance(),
						this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
						" => Change Quality to " + String.valueOf(this.quality),
						Quality().equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
					    null
	 				)
	 			);
			return;
		} catch (Throwable e) {
			// As in the string variant, a failing fallback lookup logs the already changed quality
			// and then propagates, leaving message and good as they were.
			if(!this.quality.equals(oldQuality))
	 			this.diagnosticLog.add(new LogEntry(
						Calendar.getInstance(),
						this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
						" => Change Quality to " + String.valueOf(this.quality),
						Quality().equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
					    null
	 				)
	 			);
			throw e;
		}
		// For example, code 0 followed by code -1025 moves GOOD to BAD_TIMEOUT and adds an Error
		// entry; a second -1025 adds none.
		if(!this.quality.equals(oldQuality))
			this.diagnosticLog.add(new LogEntry(
					Calendar.getInstance(),
					this.getClass().getName() + (this.getItemkey() !=null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""),
					" => Change Quality to " + String.valueOf(this.quality),
					Quality().equals(OperationResult.eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error,
				    null
				)
			);
	}
	
	/**
	 * Returns what LogQueue.getEntries provides; this class adds entries only for real quality
	 * changes.
	 */
	public List<LogEntry> getDiagnosticLog() {
		return this.diagnosticLog.getEntries();
	}

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		// Uses the item key when it is non-empty, otherwise the runtime class name. For a plain
		// OperationResult with key Motor1 and quality GOOD this gives "Motor1 => Quality GOOD";
		// with no key and nothing set it gives "EvviRel.OperationResult => Quality undefined".
		if(this.itemKey != null && !this.itemKey.equals("")) {
			sb.append(this.itemKey);
			sb.append(" => ");
		} else {
			sb.append(this.getClass().getName());
			sb.append(" => ");
		}
		sb.append("Quality ");
		sb.append(String.valueOf(this.Quality()));
		return sb.toString();
	}
}
