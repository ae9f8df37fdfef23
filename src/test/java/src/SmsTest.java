package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Buying (J4) and sending the best score (J15), through the SMS stand-in. J4 runs first (names in
 * order), so the first start's key setup comes after the buying SMS.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {

    /**
     * Ends on the activation menu showing Neaktivováno again, so a test can buy twice in a row.
     */
    static void buy(int country, String number) {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        assertEquals("Upozornění", MenuCanvas.currentItems[0]);
        Phone.key(Phone.DOWN);
        assertEquals(1, (int) Phone.get(MenuCanvas.class, "scrollOffset"));
        Phone.key(Phone.SELECT);
        // Country is 1-based: country 1 presses DOWN no times.
        for (int i = 1; i < country; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.SELECT);
        assertEquals("p g360 " + MenuCanvas.smsKey, Phone.sms(number));
        assertEquals("Neaktivováno", MenuCanvas.currentItems[0]);
    }

    @Test
    public void j04BuySendsTheKeyAndTheScoreDialogStaysClosed() {
        assertTrue(Phone.start() instanceof MenuCanvas);
        Phone.key(Phone.SELECT); // Dále
        buy(1, "9030930");
        buy(2, "7603");
        // Gives a late score dialog time to open before the checks that it stayed closed.
        Phone.sleep(500);
        assertSame(Phone.get(MenuCanvas.class, "optionItems"), MenuCanvas.currentItems);
        assertFalse(MenuCanvas.activated);
        assertEquals(0, state());
        // Spustit: the key setup takes a key on each screen, then the main menu moves with 8 and 2
        MenuCanvas2 menu = Phone.mainMenu(52, 54, 55, 57, 48);
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(2, (int) Phone.get(menu, "selectedIndex"));
    }

    static int state() {
        return ScoreDialog.state;
    }

    @Test
    public void j15SendTheBestScoreByKeysAndTaps() {
        MenuCanvas2 menu = Phone.mainMenu();
        RecordStorage.saveScore(1230, true);
        RecordStorage.saveScore(40, false);
        RecordStorage.loadScore(true);
        RecordStorage.loadScore(false);
        int w = menu.getWidth(), h = menu.getHeight();
        Phone.onPhone(() -> ScoreDialog.setup(w, h, 1));
        Phone.key(Phone.FIRE);
        assertEquals(2, state());
        Phone.key(Phone.FIRE);
        assertEquals("112340011", decode(Phone.sms("9030904")));
        // The dialog reaches state 3 after the send on its own, so this waits for it.
        Phone.until("message 3", () -> state() == 3);
        Phone.key(Phone.FIRE);
        assertEquals(0, state());

        Phone.onPhone(() -> ScoreDialog.setup(w, h, 1));
        Phone.key(Phone.FIRE);
        // 54 is the MIDP code for the 6 key; one press sends to 7605 instead of 9030904.
        Phone.key(54);
        Phone.key(Phone.FIRE);
        assertEquals("112340011", decode(Phone.sms("7605")));
        Phone.until("message 3", () -> state() == 3);
        Phone.key(Phone.FIRE);

        Phone.onPhone(() -> ScoreDialog.setup(w, h, 1));
        Phone.key(Phone.FIRE);
        Phone.key(54);
        Phone.key(54);
        Phone.key(Phone.FIRE);
        assertEquals(5, state());
        // a tap on the second button, Ne, closes the dialog
        int box = h * 4 / 5;
        // With a 240x320 screen, box is 256, so the tap is at (120 + 48, 160 + 128 - 2) = (168,
        // 286).
        Phone.tap(w / 2 + w * 4 / 5 / 4, h / 2 + box / 2 - 2);
        assertEquals(0, state());
    }

    /** Reads the sent code back: "LW SCORE ", the substituted digits right to left, then the last row. */
    static String decode(String sms) {
        char[][] table = Phone.get(ScoreDialog.class, "codeChars");
        String letters = sms.substring("LW SCORE ".length(), sms.length() - 1);
        // The last character is the start row plus 3 per letter, mod 10. With 9 letters ending in
        // 7, 7 - 27 = -20 gives row 0.
        int row = sms.charAt(sms.length() - 1) - '0' - 3 * letters.length();
        // Java's % keeps the sign of a negative left side, so 10 is added before the second mod.
        row = (row % 10 + 10) % 10;
        String digits = "";
        for (int i = 0; i < letters.length(); i++) {
            // Prepending turns the right-to-left letters back into left-to-right digits.
            digits = new String(table[row]).indexOf(letters.charAt(i)) + digits;
            row = (row + 3) % 10;
        }
        return digits;
    }
}
