/*
 * Runs the game's menu screen. A background thread repaints about every 40 ms and, in the animated
 * style, moves a sine wave through the letters of the selected item. Key and pointer callbacks
 * move through a tree of String arrays, where element 0 is the title and the rest are choices. A
 * text page is an array whose item 1 starts with '%'; that text is wrapped into wrappedLines and
 * scrolled instead of selected. Non-zero screenMode replaces the menu with a five-step
 * key-assignment screen, and a ScoreDialog overlay takes all input while its state is non-zero.
 * startMenu must run first: it loads scores and settings, builds the letter arrays and starts the
 * thread. Starting a game or the activation screen clears running so the thread ends.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas2 extends Canvas
implements Runnable
{
    /**
     * Render thread. It is created in startMenu and set to null when a game starts, so each menu
     * opening starts a fresh one.
     */
    private Thread thread = null;
    /**
     * Read by the render thread and written from the UI callbacks, hence volatile. Clearing it
     * ends run() and also breaks the wait for a frame that will never be painted.
     */
    private volatile boolean running = false;
    /**
     * Handshake with paint(): run() sets it before repaint() and paint clears it as its last step.
     */
    private volatile boolean frameReady = true;
    /**
     * Game drawing quality: 3, 2 or 1 from the first three options of graphicsQualityMenu. It is
     * copied into SnakeCanvas.renderStyle when a game starts.
     */
    static short graphicsLevel = 2;
    /**
     * 1 draws static text; 2, set by the first option of menuStyleMenu, turns on the letter-wave
     * animation.
     */
    static short menuStyle = 1;
    private int screenHeight;
    private int halfWidth;
    private int itemCount;
    private int selectedIndex;
    /**
     * Static, so it survives new MenuCanvas2 instances. Only the first startMenu call in the
     * process opens the key-assignment screens.
     */
    static boolean firstRun = true;
    /**
     * The array currently shown. activateSelection and keyPressed compare it by reference against
     * the menu fields to decide which menu is active.
     */
    private String[] currentItems;
    private String[] mainMenu = new String[]{"Hlavn\u00ed menu", "Nov\u00e1 hra", "Nastaven\u00ed", "Jak hr\u00e1t", "O h\u0159e Snake 360\u00b0", "Nejv\u011bt\u0161\u00ed sk\u00f3re", "Ukon\u010dit hru"};  // first element is the title
    private String[] newGameMenu = new String[]{"Nov\u00e1 hra", "Jeden hr\u00e1\u010d", "Dva hr\u00e1\u010di", "Zp\u011bt"};
    private String[] settingsMenu = new String[]{"Nastaven\u00ed", "Nastavit ovl\u00e1d\u00e1n\u00ed", "Nastavit grafiku", "Smazat nejlep\u0161\u00ed sk\u00f3re", "Zp\u011bt"};
    private String[] howToPlayText = new String[]{"Jak hr\u00e1t", "%Tato hra zahrnuje t\u0159i m\u00f3dy hran\u00ed, dva pro jednoho hr\u00e1\u010de a jeden pro dva hr\u00e1\u010de (na jednom telefonu). Sebr\u00e1n\u00edm bodu ve h\u0159e z\u00edsk\u00e1te 10 bod\u016f a v m\u00f3du pro dva hr\u00e1\u010de z\u00edsk\u00e1v\u00e1te 50 bod\u016f za zabit\u00ed soupe\u0159e t\u00edm, \u017ee mu zk\u0159\u00ed\u017e\u00edte cestu. V menu si m\u016f\u017eete nastavit ovl\u00e1d\u00e1n\u00ed jednotliv\u00fdch had\u016f a tak\u00e9 kvalitu grafiky jak ve h\u0159e, tak i v menu (pro plynulej\u0161\u00ed chod hry).", "Zp\u011bt"};  // % = wrapped text page, # = line break
    private String[] aboutMenu = new String[]{"O h\u0159e Snake 360\u00b0", "%Vytvo\u0159il:# Martin Vesely## Hra od Sample Studio# www.sample-studio.example", "Zp\u011bt"};  // % = wrapped text page, # = line break
    /**
     * Built when the object is created, from whatever scores RecordStorage held then. startMenu
     * and the clear-scores option rebuild it after reloading, so the page shows current values.
     */
    private String[] highScoresMenu = new String[]{"Nejv\u011bt\u0161\u00ed sk\u00f3re", "%Klasick\u00e1 hra: " + RecordStorage.score1 + "#### Double trouble: " + RecordStorage.score2, "D\u00e1le"};
    private String[] quitMenu = new String[]{"Ukon\u010dit hru", "Ano", "Ne"};
    private String[] onePlayerMenu = new String[]{"Jeden hr\u00e1\u010d", "Klasick\u00e1 hra", "Double trouble", "Zp\u011bt"};
    private String[] graphicsSettingsMenu = new String[]{"Nastavit grafiku", "Grafika hry", "Styl menu", "Zp\u011bt"};
    private String[] clearScoresMenu = new String[]{"Smazat nejlep\u0161\u00ed sk\u00f3re", "Ano", "Ne"};
    private String[] classicModeMenu = new String[]{"Klasick\u00e1 hra", "Zelen\u00fd had", "\u010cerven\u00fd had", "Zp\u011bt"};
    private String[] doubleTroubleMenu = new String[]{"Double trouble", "Zelen\u00fd had", "\u010cerven\u00fd had", "Zp\u011bt"};
    private String[] graphicsQualityMenu = new String[]{"Grafika hry", "Nejlep\u0161\u00ed", "St\u0159edn\u00ed", "Jednoduch\u00e1", "Zp\u011bt"};
    private String[] menuStyleMenu = new String[]{"Styl menu", "Animovan\u00e9 menu", "Statick\u00e9 menu", "Zp\u011bt"};
    /**
     * Has only two elements, so the length-3 '%' check in activateSelection does not match it.
     * keyPressed wraps its text directly when the code is entered.
     */
    private String[] hiddenAboutMenu = new String[]{"Hidden about", "%All programming (and everythink else) by:# Martin Vesely##### Special thanks to:## Karel Dvorsky# Milan Pokorny# Tomas Horak# Pavel Kral# Eva Mala# (for their good suggestions, for borrowing me their phones to test this game on them and for so many other things)## My family# (for testing, borrowing me their phones or bringing me food into my bed when I was programming)## All of you, who played this game, enjoyed it and had fun with it :-)##### If you see this text, please email me at author@mail.example. I'm really looking forward to it, thanks, M.Vesely##### Project released (as freeware advertising game for games-portal.example) in September 2009"};
    /**
     * Digits typed so far on the about page. It is reset on any mismatch with secretCode and after
     * a full match.
     */
    private String secretInput = "";
    private String secretCode = "765";
    /**
     * Non-null exactly while a text page is shown. It switches paint, key and pointer handling
     * from item selection to scrolling.
     */
    private String[] wrappedLines = null;
    /**
     * Index of the first wrapped line drawn. Scrolling keeps it between 0 and wrappedLines.length
     * - 2.
     */
    private int scrollOffset = 0;
    /**
     * Per item and per character: x position, current vertical wave offset and phase angle in
     * degrees. They are sized by initLetters to match currentItems.
     */
    private float[][] letterX;
    private float[][] letterY;
    private float[][] letterAngle;
    /**
     * Degrees added per frame. 180 is a whole multiple of 18, so the phase hits exactly 180 and 0
     * when it stops; that lets the equality test in run() end the wave.
     */
    private float angleStep = 18.0f;
    /**
     * Peak vertical offset in pixels, since sin() is scaled by it.
     */
    private float waveAmplitude = 10.0f;
    /**
     * Used for titles, for measuring letterX and for drawChar in the animated style. paint sets it
     * before drawing the items, so measured and drawn widths match.
     */
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Default control keys, replaced by the key-assignment screens. They are copied into each new
     * SnakeCanvas in startGameMode.
     */
    static int key1Code = KEY_NUM1;
    static int key2Code = KEY_NUM3;
    static int key3Code = KEY_NUM4;
    static int key4Code = KEY_NUM6;
    static int key5Code = KEY_NUM5;
    private int screenMode = 0; // 0 = menu, 1-5 = assigning keys (green left, green right, red left, red right, pause)
    /**
     * Cached at construction. It decides whether paint draws the touch zones and the skip button.
     */
    private boolean hasPointer;

    public MenuCanvas2() {
        hasPointer = hasPointerEvents();
        setFullScreenMode(true);
    }

    /**
     * Must be called before the canvas is shown. running is set before thread.start() because
     * run() exits at once if it sees false.
     */
    public final void startMenu() {
        RecordStorage.loadScore(true);
        RecordStorage.loadScore(false);
        // Rebuilt here because the field initializer captured the scores before loadScore ran.
        highScoresMenu = new String[]{"Nejv\u011bt\u0161\u00ed sk\u00f3re", "%Klasick\u00e1 hra: " + RecordStorage.score1 + "#### Double trouble: " + RecordStorage.score2, "D\u00e1le"};
        currentItems = mainMenu;
        itemCount = currentItems.length;
        selectedIndex = 1;
        RecordStorage.loadSettings();
        if (firstRun) {
            screenMode = 1;
        }
        firstRun = false;
        // Needs currentItems set above, because the letter arrays are sized from it.
        initLetters();
        thread = new Thread(this);
        running = true;
        thread.start();
    }

    /**
     * Each pass does four things: request a frame, wait until paint has drawn it, advance the
     * wave, then sleep out the rest of 40 ms. That gives at most about 25 frames per second.
     */
    public final void run() {
        while (running) {
            long frameStartTime = System.currentTimeMillis();
            frameReady = true;
            repaint();
            // The render thread sets frameReady before repaint and paint clears it at its end, so
            // this loop waits until the frame has actually been drawn before the letters are
            // animated again. A menu that another screen replaced is not painted any more, so the
            // wait also ends when running is cleared.
            while (frameReady && running) {
                try {
                    Thread.sleep(1);
                }
                catch (Exception exception) {
                }
            }
            // The wave only advances in the animated style. Static menus still get repainted each
            // cycle.
            if (menuStyle != 1) {
                try {
                    int items = currentItems.length;
                    for (int i = 1; i < items; ++i) {
                        // Shifting each letter's offset and angle from the letter before it makes
                        // the wave travel one character per frame from the first letter to the end
                        // of the string.
                        for (int j = currentItems[i].length() - 1; j > 0; --j) {
                            letterY[i][j] = letterY[i][j - 1];
                            letterAngle[i][j] = letterAngle[i][j - 1];
                        }
                        // The selected item's first letter keeps cycling: 18, 36 … 180, then -162
                        // … 0 … and on. The letter's offset is 10·sin of the angle before each
                        // step.
                        if (i == selectedIndex) {
                            letterY[i][0] = (float)(waveAmplitude * Math.sin(Math.toRadians(letterAngle[i][0])));
                            letterAngle[i][0] = letterAngle[i][0] < 180.0f ? letterAngle[i][0] + angleStep : -180.0f + angleStep;
                            continue;
                        }
                        // An unselected item's head keeps moving only until its angle lands
                        // exactly on 180 or 0. So a wave that was started finishes its half cycle,
                        // and the tail then flattens as the shift carries the resting value along.
                        if (letterAngle[i][0] == 180.0f || letterAngle[i][0] == 0.0f) continue;
                        letterY[i][0] = (float)(waveAmplitude * Math.sin(Math.toRadians(letterAngle[i][0])));
                        letterAngle[i][0] = letterAngle[i][0] < 180.0f ? letterAngle[i][0] + angleStep : -180.0f + angleStep;
                    }
                }
                catch (Exception exception) {
                }
            }
            // Example: a pass that took 15 ms sleeps 25 ms. A pass of 40 ms or more only yields 1
            // ms.
            long elapsedTime = System.currentTimeMillis() - frameStartTime;
            if (elapsedTime < 40) {
                try {
                    Thread.sleep(40 - elapsedTime);
                }
                catch (Exception exception) {}
                continue;
            }
            try {
                Thread.sleep(1);
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Also recomputes screenHeight and halfWidth each frame. pointerPressed relies on them for its
     * hit zones, and startGameMode and the high-score branch of activateSelection use them as the
     * screen size.
     */
    protected final void paint(Graphics graphics) {
        screenHeight = getHeight();
        halfWidth = getWidth() >> 1;
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (screenMode == 0) {
            // Grey up triangle, middle circle and down triangle mark the three horizontal thirds
            // that pointerPressed maps to up, select and down.
            if (hasPointer) {
                graphics.setColor(0x222222);
                graphics.fillTriangle(halfWidth, 5, halfWidth >> 1, screenHeight / 3 - 5, halfWidth + (halfWidth >> 1), screenHeight / 3 - 5);
                graphics.fillArc((halfWidth >> 1) + 10, screenHeight / 3 + 5, halfWidth - 20, screenHeight / 3 - 10, 0, 360);
                graphics.fillTriangle(halfWidth, screenHeight - 5, halfWidth >> 1, (screenHeight << 1) / 3 + 5, halfWidth + (halfWidth >> 1), (screenHeight << 1) / 3 + 5);
            }
            graphics.setFont(boldFont);
            // 0x880000 dark-red shadow drawn half a font height lower, under the bright red title
            // at screenHeight/8.
            graphics.setColor(8912896);
            graphics.drawString(currentItems[0], halfWidth, (screenHeight >> 3) + (boldFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xff0000);
            graphics.drawString(currentItems[0], halfWidth, screenHeight >> 3, Graphics.TOP | Graphics.HCENTER);
            // Text pages draw every line twice: a grey copy a quarter font height lower, then
            // white. Lines whose top would fall below screenHeight - screenHeight/8 - fontHeight
            // are skipped, which keeps them clear of the bottom area.
            if (wrappedLines != null) {
                graphics.setColor(0x444444);
                graphics.setFont(plainFont);
                int lineIndex = 0;
                int fontHeight = plainFont.getHeight();
                int lines = wrappedLines.length;
                for (int i = scrollOffset; i < lines; ++i) {
                    // Example with height 320 and font height 16: the first line is at y 80, and
                    // lines are drawn while their top is under 264, so at most 12 lines show.
                    if (wrappedLines[i] != null && (screenHeight >> 2) + lineIndex * fontHeight < screenHeight - (screenHeight >> 3) - fontHeight) {
                        graphics.drawString(wrappedLines[i], halfWidth, (screenHeight >> 2) + lineIndex * fontHeight + (fontHeight >> 2), Graphics.TOP | Graphics.HCENTER);
                    }
                    ++lineIndex;
                }
                graphics.setColor(0xffffff);
                lineIndex = 0;
                for (int i = scrollOffset; i < lines; ++i) {
                    if (wrappedLines[i] != null && (screenHeight >> 2) + lineIndex * fontHeight < screenHeight - (screenHeight >> 3) - fontHeight) {
                        graphics.drawString(wrappedLines[i], halfWidth, (screenHeight >> 2) + lineIndex * fontHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                    ++lineIndex;
                }
            } else {
                int items = currentItems.length;
                // Items are spaced evenly: item i sits at screenHeight/(itemCount+1)·(i+1). For
                // the 7-element main menu on a 320-pixel screen that is a 40-pixel step, so item 1
                // is at 80 and item 6 at 280.
                if (menuStyle == 1) {
                    int fontHeight = plainFont.getHeight();
                    for (int i = 1; i < items; ++i) {
                        if (i == selectedIndex) {
                            graphics.setColor(6710886);
                            // For the selected item the grey and white layers swap vertical
                            // offsets compared with the other items, and it is framed with ">>
                            // <<".
                            graphics.drawString(">> " + currentItems[i] + " <<", halfWidth, screenHeight / (itemCount + 1) * (i + 1), Graphics.TOP | Graphics.HCENTER);
                            graphics.setColor(0xffffff);
                            graphics.drawString(">> " + currentItems[i] + " <<", halfWidth, screenHeight / (itemCount + 1) * (i + 1) + (fontHeight >> 2), Graphics.TOP | Graphics.HCENTER);
                            continue;
                        }
                        graphics.setColor(6710886);
                        graphics.drawString(currentItems[i], halfWidth, screenHeight / (itemCount + 1) * (i + 1) + (fontHeight >> 2), Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(0xffffff);
                        graphics.drawString(currentItems[i], halfWidth, screenHeight / (itemCount + 1) * (i + 1), Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // Animated style draws each character twice, mirrored around the item's
                    // baseline by ±letterY. The grey levels come from the letter's phase.
                    for (int i = 1; i < items; ++i) {
                        String menuString = currentItems[i];
                        int stringLength = menuString.length();
                        for (int j = 0; j < stringLength; ++j) {
                            // |angle| is 0 to 180, so both grey levels stay within 75 to 255. The
                            // branch orders the two draws so the brighter copy always ends up on
                            // top. Example: angle 36 draws 111 grey above, then 219 below it.
                            int color = (int)Math.abs(letterAngle[i][j]);
                            if (color > 90) {
                                graphics.setColor(255 - color, 255 - color, 255 - color);
                                graphics.drawChar(menuString.charAt(j), (int)letterX[i][j], screenHeight / (itemCount + 1) * (i + 1) + (int)letterY[i][j], Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(color + 75, color + 75, color + 75);
                                graphics.drawChar(menuString.charAt(j), (int)letterX[i][j], screenHeight / (itemCount + 1) * (i + 1) - (int)letterY[i][j], Graphics.TOP | Graphics.LEFT);
                                continue;
                            }
                            graphics.setColor(color + 75, color + 75, color + 75);
                            graphics.drawChar(menuString.charAt(j), (int)letterX[i][j], screenHeight / (itemCount + 1) * (i + 1) - (int)letterY[i][j], Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(255 - color, 255 - color, 255 - color);
                            graphics.drawChar(menuString.charAt(j), (int)letterX[i][j], screenHeight / (itemCount + 1) * (i + 1) + (int)letterY[i][j], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        } else {
            // Key-assignment screen: a fixed heading, then the prompt for step screenMode in that
            // snake's colour. Green is 0x00FF00 over 0x008800, red is 0xFF0000 over 0x880000, and
            // pause uses blue.
            graphics.setFont(boldFont);
            graphics.setColor(8947848);
            graphics.drawString("Nastav ovl\u00e1d\u00e1n\u00ed", halfWidth, (screenHeight >> 3) + (boldFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xffffff);
            graphics.drawString("Nastav ovl\u00e1d\u00e1n\u00ed", halfWidth, screenHeight >> 3, Graphics.TOP | Graphics.HCENTER);
            switch (screenMode) {
                case 1: {
                    graphics.setColor(65280);
                    graphics.drawString("Zelen\u00fd - zato\u010d doleva", halfWidth, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(34816);
                    graphics.drawString("(proti sm\u011bru hodin. ru\u010di\u010dek)", halfWidth, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 2: {
                    graphics.setColor(65280);
                    graphics.drawString("Zelen\u00fd - zato\u010d doprava", halfWidth, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(34816);
                    graphics.drawString("(po sm\u011bru hodin. ru\u010di\u010dek)", halfWidth, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 3: {
                    graphics.setColor(0xff0000);
                    graphics.drawString("\u010cerven\u00fd - zato\u010d doleva", halfWidth, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(8912896);
                    graphics.drawString("(proti sm\u011bru hodin. ru\u010di\u010dek)", halfWidth, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 4: {
                    graphics.setColor(0xff0000);
                    graphics.drawString("\u010cerven\u00fd - zato\u010d doprava", halfWidth, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(8912896);
                    graphics.drawString("(po sm\u011bru hodin. ru\u010di\u010dek)", halfWidth, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 5: {
                    graphics.setColor(255);
                    graphics.drawString("Pozastavit", halfWidth, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(136);
                    graphics.drawString("(pokra\u010dovat)", halfWidth, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // On touch devices a white bar with a skip label fills the bottom. Its top edge is the
            // same threshold that pointerPressed tests.
            if (hasPointer) {
                graphics.setColor(0xffffff);
                graphics.fillRect(halfWidth - (halfWidth >> 1) - 1, screenHeight - boldFont.getHeight() - 4, halfWidth + 2, boldFont.getHeight() + 5);
                graphics.setColor(0);
                graphics.drawString(">> P\u0159esko\u010dit <<", halfWidth, screenHeight - boldFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // The score dialog is drawn last so it overlays whatever screen is under it.
        if (ScoreDialog.state != 0) {
            ScoreDialog.paint(graphics);
        }
        // Must stay the last step so run() only resumes after the frame is fully drawn.
        frameReady = false;
    }

    /**
     * Acts on the selected item of the current array. Choices either swap currentItems to a
     * sub-menu, change and save a setting, start a game, or leave through Snake360. Afterwards the
     * shared tail resets selection and either wraps the new text page or rebuilds the letter
     * arrays.
     */
    private void activateSelection() {
        if (currentItems == mainMenu) {
            switch (selectedIndex) {
                case 1: {
                    currentItems = newGameMenu;
                    break;
                }
                case 2: {
                    currentItems = settingsMenu;
                    break;
                }
                case 3: {
                    currentItems = howToPlayText;
                    break;
                }
                case 4: {
                    currentItems = aboutMenu;
                    break;
                }
                case 5: {
                    currentItems = highScoresMenu;
                    break;
                }
                case 6: {
                    currentItems = quitMenu;
                    break;
                }
            }
        } else if (currentItems == newGameMenu) {
            switch (selectedIndex) {
                case 1: {
                    currentItems = onePlayerMenu;
                    break;
                }
                case 2: {
                    // Only runs when MenuCanvas.activated is set. Otherwise it calls
                    // Snake360.showActivation and clears running, so the render thread stops.
                    if (MenuCanvas.activated) {
                        startGameMode((short)3, true);
                        break;
                    }
                    Snake360.showActivation();
                    running = false;
                    break;
                }
                case 3: {
                    currentItems = mainMenu;
                }
            }
        } else if (currentItems == settingsMenu) {
            switch (selectedIndex) {
                case 1: {
                    screenMode = 1;
                    break;
                }
                case 2: {
                    currentItems = graphicsSettingsMenu;
                    break;
                }
                case 3: {
                    currentItems = clearScoresMenu;
                    break;
                }
                case 4: {
                    currentItems = mainMenu;
                }
            }
        } else if (currentItems == howToPlayText) {
            currentItems = mainMenu;
        } else if (currentItems == aboutMenu) {
            currentItems = mainMenu;
        } else if (currentItems == highScoresMenu) {
            // Leaving the high-score page opens the ScoreDialog at full screen size before
            // returning to the main menu.
            ScoreDialog.setup(halfWidth << 1, screenHeight, 5);
            currentItems = mainMenu;
        } else if (currentItems == quitMenu) {
            switch (selectedIndex) {
                case 1: {
                    Snake360.exitGame();
                    break;
                }
                case 2: {
                    currentItems = mainMenu;
                }
            }
        } else if (currentItems == onePlayerMenu) {
            switch (selectedIndex) {
                case 1: {
                    currentItems = classicModeMenu;
                    break;
                }
                case 2: {
                    if (MenuCanvas.activated) {
                        currentItems = doubleTroubleMenu;
                        break;
                    }
                    Snake360.showActivation();
                    running = false;
                    break;
                }
                case 3: {
                    currentItems = newGameMenu;
                }
            }
        } else if (currentItems == graphicsSettingsMenu) {
            switch (selectedIndex) {
                case 1: {
                    currentItems = graphicsQualityMenu;
                    break;
                }
                case 2: {
                    currentItems = menuStyleMenu;
                    break;
                }
                case 3: {
                    currentItems = settingsMenu;
                }
            }
        } else if (currentItems == clearScoresMenu) {
            switch (selectedIndex) {
                case 1: {
                    // Both stored scores are written as 0 and read back, and the high-score page
                    // is rebuilt so it shows the cleared values.
                    RecordStorage.saveScore(0, false);
                    RecordStorage.saveScore(0, true);
                    RecordStorage.loadScore(false);
                    RecordStorage.loadScore(true);
                    highScoresMenu = new String[]{"Nejv\u011bt\u0161\u00ed sk\u00f3re", "%Klasick\u00e1 hra: " + RecordStorage.score1 + "#### Double trouble: " + RecordStorage.score2, "D\u00e1le"};
                    currentItems = settingsMenu;
                    break;
                }
                case 2: {
                    currentItems = settingsMenu;
                }
            }
        } else if (currentItems == classicModeMenu) {
            switch (selectedIndex) {
                case 1: {
                    startGameMode((short)1, true);
                    break;
                }
                case 2: {
                    startGameMode((short)1, false);
                    break;
                }
                case 3: {
                    currentItems = onePlayerMenu;
                }
            }
        } else if (currentItems == doubleTroubleMenu) {
            switch (selectedIndex) {
                case 1: {
                    startGameMode((short)2, true);
                    break;
                }
                case 2: {
                    startGameMode((short)2, false);
                    break;
                }
                case 3: {
                    currentItems = onePlayerMenu;
                }
            }
        } else if (currentItems == graphicsQualityMenu) {
            switch (selectedIndex) {
                case 1: {
                    // Options 1 to 3 map to levels 3, 2 and 1, and each choice is saved at once.
                    graphicsLevel = 3;
                    RecordStorage.saveSettings();
                    currentItems = graphicsSettingsMenu;
                    break;
                }
                case 2: {
                    graphicsLevel = 2;
                    RecordStorage.saveSettings();
                    currentItems = graphicsSettingsMenu;
                    break;
                }
                case 3: {
                    graphicsLevel = 1;
                    RecordStorage.saveSettings();
                    currentItems = graphicsSettingsMenu;
                    break;
                }
                case 4: {
                    currentItems = graphicsSettingsMenu;
                }
            }
        } else if (currentItems == menuStyleMenu) {
            switch (selectedIndex) {
                case 1: {
                    // The first option, the animated one, sets 2, and the second sets 1.
                    menuStyle = 2;
                    RecordStorage.saveSettings();
                    currentItems = graphicsSettingsMenu;
                    break;
                }
                case 2: {
                    menuStyle = 1;
                    RecordStorage.saveSettings();
                    currentItems = graphicsSettingsMenu;
                    break;
                }
                case 3: {
                    currentItems = graphicsSettingsMenu;
                }
            }
        } else if (currentItems == hiddenAboutMenu) {
            // Leaving the hidden page goes back to the about page, with its text wrapped again and
            // scrolling reset.
            scrollOffset = 0;
            currentItems = aboutMenu;
            wrappedLines = wrapText(currentItems[1].substring(1));
            secretInput = "";
        }
        // The selection restarts on the first choice of whatever array is now current, including
        // when the array did not change.
        itemCount = currentItems.length;
        selectedIndex = 1;
        // A three-element array whose item 1 starts with '%' is a text page. The '%' is stripped
        // before wrapping, and the early return skips initLetters because text pages are not
        // animated.
        if (currentItems.length == 3 && currentItems[1].charAt(0) == '%') {
            wrappedLines = wrapText(currentItems[1].substring(1));
            return;
        } else {
            wrappedLines = null;
            scrollOffset = 0;
        }
        // Letter arrays are only needed for the animated style, so they are rebuilt for the new
        // menu only then.
        if (menuStyle != 1) {
            initLetters();
        }
    }

    /**
     * Builds and configures a new SnakeCanvas, hands it the key codes, makes it the current
     * display and then stops this menu's loop. Once setCurrent swaps screens this canvas is no
     * longer painted, and clearing running also ends the wait in run().
     */
    private void startGameMode(short gameMode, boolean greenSide) {
        SnakeCanvas gameCanvas = new SnakeCanvas();
        gameCanvas.renderStyle = graphicsLevel;
        gameCanvas.playMode = gameMode;
        gameCanvas.greenSide = greenSide;
        gameCanvas.startGame();
        gameCanvas.leftKeyCode = key1Code;
        gameCanvas.rightKeyCode = key2Code;
        gameCanvas.redLeftKeyCode = key3Code;
        gameCanvas.redRightKeyCode = key4Code;
        gameCanvas.pauseKeyCode = key5Code;
        Snake360.display.setCurrent(gameCanvas);
        SnakeCanvas.gameState = -1;
        SnakeCanvas.statusText = "Stiskn\u011bte kl\u00e1vesu:";
        SnakeCanvas.statusDetail = "Pokra\u010dovat";
        // Stopping the loop lets the menu thread end once the game canvas is shown. startMenu
        // creates a new thread if the menu is opened again.
        running = false;
        thread = null;
    }

    /**
     * Reads the canvas size itself because it can run before the first paint. Every item string
     * must be non-empty, since index 0 of each angle array is written.
     */
    private void initLetters() {
        screenHeight = getHeight();
        halfWidth = getWidth() >> 1;
        letterX = null;
        letterY = null;
        letterAngle = null;
        // The old arrays are released and garbage-collected before the new ones are allocated,
        // which keeps peak memory down.
        System.gc();
        int items = currentItems.length;
        letterX = new float[items][];
        letterY = new float[items][];
        letterAngle = new float[items][];
        for (int i = 0; i < items; ++i) {
            int stringLength = currentItems[i].length();
            letterX[i] = new float[stringLength];
            letterY[i] = new float[stringLength];
            letterAngle[i] = new float[stringLength];
            // Only the first letter gets a start angle. That gives an item's head a non-zero angle
            // so run() starts its wave; the other letters pick their angle up through the shift.
            letterAngle[i][0] = angleStep;
            for (int j = 0; j < stringLength; ++j) {
                // Centres the whole string in boldFont and places letter j after the width of the
                // first j characters. Example: a 60-pixel string on a 240-pixel screen starts at x
                // 90.
                int startX = halfWidth - (boldFont.charsWidth(currentItems[i].toCharArray(), 0, stringLength) >> 1);
                letterX[i][j] = startX + boldFont.charsWidth(currentItems[i].toCharArray(), 0, j);
            }
        }
    }

    /**
     * Splits text into words on spaces, treats '#' as a forced line break, and greedily fills
     * lines no wider than the canvas in plainFont. The result is used as wrappedLines, whose first
     * entry is null if the text starts with a break.
     */
    private String[] wrapText(String text) {
        int canvasWidth = getWidth();
        int stringLength = text.length();
        int stringCount = 1;
        int currentString = 0;
        int lineWidth = 0;
        int lineCount = 1;
        int currentLine = 0;
        // First pass sizes the token array: one slot plus one per space or '#'.
        for (int i = 0; i < stringLength; ++i) {
            if (text.charAt(i) == ' ') {
                ++stringCount;
                continue;
            }
            if (text.charAt(i) != '#') continue;
            ++stringCount;
        }
        // Each space starts a new slot. Each '#' starts a new slot holding the "#" literal, which
        // the next space or '#' must close. A character right after '#' would be appended to it,
        // so the token no longer acts as a break.
        String[] tempStringArray = new String[stringCount];
        for (int i = 0; i < stringLength; ++i) {
            if (text.charAt(i) == ' ') {
                ++currentString;
                continue;
            }
            if (text.charAt(i) == '#') {
                ++currentString;
                tempStringArray[currentString] = "#";
                continue;
            }
            if (tempStringArray[currentString] != null) {
                tempStringArray[currentString] = tempStringArray[currentString] + text.charAt(i);
                continue;
            }
            tempStringArray[currentString] = "" + text.charAt(i);
        }
        int tokenCount = tempStringArray.length;
        for (int i = 0; i < tokenCount; ++i) {
            // Reference comparison with the literal. It matches because the stored marker is the
            // same interned "#" literal, while concatenated tokens are new strings.
            if (tempStringArray[i] == "#") {
                ++lineCount;
                lineWidth = 0;
                continue;
            }
            if (i == 0) {
                lineWidth += plainFont.stringWidth(tempStringArray[i] + " ");
                continue;
            }
            // A word that would push the running width past the canvas width starts a new line,
            // and its width becomes the new running width. Example: at 200 of 240 pixels, a
            // 50-pixel word moves down a line.
            if (lineWidth + plainFont.stringWidth(tempStringArray[i] + " ") > canvasWidth) {
                lineWidth = 0;
                lineWidth += plainFont.stringWidth(tempStringArray[i] + " ");
                ++lineCount;
                continue;
            }
            lineWidth += plainFont.stringWidth(tempStringArray[i] + " ");
        }
        // The second pass repeats the same width arithmetic to fill the lines. The array has one
        // spare slot beyond the counted lines.
        String[] tempLineArray = new String[lineCount + 1];
        lineWidth = 0;
        for (int i = 0; i < tokenCount; ++i) {
            if (tempStringArray[i] == "#") {
                ++currentLine;
                // A break line starts as a single space. Words are appended after a separating
                // space, and the line is centred when drawn.
                tempLineArray[currentLine] = " ";
                lineWidth = 0;
                continue;
            }
            if (i == 0) {
                tempLineArray[currentLine] = tempStringArray[i];
                lineWidth += plainFont.stringWidth(tempStringArray[i] + " ");
                continue;
            }
            if (lineWidth + plainFont.stringWidth(tempStringArray[i] + " ") > canvasWidth) {
                lineWidth = 0;
                lineWidth += plainFont.stringWidth(tempStringArray[i] + " ");
                ++currentLine;
                tempLineArray[currentLine] = tempStringArray[i];
                continue;
            }
            tempLineArray[currentLine] = tempLineArray[currentLine] + " " + tempStringArray[i];
            lineWidth += plainFont.stringWidth(tempStringArray[i] + " ");
        }
        return tempLineArray;
    }

    /**
     * Input goes to the ScoreDialog while it is open. Otherwise screenMode decides between menu
     * navigation and recording a key for the current assignment step.
     */
    protected final void keyPressed(int keyCode) {
        int gameAction;
        int digit;
        // Both game actions and the 2/4/6/8/5 number keys are accepted, so phones without a d-pad
        // still work.
        if (ScoreDialog.state != 0) {
            gameAction = getGameAction(keyCode);
            if (gameAction == UP || keyCode == KEY_NUM2) {
                ScoreDialog.scroll(true);
            }
            if (gameAction == DOWN || keyCode == KEY_NUM8) {
                ScoreDialog.scroll(false);
            }
            if (gameAction == LEFT || keyCode == KEY_NUM4) {
                ScoreDialog.moveSelection(true);
            }
            if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                ScoreDialog.moveSelection(false);
            }
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                ScoreDialog.activate();
            }
            return;
        }
        switch (screenMode) {
            case 0: {
                // Key code -6 activates the selection directly, and -7 is ignored.
                if (keyCode == -6) {
                    activateSelection();
                    return;
                }
                if (keyCode == -7) return;
                // typing the secret code on the about page opens the hidden credits
                if (currentItems == aboutMenu) {
                    // Any key that is not a number key leaves digit at 0 and is appended as 0.
                    digit = 0;
                    switch (keyCode) {
                        case KEY_NUM0: {
                            digit = 0;
                            break;
                        }
                        case KEY_NUM1: {
                            digit = 1;
                            break;
                        }
                        case KEY_NUM2: {
                            digit = 2;
                            break;
                        }
                        case KEY_NUM3: {
                            digit = 3;
                            break;
                        }
                        case KEY_NUM4: {
                            digit = 4;
                            break;
                        }
                        case KEY_NUM5: {
                            digit = 5;
                            break;
                        }
                        case KEY_NUM6: {
                            digit = 6;
                            break;
                        }
                        case KEY_NUM7: {
                            digit = 7;
                            break;
                        }
                        case KEY_NUM8: {
                            digit = 8;
                            break;
                        }
                        case KEY_NUM9: {
                            digit = 9;
                            break;
                        }
                    }
                    secretInput = secretInput + digit;
                    int secretLength = secretInput.length();
                    // Each new digit string is compared as a number with the same-length prefix of
                    // secretCode. Example: 7, then 6, then 5 match 7, 76 and 765, and the third
                    // digit opens the hidden page; any mismatch clears the input.
                    if (Integer.parseInt(secretInput) != Integer.parseInt(secretCode.substring(0, secretLength))) {
                        secretInput = "";
                    } else if (secretLength == secretCode.length()) {
                        scrollOffset = 0;
                        currentItems = hiddenAboutMenu;
                        wrappedLines = wrapText(currentItems[1].substring(1));
                        secretInput = "";
                    }
                    // Returning here stops the digit that completed the code from also acting as
                    // navigation; 5 would otherwise activate and leave the page at once.
                    if (currentItems == hiddenAboutMenu) return;
                }
                if ((gameAction = getGameAction(keyCode)) == UP || keyCode == KEY_NUM2) {
                    if (wrappedLines != null) {
                        // Scrolling stops at 0 here. Menu selection instead wraps from the first
                        // item to the last; for the main menu, up from 1 goes to 6.
                        scrollOffset = scrollOffset > 0 ? --scrollOffset : scrollOffset;
                    } else {
                        selectedIndex = selectedIndex > 1 ? --selectedIndex : itemCount - 1;
                    }
                }
                if (gameAction == DOWN || keyCode == KEY_NUM8) {
                    if (wrappedLines != null) {
                        // Scrolling stops once scrollOffset reaches wrappedLines.length - 2. Down
                        // from the last item wraps back to 1.
                        scrollOffset = scrollOffset < wrappedLines.length - 2 ? ++scrollOffset : scrollOffset;
                    } else {
                        selectedIndex = selectedIndex < itemCount - 1 ? ++selectedIndex : 1;
                    }
                }
                // UP or DOWN can be followed by FIRE only when they are the same key, and they
                // never are. So this acts only on the select keys.
                if (gameAction != FIRE && keyCode != KEY_NUM5) return;
                activateSelection();
                return;
            }
            // Steps 1 to 5 each store the raw code of the next key pressed and advance. Step 5
            // stores the pause key, returns to the menu and saves the settings.
            case 1: {
                key1Code = keyCode;
                ++screenMode;
                return;
            }
            case 2: {
                key2Code = keyCode;
                ++screenMode;
                return;
            }
            case 3: {
                key3Code = keyCode;
                ++screenMode;
                return;
            }
            case 4: {
                key4Code = keyCode;
                ++screenMode;
                return;
            }
            case 5: {
                key5Code = keyCode;
                screenMode = 0;
                RecordStorage.saveSettings();
                return;
            }
        }
    }

    /**
     * Touch input follows the same order as keyPressed: the dialog first, then the key-assignment
     * screens, then the three screen thirds.
     */
    protected final void pointerPressed(int x, int y) {
        if (ScoreDialog.state != 0) {
            ScoreDialog.pointerPressed(x, y);
            return;
        }
        if (screenMode != 0) {
            // During key assignment only the bottom bar reacts. It advances a step and leaves that
            // key code unchanged; after step 5 it returns to the menu and saves.
            if (y >= screenHeight - boldFont.getHeight() - 4) {
                if (screenMode < 5) {
                    ++screenMode;
                    return;
                }
                screenMode = 0;
                RecordStorage.saveSettings();
            }
            return;
        }
        // Top third acts like up, middle third selects, and bottom third acts like down. Example:
        // on a 320-pixel screen the bounds are 106 and 213.
        if (y < screenHeight / 3) {
            if (wrappedLines != null) {
                scrollOffset = scrollOffset > 0 ? --scrollOffset : scrollOffset;
                return;
            }
            selectedIndex = selectedIndex > 1 ? --selectedIndex : itemCount - 1;
            return;
        }
        if (y < (screenHeight << 1) / 3) {
            activateSelection();
            return;
        }
        if (wrappedLines != null) {
            scrollOffset = scrollOffset < wrappedLines.length - 2 ? ++scrollOffset : scrollOffset;
            return;
        }
        // Bottom third moves down, wrapping from the last item back to 1 like the down key.
        selectedIndex = selectedIndex < itemCount - 1 ? ++selectedIndex : 1;
    }
}
