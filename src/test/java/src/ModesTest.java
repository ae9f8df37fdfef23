package src;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Double trouble (J13) and two players (J14): locked until activated. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {

    static int score(SnakeCanvas game, String name) {
        return Phone.get(game, name);
    }

    static void start(SnakeCanvas game) {
        Phone.key(game.pauseKeyCode);
        assertEquals(0, SnakeCanvas.gameState);
    }

    @Test
    public void j13DoubleTroubleMirrorsTheSnakeAndStoresItsOwnBest() {
        MenuCanvas2 menu = Phone.mainMenu();
        Thread thread = Phone.get(menu, "thread");
        Phone.choose(menu, 1, 1, 2); // Nová hra, Jeden hráč, Double trouble
        Phone.screen(MenuCanvas.class);
        Phone.until("the main menu's thread to end", () -> !thread.isAlive());
        MenuCanvas.activated = true;
        Phone.choose(Phone.mainMenu(), 1, 1, 2, 1); // ..., Zelený had
        SnakeCanvas game = Phone.screen(SnakeCanvas.class);
        int w = game.getWidth(), h = game.getHeight();
        start(game);
        Phone.until("the snakes moving", () -> ((float[]) Phone.get(game, "bodyX"))[0] > 10);
        Phone.paused(game, () -> {
            float[] x = Phone.get(game, "bodyX"), y = Phone.get(game, "bodyY");
            float[] x2 = Phone.get(game, "bodyX2"), y2 = Phone.get(game, "bodyY2");
            assertEquals(w - x[0], x2[0], 0.001);
            assertEquals(h - y[0], y2[0], 0.001);
            Phone.placeHead(game, false, w / 4, h / 3);
            float[] food = Phone.nextHead(game, false);
            Phone.food(game, w - food[0], h - food[1]);
        });
        Phone.until("the red snake eating", () -> score(game, "score") == 10);
        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 3);
            float[] green = Phone.nextHead(game, false);
            Phone.layBody(game, false, new float[] {w - green[0], h - green[1]});
        });
        Phone.until("the red snake crashing", () -> SnakeCanvas.gameState == 8);
        assertEquals("Vaše skóre: 10", SnakeCanvas.statusText);
        RecordStorage.loadScore(false);
        RecordStorage.loadScore(true);
        assertEquals(0, RecordStorage.score1);
        assertEquals(10, RecordStorage.score2);
        Phone.key(54); // Ne
        Phone.key(53);
        Phone.key(35);
    }

    static SnakeCanvas twoPlayers() {
        MenuCanvas.activated = true;
        Phone.choose(Phone.mainMenu(), 1, 2); // Nová hra, Dva hráči
        SnakeCanvas game = Phone.screen(SnakeCanvas.class);
        start(game);
        return game;
    }

    @Test
    public void j14TwoPlayersKillCrashAndMeetOverRounds() {
        MenuCanvas.activated = false;
        Phone.choose(Phone.mainMenu(), 1, 2); // Nová hra, Dva hráči
        Phone.screen(MenuCanvas.class);
        SnakeCanvas game = twoPlayers();
        int w = game.getWidth(), h = game.getHeight();
        int red = Phone.get(game, "heading2");
        Phone.hold(game.redLeftKeyCode);
        Phone.until("the red snake turning", () -> (int) Phone.get(game, "heading2") != red);
        Phone.release(game.redLeftKeyCode);

        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 4);
            Phone.placeHead(game, true, w / 2, h * 3 / 4);
            Phone.layBody(game, false, Phone.nextHead(game, true));
        });
        Phone.until("green killing red", () -> SnakeCanvas.gameState == 2);
        assertEquals("Zelený zabil červeného", SnakeCanvas.statusText);
        assertEquals(50, score(game, "score"));

        start(game);
        assertEquals(50, score(game, "score"));
        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 4);
            Phone.layBody(game, false, Phone.nextHead(game, false));
        });
        Phone.until("green crashing into itself", () -> SnakeCanvas.gameState == 4);
        assertEquals(0, score(game, "score"));

        start(game);
        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 2);
            float[] meet = Phone.nextHead(game, false);
            Phone.placeHead(game, true, meet[0] - 2.0F * (float) Phone.get(game, "speed"), meet[1]);
        });
        Phone.until("the heads meeting", () -> SnakeCanvas.gameState == 6);
        assertEquals("Vzájemné zabití", SnakeCanvas.statusText);
        Phone.key(35);
    }

    @Test
    public void j14bRoundEndingsScoredForRed() {
        SnakeCanvas game = twoPlayers();
        int w = game.getWidth(), h = game.getHeight();
        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 4);
            Phone.placeHead(game, true, w / 2, h * 3 / 4);
            Phone.layBody(game, true, Phone.nextHead(game, false));
        });
        Phone.until("red killing green", () -> SnakeCanvas.gameState == 3);
        assertEquals("Červený zabil zeleného", SnakeCanvas.statusText);
        assertEquals(50, score(game, "score2"));

        start(game);
        Phone.paused(game, () -> {
            Phone.placeHead(game, true, w / 2, h * 3 / 4);
            Phone.layBody(game, true, Phone.nextHead(game, true));
        });
        Phone.until("red crashing into itself", () -> SnakeCanvas.gameState == 5);
        assertEquals(0, score(game, "score2"));

        start(game);
        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 4);
            Phone.placeHead(game, true, w / 2, h * 3 / 4);
            Phone.layBody(game, false, Phone.nextHead(game, true));
            Phone.layBody(game, true, Phone.nextHead(game, false));
        });
        Phone.until("both killing each other", () -> SnakeCanvas.gameState == 6);
        assertEquals(0, score(game, "score"));

        start(game);
        Phone.paused(game, () -> {
            Phone.placeHead(game, false, w / 4, h / 4);
            Phone.placeHead(game, true, w / 2, h * 3 / 4);
            Phone.layBody(game, false, Phone.nextHead(game, false));
            Phone.layBody(game, true, Phone.nextHead(game, true));
        });
        Phone.until("both crashing into themselves", () -> SnakeCanvas.gameState == 7);
        assertEquals("Dvojitá sebevražda", SnakeCanvas.statusText);
        Phone.key(35);
    }
}
