package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J6: quitting ends the MIDlet (notifyDestroyed); each test starts it again if it ended. */
public class QuitTest {

    /**
     * Passes once the current MIDlet is anything but a Snake360, including null, because
     * instanceof is false for null.
     */
    static void ended() {
        Phone.until("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Snake360));
    }

    @Test
    public void ukoncitInTheActivationMenuEndsTheMidlet() {
        MenuCanvas menu = (MenuCanvas) Phone.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Snake360);
        Phone.key(Phone.SELECT);
        Phone.key(Phone.UP);
        Phone.key(Phone.SELECT);
        ended();
    }

    @Test
    public void ukoncitHruAsksThenEndsTheMidlet() {
        MenuCanvas2 menu = Phone.mainMenu();
        Phone.choose(menu, 6, 2); // Ukončit hru, Ne
        // Ne must leave the main menu open, so the next choice starts from it.
        assertEquals("Hlavní menu", Phone.title(menu));
        Phone.choose(menu, 6, 1); // Ukončit hru, Ano
        ended();
    }
}
