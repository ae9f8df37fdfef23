package src;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J6 from the activation menu: Ukončit ends the MIDlet. */
public class QuitTest {

    @Test
    public void ukoncitEndsTheMidlet() {
        MenuCanvas menu = (MenuCanvas) Phone.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Snake360);
        menu.keyPressed(Phone.SELECT);
        menu.keyPressed(Phone.UP);
        menu.keyPressed(Phone.SELECT);
        Phone.until("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Snake360));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Snake360);
    }
}
