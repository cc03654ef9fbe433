/*
 * Each false case changes one thing in a valid input, so a failure points at a single rule.
 */
package app.consult.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ID numbers must carry their GB 11643 check digit; e-mail addresses need a name, a host and a domain. */
public class AuthCheckerTest {
    @Test
    public void idNumberWithCheckDigitPasses() {
        assertTrue(AuthChecker.isIdCard("11010519491231002X"));
        assertTrue(AuthChecker.isIdCard("440308199001011239"));
    }

    @Test
    public void idNumberWithOneDigitChangedFails() {
        // Only one digit differs from the valid number above, which breaks the check digit.
        assertFalse(AuthChecker.isIdCard("11010519491231003X"));
        assertFalse(AuthChecker.isIdCard("440308199001011238"));
        // Dropping the last character leaves seventeen characters, which must fail on length.
        assertFalse(AuthChecker.isIdCard("44030819900101123"));
    }

    @Test
    public void email() {
        assertTrue(AuthChecker.isEmail("someone.name@example.com"));
        assertFalse(AuthChecker.isEmail("someone@example"));
        assertFalse(AuthChecker.isEmail("someone.example.com"));
        // A null address is rejected and does not throw.
        assertFalse(AuthChecker.isEmail(null));
    }
}
