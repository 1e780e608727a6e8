/*
 * Checks how OperationResult maps numeric codes and numeric strings to eQuality values, which
 * bundle message each quality carries, and which quality changes reach its diagnostic log. Each
 * test uses a fresh result, since quality, item key and log are state that earlier calls change.
 */
package EvviRel;

import static org.junit.Assert.*;

import java.util.List;
import java.util.ResourceBundle;
import org.junit.Test;

public class OperationResultTest {

    /**
     * Expected texts come from this bundle rather than literals, so changes of wording need no
     * change to the tests.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("EvviRel.resources.OperationResult");

    @Test
    public void codeGivesQualityAndItsBundleMessage() {
        OperationResult result = new OperationResult();
        assertEquals(OperationResult.eQuality.undefined, result.getQuality());

        result.setQualityFromCode(10);
        assertEquals(OperationResult.eQuality.BAD_ITEM_NOT_EXISTS, result.getQuality());
        assertEquals(bundle.getString("BAD_ITEM_NOT_EXISTS"), result.getMessage());
        assertFalse(result.isGood());

        result.setQualityFromString("255");
        assertEquals(OperationResult.eQuality.GOOD, result.getQuality());
        assertEquals(bundle.getString("GOOD"), result.getMessage());
        assertTrue(result.isGood());

        // not a number: nothing changes
        result.setQualityFromString("x");
        assertEquals(OperationResult.eQuality.GOOD, result.getQuality());

        result.changeQuality(OperationResult.eQuality.BAD_TIMEOUT);
        assertEquals(bundle.getString("BAD_TIMEOUT"), result.getMessage());
    }

    @Test
    public void unknownCodeGivesBadTextWithTheCode() {
        OperationResult result = new OperationResult();
        result.setQualityFromCode(42);
        assertEquals(OperationResult.eQuality.BAD, result.getQuality());
        // A code without its own quality falls back to BAD, and the message appends the code and
        // an exclamation mark: 42 gives the BAD text plus 42!.
        assertEquals(bundle.getString("BAD") + "42!", result.getMessage());

        result.setQualityFromString("43");
        assertEquals(bundle.getString("BAD") + "43!", result.getMessage());
    }

    @Test
    public void everyQualityHasItsOwnMessage() {
        // A constant added to eQuality without a bundle entry fails here, either by
        // MissingResourceException or by an empty text.
        for (OperationResult.eQuality quality : OperationResult.eQuality.values())
            assertFalse(quality.name(), bundle.getString(quality.name()).isEmpty());
    }

    @Test
    public void diagnosticLogHoldsRealChangesOnly() {
        OperationResult result = new OperationResult();
        result.itemKey = "DB1";
        result.changeQuality(OperationResult.eQuality.GOOD);
        result.changeQuality(OperationResult.eQuality.GOOD);
        result.setQualityFromCode(0);
        result.setQualityFromCode(5);
        result.setQuality(OperationResult.eQuality.BAD);

        List<LogEntry> log = result.getDiagnosticLog();
        // Two entries: undefined to GOOD at Information level, then code 5 to
        // BAD_ADDRESS_OUT_OF_RANGE at Error level; the repeated GOOD, code 0 and setQuality(BAD)
        // add none, though toString shows that setQuality did change the quality.
        assertEquals(2, log.size());
        assertEquals(eLogLevel.Information, log.get(0).getLevel());
        assertEquals(eLogLevel.Error, log.get(1).getLevel());
        assertTrue(log.get(1).getMessage().endsWith("BAD_ADDRESS_OUT_OF_RANGE"));
        assertTrue(log.get(1).getSource().endsWith(" DB1"));
        assertEquals("DB1 => Quality BAD", result.toString());
        // toString reads itemKey when called, and the percent sign comes through unchanged.
        result.itemKey = "Tank 50%";
        assertEquals("Tank 50% => Quality BAD", result.toString());
    }

    @Test
    public void codeAndStringTablesAgree() {
        // Setting each code as int and as String must give the same quality, so the two lookups
        // cannot drift apart.
        for (int code : new int[]{-11050, -11049, -11043, -1025, 10, 255, 34048, 54789}) {
            OperationResult fromCode = new OperationResult();
            OperationResult fromString = new OperationResult();
            fromCode.setQualityFromCode(code);
            fromString.setQualityFromString(String.valueOf(code));
            assertEquals(String.valueOf(code), fromCode.getQuality(), fromString.getQuality());
        }
    }
}
