package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Key setup (J7), the classic game (J12), stored state (J16) and the phone's pause (J17). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static final int POUND = 35;

    static SnakeCanvas classicGame(MenuCanvas2 menu) {
        Phone.choose(menu, 1, 1, 1, 1); // Nová hra, Jeden hráč, Klasická hra, Zelený had
        SnakeCanvas game = Phone.screen(SnakeCanvas.class);
        assertEquals(-1, SnakeCanvas.gameState);
        Phone.key(game.pauseKeyCode);
        assertEquals(0, SnakeCanvas.gameState);
        return game;
    }

    static int heading(SnakeCanvas game) {
        return Phone.get(game, "heading");
    }

    @Test
    public void j07KeySetupStoresTheKeysAndTheGameSteersWithThem() {
        MenuCanvas2 menu = Phone.mainMenu(52, 54, 55, 57, 48);
        Phone.choose(menu, 2, 1); // Nastavení, Nastavit ovládání
        assertEquals(1, (int) Phone.get(menu, "screenMode"));
        Phone.tap(menu.getWidth() / 2, menu.getHeight() - 3); // Přeskočit
        assertEquals(2, (int) Phone.get(menu, "screenMode"));
        Phone.key(54, 55, 57, 48);
        assertEquals(0, (int) Phone.get(menu, "screenMode"));
        Phone.choose(menu, 4); // Zpět
        MenuCanvas2.key1Code = MenuCanvas2.key2Code = MenuCanvas2.key3Code = MenuCanvas2.key4Code = 0;
        RecordStorage.loadSettings();
        assertEquals("52 54 55 57", MenuCanvas2.key1Code + " " + MenuCanvas2.key2Code + " "
                + MenuCanvas2.key3Code + " " + MenuCanvas2.key4Code);

        SnakeCanvas game = classicGame(menu);
        assertEquals(48, game.pauseKeyCode);
        Phone.paused(game, () -> Phone.placeHead(game, false, 60, 60));
        Phone.hold(54);
        Phone.until("a turn to the left", () -> heading(game) < 80);
        Phone.release(54);
        Phone.hold(52);
        Phone.until("a turn to the right", () -> heading(game) > 100);
        Phone.release(52);
        Phone.key(48);
        Phone.key(POUND);
        Phone.screen(MenuCanvas2.class);
    }

    @Test
    public void j12ClassicGame() {
        SnakeCanvas game = classicGame(Phone.mainMenu());
        int w = game.getWidth(), h = game.getHeight();
        // a tap steers the head toward it
        Phone.paused(game, () -> Phone.placeHead(game, false, w / 3, h / 2));
        Phone.tap(w / 3, h);
        Phone.until("a turn toward the tap", () -> heading(game) < 80);
        Phone.hold(game.leftKeyCode); // a turn key ends the touch steering
        Phone.until("the touch steering to end", () -> !(boolean) Phone.get(game, "pointerHeld"));
        Phone.release(game.leftKeyCode);

        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 3, h / 2);
            float[] food = Phone.nextHead(game, false);
            Phone.food(game, food[0], food[1]);
        });
        Phone.until("the food eaten", () -> (int) Phone.get(game, "score") == 10);
        assertEquals(25, ((float[]) Phone.get(game, "bodyX")).length);

        Phone.paused(game, () -> Phone.placeHead(game, false, w - 1, h / 2));
        Phone.until("the wrap to the left edge", () -> ((float[]) Phone.get(game, "bodyX"))[0] < w / 2);
        assertEquals(85, heading(game)); // each wrap in the classic game nudges the heading by 5°

        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 3, h / 2);
            Phone.layBody(game, false, Phone.nextHead(game, false));
        });
        Phone.until("the crash", () -> SnakeCanvas.gameState == 8);
        assertEquals("Vaše skóre: 10", SnakeCanvas.statusText);
        assertEquals("Nový rekord!", SnakeCanvas.statusDetail);
        assertEquals(1, ScoreDialog.state);
        RecordStorage.score1 = 0;
        RecordStorage.loadScore(false);
        assertEquals(10, RecordStorage.score1);
        Phone.key(54); // Ne
        Phone.key(53);
        assertEquals(0, ScoreDialog.state);

        Phone.key(game.pauseKeyCode); // the next game
        assertEquals(0, SnakeCanvas.gameState);
        assertEquals(0, (int) Phone.get(game, "score"));
        Phone.key(game.pauseKeyCode);
        assertEquals("Pauza", SnakeCanvas.statusText);
        Phone.key(game.pauseKeyCode);
        assertEquals(0, SnakeCanvas.gameState);
        Phone.key(game.pauseKeyCode);
        Phone.key(POUND);
        Phone.screen(MenuCanvas2.class);
    }

    @Test
    public void j16SettingsKeysCodeAndBestScoreSurviveARestart() {
        Phone.mainMenu();
        int code = MenuCanvas.secretCode;
        MenuCanvas2.key1Code = MenuCanvas2.key2Code = MenuCanvas2.key3Code = MenuCanvas2.key4Code = 0;
        MenuCanvas2.key5Code = 0;
        MenuCanvas2.firstRun = true;
        MenuCanvas.secretCode = 0;
        RecordStorage.score1 = 0;
        Phone.restart();
        assertEquals(code, MenuCanvas.secretCode);
        assertFalse(MenuCanvas2.firstRun);
        assertEquals(55, MenuCanvas2.key3Code);
        assertEquals(48, MenuCanvas2.key5Code);
        MenuCanvas2 menu = Phone.mainMenu();
        assertEquals(0, (int) Phone.get(menu, "screenMode"));
        assertEquals(10, RecordStorage.score1);
    }

    @Test
    public void j17PhonePausePausesTheGame() {
        SnakeCanvas game = classicGame(Phone.mainMenu());
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(1, SnakeCanvas.gameState);
        assertEquals("Pauza", SnakeCanvas.statusText);
        Phone.tap(game.getWidth() / 2, game.getHeight() - 2); // Ukončit
        assertTrue(Phone.screen(MenuCanvas2.class) != null);
    }
}
