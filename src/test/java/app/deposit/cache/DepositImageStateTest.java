/*
 * Checks the error messages in DepositImageState, which holds three ErrorRegistry tables that map
 * an error code to an entry with a message: front image, back image and connection. The same code
 * can have a different message in each table, and some codes appear in only one.
 */
package app.deposit.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The check capture screen explains each image error code by the side being photographed. */
public class DepositImageStateTest {

    private final DepositImageState state = new DepositImageState();

    /**
     * Gives null for a code the registry does not have, so tests can assert that a code is absent
     * on one side.
     */
    private static String message(ErrorRegistry registry, String code) {
        ErrorRegistry.ErrorEntry entry = registry.entries.get(code);
        return entry == null ? null : entry.message;
    }

    @Test
    public void sameCodeIsExplainedForTheSideItConcerns() {
        assertEquals("The front image is too dark.", message(state.frontErrors, "TooDark"));
        assertEquals("The back image is too dark.", message(state.backErrors, "TooDark"));
        // On the back side, MICRLocate tells the user they photographed the front, and the front
        // side's message for it differs.
        assertEquals("This appears to be a front check image, please flip the check over.",
                message(state.backErrors, "MICRLocate"));
        assertNotEquals(message(state.backErrors, "MICRLocate"), message(state.frontErrors, "MICRLocate"));
        // SystemError has different text in the front table and in the connection table.
        assertEquals("Please check logs", message(state.frontErrors, "SystemError"));
        assertEquals("A system error has occurred.", message(state.connectionErrors, "SystemError"));
    }

    @Test
    public void sideSpecificCodesExistOnlyOnTheirSide() {
        // RearEndorsement exists only for the back, OutOfScale is missing from the front, and
        // FrontRecognition is missing from the back.
        assertNull(message(state.frontErrors, "RearEndorsement"));
        assertEquals("The endorsement on the back of the check appears to be missing or incomplete.",
                message(state.backErrors, "RearEndorsement"));
        assertNull(message(state.frontErrors, "OutOfScale"));
        assertNull(message(state.backErrors, "FrontRecognition"));
        // The back uses the generic Recognition code with a message that names the back image.
        assertEquals("The back image was not recognized as a check document.", message(state.backErrors, "Recognition"));
        assertEquals("The signature could not be located on the image.", message(state.frontErrors, "SignatureUsability"));
    }
}
