package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's pages and settings: J8, J9, J10, J11. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static MenuCanvas2 menu;

    @BeforeClass
    public static void storedBestScoresThenTheMainMenu() {
        Phone.start();
        RecordStorage.saveScore(120, false);
        RecordStorage.saveScore(340, true);
        menu = Phone.mainMenu();
    }

    static String page() {
        return String.join("|", (String[]) Phone.get(menu, "wrappedLines"));
    }

    static void closeDialog() {
        Phone.key(54); // Ne
        Phone.key(Phone.FIRE);
        assertEquals(0, ScoreDialog.state);
    }

    @Test
    public void j08TextPagesScrollAndTheAboutPageHidesTheCredits() {
        Phone.choose(menu, 3);
        assertEquals("Jak hrát", Phone.title(menu));
        assertTrue(page().startsWith("Tato hra "));
        Phone.key(Phone.DOWN);
        assertEquals(1, (int) Phone.get(menu, "scrollOffset"));
        Phone.key(Phone.UP);
        assertEquals(0, (int) Phone.get(menu, "scrollOffset"));
        Phone.key(Phone.FIRE);
        Phone.choose(menu, 4);
        assertEquals("O hře Snake 360°", Phone.title(menu));
        Phone.key(55, 49, 55, 54, 53); // 7, 1 breaks the code and starts it over
        assertEquals("Hidden about", Phone.title(menu));
        assertTrue(page().contains("Special thanks to:"));
        Phone.key(Phone.SELECT);
        assertEquals("O hře Snake 360°", Phone.title(menu));
        Phone.key(Phone.SELECT);
        assertEquals("Hlavní menu", Phone.title(menu));
    }

    @Test
    public void j09BestScoresPageShowsTheStoredScoresAndOffersToSendThem() {
        Phone.choose(menu, 5);
        assertTrue(page(), page().matches("Klasická hra: 120\\|.*Double trouble: 340.*"));
        Phone.key(Phone.FIRE);
        assertEquals(5, ScoreDialog.state);
        closeDialog();
        assertEquals("Hlavní menu", Phone.title(menu));
    }

    @Test
    public void j10GraphicsAndMenuStyleAreSavedAndUsed() {
        Phone.choose(menu, 2, 2, 1, 3); // Nastavení, Nastavit grafiku, Grafika hry, Jednoduchá
        Phone.choose(menu, 2, 1); // Styl menu, Animované menu
        MenuCanvas2.graphicsLevel = MenuCanvas2.menuStyle = 0;
        RecordStorage.loadSettings();
        assertEquals(1, MenuCanvas2.graphicsLevel);
        assertEquals(2, MenuCanvas2.menuStyle);
        Phone.until("the selected item to wave", () -> ((float[][]) Phone.get(menu, "letterY"))[1][3] != 0);
        Phone.choose(menu, 3, 4); // Zpět, Zpět
        Phone.choose(menu, 1, 1, 1, 1);
        SnakeCanvas game = Phone.screen(SnakeCanvas.class);
        assertEquals(1, game.renderStyle);
        Phone.tap(game.getWidth() / 2, game.getHeight() - 2); // Ukončit
        menu = Phone.screen(MenuCanvas2.class);
    }

    @Test
    public void j11ClearingTheBestScoresAsksFirst() {
        int w = menu.getWidth(), h = menu.getHeight();
        Phone.tap(w / 2, h / 6); // the top third moves up: Ukončit hru
        Phone.tap(w / 2, h - 5); // the bottom third moves down: back to Nová hra
        Phone.tap(w / 2, h - 5); // Nastavení
        Phone.tap(w / 2, h / 2); // the middle selects
        assertEquals("Nastavení", Phone.title(menu));
        Phone.choose(menu, 3, 2); // Smazat nejlepší skóre, Ne
        RecordStorage.loadScore(false);
        assertEquals(120, RecordStorage.score1);
        Phone.choose(menu, 3, 1); // Smazat nejlepší skóre, Ano
        RecordStorage.score1 = RecordStorage.score2 = -1;
        RecordStorage.loadScore(false);
        RecordStorage.loadScore(true);
        assertEquals(0, RecordStorage.score1);
        assertEquals(0, RecordStorage.score2);
        Phone.choose(menu, 4, 5); // Zpět, Největší skóre
        assertTrue(page(), page().matches("Klasická hra: 0\\|.*Double trouble: 0.*"));
        Phone.key(Phone.FIRE);
        closeDialog();
    }
}
