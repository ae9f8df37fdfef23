package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The activation menu, as a player meets it on the first start (J1, J2, J5). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {

    static final int KEY_NUM1 = 49, KEY_NUM2 = 50;
    static final int LEFT = -3, RIGHT = -4, ARROW_UP = -1, ARROW_DOWN = -2, ARROW_FIRE = -5;

    static Object items(String name) {
        return Phone.get(MenuCanvas.class, name);
    }

    @Test
    public void j1FirstStartShowsTheInfoTextAndStoresACode() {
        assertTrue(Phone.start() instanceof MenuCanvas);
        assertSame(items("infoItems"), MenuCanvas.currentItems);
        String[] lines = Phone.get(MenuCanvas.class, "wrappedLines");
        assertTrue(lines[0].startsWith("Ve hře"));
        int code = MenuCanvas.secretCode;
        assertTrue(("" + code).matches("[0-7]+"));
        MenuCanvas.pendingCode = -1;
        RecordStorage.loadSettings();
        assertEquals(code, MenuCanvas.pendingCode);
        assertEquals(code ^ 0x721A0, MenuCanvas.smsKey);
    }

    @Test
    public void j2DaleLeadsToTheOptionsAndTheSelectionWraps() {
        MenuCanvas menu = Phone.screen(MenuCanvas.class);
        Phone.key(Phone.SELECT);
        String[] options = MenuCanvas.currentItems;
        assertEquals("Neaktivováno, Spustit, Koupit, Aktivovat, Ukončit", String.join(", ", options));
        assertEquals(null, Phone.get(MenuCanvas.class, "wrappedLines"));
        Phone.key(Phone.UP);
        assertEquals(4, (int) Phone.get(menu, "selectedIndex"));
        Phone.key(ARROW_DOWN);
        assertEquals(1, (int) Phone.get(menu, "selectedIndex"));
    }

    static void openActivation() {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertSame(items("activationItems"), MenuCanvas.currentItems);
    }

    @Test
    public void j5WrongEmptyAndRightCodes() {
        MenuCanvas menu = Phone.screen(MenuCanvas.class);
        openActivation();
        Phone.key(KEY_NUM1, KEY_NUM2, LEFT, RIGHT, ARROW_UP, ARROW_DOWN, ARROW_DOWN);
        assertEquals("19", Phone.get(menu, "activationCode"));
        Phone.key(ARROW_FIRE);
        assertSame(items("wrongCodeItems"), MenuCanvas.currentItems);
        Phone.key(Phone.SELECT);
        assertEquals("Neaktivováno", MenuCanvas.currentItems[0]);

        openActivation();
        Phone.key(ARROW_FIRE);
        assertSame(items("wrongCodeItems"), MenuCanvas.currentItems);
        assertTrue(!MenuCanvas.activated);
        Phone.key(Phone.SELECT);

        openActivation();
        for (char digit : ("" + MenuCanvas.secretCode).toCharArray()) {
            Phone.key(digit);
        }
        Phone.key(ARROW_FIRE);
        assertSame(items("activatedItems"), MenuCanvas.currentItems);
        assertTrue(MenuCanvas.activated);
        MenuCanvas.pendingCode = -1;
        RecordStorage.loadSettings();
        assertEquals(-5, MenuCanvas.pendingCode);
        Phone.key(Phone.SELECT);
        assertNotNull(Phone.screen(SplashCanvas.class));
        Thread thread = Phone.get(menu, "thread");
        Phone.until("the activation menu's thread to end", () -> !thread.isAlive());
    }
}
