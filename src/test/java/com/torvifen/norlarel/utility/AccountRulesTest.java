/*
 * Plain JUnit checks, with no Robolectric, of UCheckDigit and Utils.isPasswordValid. Each case
 * builds a new UCheckDigit from a string and asserts the result of controllaCorrettezza,
 * isMaggiorenne or corrispondeANomeCognome, and each message names the variant under test.
 */
package com.torvifen.norlarel.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The rules the account jobs rest on: the fiscal-code checks (B8, E1) and the password rules (B5, B9, B10). */
public class AccountRulesTest {

    @Test
    public void fiscalCodeFormAndCheckCharacter() {
        // The same reference code comes back in most of the later cases, each changed in one or
        // two places, so a failure points at the single rule that rejected it.
        assertTrue(new UCheckDigit("RSSMRA80A01H501U").controllaCorrettezza());
        assertTrue("lower case and spaces", new UCheckDigit(" rssmra80a01h501u ").controllaCorrettezza());
        assertFalse("wrong check character", new UCheckDigit("RSSMRA80A01H501X").controllaCorrettezza());
        assertTrue("omocodia letter in a digit place", new UCheckDigit("RSSMRA80A01H50MM").controllaCorrettezza());
        assertFalse("letter outside the omocodia set", new UCheckDigit("RSSMRA80A01H50AM").controllaCorrettezza());
        assertFalse("month letter", new UCheckDigit("RSSMRA80F01H501U").controllaCorrettezza());
        assertFalse("day 00", new UCheckDigit("RSSMRA80A00H501U").controllaCorrettezza());
        assertFalse("too short", new UCheckDigit("RSSMRA80A01H501").controllaCorrettezza());
        // A null code must give false rather than throw.
        assertFalse(new UCheckDigit(null).controllaCorrettezza());
    }

    @Test
    public void fiscalCodeAdultAge() {
        assertTrue(new UCheckDigit("RSSMRA80A01H501U").isMaggiorenne());
        assertTrue("woman, day + 40", new UCheckDigit("VRDGPP90M41H501R").isMaggiorenne());
        // Only the last two digits of the current year are used, and the code below puts the year
        // before it in the year field. For example, a year ending in 30 gives a prefix with 29.
        int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
        String minor = String.format("RSSMRA%02dA01H501", year - 1);
        // The check character is not worked out here. All 26 letters are tried, and only those
        // that pass controllaCorrettezza are asserted to be a minor's code.
        for (char c = 'A'; c <= 'Z'; c++) {
            if (new UCheckDigit(minor + c).controllaCorrettezza()) {
                assertFalse("born last year", new UCheckDigit(minor + c).isMaggiorenne());
            }
        }
    }

    @Test
    public void fiscalCodeNameTriplets() {
        UCheckDigit rossi = new UCheckDigit("RSSMRA80A01H501U");
        assertTrue(rossi.corrispondeANomeCognome("Mario", "Rossi"));
        assertTrue("accents and case", rossi.corrispondeANomeCognome("màrio", "ROSSI"));
        assertFalse("name and surname swapped", rossi.corrispondeANomeCognome("Rossi", "Mario"));
        assertTrue("a name with 4+ consonants skips the 2nd", new UCheckDigit("GRBGPP07A01H501X").corrispondeANomeCognome("Giuseppe", "Garibaldi"));
        assertTrue("short surname padded with X", new UCheckDigit("FOXLCU80A01H501X").corrispondeANomeCognome("Luca", "Fo"));
    }

    @Test
    public void passwordRules() {
        assertTrue(Utils.isPasswordValid("Password1"));
        // Together these cases set the length bounds: 7 and 21 characters fail, while 9 and 20
        // characters pass.
        assertFalse("7 characters", Utils.isPasswordValid("Passwo1"));
        assertFalse("21 characters", Utils.isPasswordValid("Abcdefgh1234567890123"));
        // Each of these three strings lacks exactly one required kind of character: a digit, an
        // upper-case letter or a lower-case letter.
        assertFalse("no digit", Utils.isPasswordValid("Password"));
        assertFalse("no upper case", Utils.isPasswordValid("password1"));
        assertFalse("no lower case", Utils.isPasswordValid("PASSWORD1"));
        assertTrue("20 characters", Utils.isPasswordValid("Abcdefgh123456789012"));
    }
}
