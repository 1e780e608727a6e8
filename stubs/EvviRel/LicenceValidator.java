package EvviRel;

import java.util.Date;

/**
 * STAND-IN for the maker's licence-key validation, which cannot be had here.
 * It refuses every key: no user name, serial number, version or date passes it.
 */
final class LicenceValidator {

    enum LicenceState {
        undefiend,
        invalid
    }

    static final class LicenceResult {
        final LicenceState state;
        final boolean ok;
        final int code;
        final Date expiryDate;

        LicenceResult(LicenceState state, boolean ok, int code, Date expiryDate) {
            this.state = state;
            this.ok = ok;
            this.code = code;
            this.expiryDate = expiryDate;
        }
    }

    private LicenceValidator() {
    }

    static LicenceResult validate(String userName, String serialNumber, String version) {
        return new LicenceResult(LicenceState.invalid, false, -1, null);
    }
}
