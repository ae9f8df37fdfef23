/*
 * Drives the game in the emulator through the Phone helper: from the activation menu past the
 * splash logos, straight to the splash once activation is saved, and loading logo images. Tests
 * run in name order (a, b, c).
 */
package src;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J3 splash, and J1's start once the game is activated. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashTest {

    /**
     * Presses select twice on the activation menu, then waits until the thread in its "thread"
     * field has ended.
     */
    static void spustit() {
        MenuCanvas menu = Phone.screen(MenuCanvas.class);
        Phone.key(Phone.SELECT);
        Phone.key(Phone.SELECT);
        Thread thread = Phone.get(menu, "thread");
        Phone.until("the activation menu's thread to end", () -> !thread.isAlive());
    }

    @Test
    public void a_spustitLeadsThroughTheLogosToTheMainMenuOnEveryVisit() {
        Phone.start();
        spustit();
        assertNotNull(Phone.passSplash());
        // Reopens the activation menu, so the second visit takes the same path again.
        Snake360.showActivation();
        spustit();
        assertNotNull(Phone.passSplash());
    }

    @Test
    public void b_startWhenActivatedGoesToTheSplash() {
        Phone.start();
        // The pending code is saved to storage before the restart, so the restarted MIDlet reads
        // it back and reports itself activated.
        MenuCanvas.pendingCode = -5;
        RecordStorage.saveSettings();
        Phone.restart();
        assertNotNull(Phone.passSplash());
        assertTrue(MenuCanvas.activated);
    }

    @Test
    public void c_resourceImageLoadsALogoAndGivesNullForAMissingName() {
        Phone.start();
        assertNotNull(ResourceImage.loadImage("/res/T&FLogo.p"));
        assertNull(ResourceImage.loadImage("/res/NoSuchLogo.p"));
    }
}
