/*
 * Runs the pre-game menu, including the purchase and activation screens, as a full-screen canvas
 * redrawn by its own thread. The static currentItems points at one of the string arrays, whose
 * entry 0 is the title, and handleSelect moves between screens by comparing that reference by
 * identity. When wrappedLines is set, paint shows scrolled body text and a single button instead
 * of the list. run and paint hand off through paintDone: run requests a repaint and waits until
 * paint clears the flag. generateCode loads or creates the code that checkCode later compares the
 * typed digits with.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas
extends Canvas implements Runnable {

    /**
     * Repaint thread created in the constructor; its loop ends once running is false.
     */
    private Thread thread = null;
    /**
     * Volatile because key handling clears it from the event thread while run reads it on the menu
     * thread.
     */
    private volatile boolean running = false;
    // must be true for the thread to wait to repaint the Canvas
    private volatile boolean paintDone = true;
    /**
     * Static and refreshed on every paint; the scroll limit in keyPressed reads it as well.
     */
    private static int screenHeight;
    /**
     * Half the canvas width, used as the x of every centred string; wrapText derives its line
     * limit from it.
     */
    private static int halfWidth;
    /**
     * Set by generateCode and checkCode; package-visible and static, so it can be read without an
     * instance.
     */
    static boolean activated = false;
    // number of lines in the current menu
    private int itemCount;
    // index of the currently selected menu item (1-based)
    private int selectedIndex;
    // Menu item 0 is the title. "#" marks a line break in wrapped text.
    private static String[] infoItems = {
        "",
        "Ve hře můžete volně hrát klasický mód pro jednoho hráče. Pokud chcete i další herní módy, je třeba hru zakoupit# (30Kč v ČR; 1,19€ v SR).",
        "Dále"};
    // Menu item 0 is the title; items 1+ are displayed as selectable options.
    private static String[] optionItems = {
        "Neaktivováno",
        "Spustit",
        "Koupit",
        "Aktivovat",
        "Ukončit"};
    /**
     * Shown in text mode: entry 1 is wrapped into wrappedLines and entry 2 is the label of the
     * single button, so every array paint shows as text needs at least three entries.
     */
    private static String[] purchaseItems = {
        "Upozornění",
        "Cena za odeslání sms je 30 Kč včetně DPH pro ČR a 1,19 € včetně DPH pro SR.## Technicky zajišťuje Example Platby a.s. Reklamace na info@platby.example# nebo na lince 200 000 000# 9-17 hodin, po-pá.",
        "Dále"};
    /**
     * Entries 1 and 2 send the purchase SMS and entry 3 goes back; handleSelect relies on this
     * order.
     */
    private static String[] buyItems = {
        "Cena hry: 30 KČ / 1,19 €",
        "Koupit (Česká republika)",
        "Kúpiť (Slovenská republika)",
        "Zpět"};
    /**
     * Title only, so itemCount is 1 and the list draws nothing; while this array is current
     * keyPressed routes keys to code entry.
     */
    private static String[] activationItems = {"Aktivovat"};
    /**
     * Package-visible because SmsSender switches to it after a failed send; entry 1 stays empty
     * since the text comes from wrapText, and entry 2 is the button label.
     */
    static String[] howToBuyItems = {"Jak zakoupit", "", "Zpět"};
    /**
     * Single empty title; paint draws the failure message while this array is current, and any
     * selection returns to the options.
     */
    private static String[] wrongCodeItems = {""};
    /**
     * Like wrongCodeItems but for success; selecting here starts the game.
     */
    private static String[] activatedItems = {""};
    // Buffer for the activation code being entered (max 8 digits)
    private String activationCode = "";
    // Points to the currently visible menu (one of the arrays above)
    static String[] currentItems;
    // fonts used for rendering the menu
    private static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Used for list entries, wrapped text and every width measured in wrapText.
     */
    private static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Monospace font for the activation-code label and digits.
     */
    private static Font labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // Code the entered activation code is checked against.
    // Used as the basis for the SMS activation key.
    static int secretCode = 162738495;
    // SMS keyword sent to the activation service (secretCode XOR'd with 0x721a0).
    static int smsKey = 594837261;
    // Code read from the settings store: -1 if none was stored,
    // -5 once the game has been activated.
    static int pendingCode = -1;
    /**
     * Shared generator for new codes in generateCode.
     */
    private static Random random = new Random();
    // Pre-wrapped lines of the currently displayed long text (null = not in text mode)
    private static String[] wrappedLines;
    // index of the first visible line when scrolling long text
    private static int scrollOffset = 0;

    /**
     * Starts on the info screen in text mode and launches the repaint thread last, once the fields
     * it reads are set.
     */
    public MenuCanvas() {
        this.setFullScreenMode(true);
        currentItems = infoItems;
        screenHeight = this.getHeight();
        // halfWidth must be set before wrapText, which derives its line width from it.
        halfWidth = this.getWidth() >> 1;
        MenuCanvas.wrapText(infoItems[1]);
        this.itemCount = MenuCanvas.currentItems.length;
        // Start selection on the first real menu item
        this.selectedIndex = 1;
        this.thread = new Thread(this);
        this.running = true;
        this.thread.start();
    }

    /** Main menu loop. Repaints at up to ~25 FPS while this Canvas is active. */
    @Override
    public final void run() {
        while (this.running) {
            long startTime = System.currentTimeMillis();
            this.paintDone = true;
            this.repaint();
            // Waits in 1 ms steps until paint clears paintDone, so frames are never requested
            // faster than they are drawn; the running check lets the thread end even if no paint
            // arrives.
            while (this.paintDone && this.running) {
                try {
                    Thread.sleep(1L);
                }
                catch (Exception e) {
                }
            }
            // Pads each frame to 40 ms: a paint that took 15 ms leaves a 25 ms sleep, giving at
            // most about 25 frames a second.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < 40L) {
                try {
                    Thread.sleep(40L - elapsed);
                }
                catch (Exception e) {}
                continue;
            }
            // A frame that already took 40 ms or more still sleeps 1 ms before the next one.
            try {
                Thread.sleep(1L);
                continue;
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Paints the current menu screen.
     * Automatically switches between normal options mode and text-display mode
     * depending on whether {@link #wrappedLines} is set.
     */
    protected final void paint(Graphics g) {
        // Re-read every frame so a size change moves the layout; wrapText and keyPressed use these
        // cached values.
        MenuCanvas.screenHeight = this.getHeight();
        MenuCanvas.halfWidth = this.getWidth() >> 1;
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // print the title of the menu
        g.setFont(titleFont);
        // Draws the title twice, first a dark red copy half a font height lower as a shadow, then
        // the bright red text at one eighth of the height.
        g.setColor(8912896);
        g.drawString(MenuCanvas.currentItems[0], MenuCanvas.halfWidth, (MenuCanvas.screenHeight >> 3) + (titleFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFF0000);
        g.drawString(MenuCanvas.currentItems[0], MenuCanvas.halfWidth, MenuCanvas.screenHeight >> 3, Graphics.TOP | Graphics.HCENTER);
        // print the rest of the menu items
        if (wrappedLines == null) {
            g.setFont(bodyFont);
            // List mode: entries 1 onward are spaced evenly down the screen.
            int noItems = MenuCanvas.currentItems.length;
            int fontHeight = bodyFont.getHeight();
            for (int i = 1; i < noItems; i++) {
                if (i == this.selectedIndex) {
                    g.setColor(8947848);
                    // y is screenHeight / (itemCount + 1) * (i + 1), divided first in integers;
                    // with height 320 and five entries the step is 53, so entry 1 sits at 106 and
                    // entry 4 at 265. The selected entry is framed with arrows and its white copy
                    // is drawn below the grey one.
                    g.drawString(">> " + MenuCanvas.currentItems[i] + " <<", MenuCanvas.halfWidth, MenuCanvas.screenHeight / (this.itemCount + 1) * (i + 1), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString(">> " + MenuCanvas.currentItems[i] + " <<", MenuCanvas.halfWidth, MenuCanvas.screenHeight / (this.itemCount + 1) * (i + 1) + (fontHeight >> 2), Graphics.TOP | Graphics.HCENTER);
                } else {
                    // Unselected entries swap the order: grey lower as a shadow, white on top at
                    // the base position.
                    g.setColor(8947848);
                    g.drawString(MenuCanvas.currentItems[i], MenuCanvas.halfWidth, MenuCanvas.screenHeight / (this.itemCount + 1) * (i + 1) + (fontHeight >> 2), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString(MenuCanvas.currentItems[i], MenuCanvas.halfWidth, MenuCanvas.screenHeight / (this.itemCount + 1) * (i + 1), Graphics.TOP | Graphics.HCENTER);
                }
            }
            // Identity checks on the array reference pick the extra centre-screen text for the
            // code entry and result screens.
            if (MenuCanvas.currentItems == activationItems) {
                g.setFont(labelFont);
                g.setColor(0xFF0000);
                g.drawString("Activační kód:", MenuCanvas.halfWidth, (MenuCanvas.screenHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                // Shows the digits typed so far, just below the label.
                g.drawString(this.activationCode, MenuCanvas.halfWidth, MenuCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            } else if (MenuCanvas.currentItems == wrongCodeItems) {
                g.setFont(titleFont);
                g.setColor(0xFF0000);
                g.drawString("ŠPATNÝ KÓD!", MenuCanvas.halfWidth, (MenuCanvas.screenHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (MenuCanvas.currentItems == activatedItems) {
                g.setFont(titleFont);
                g.setColor(65280);
                g.drawString("HRA BYLA AKTIVOVÁNA!", MenuCanvas.halfWidth, (MenuCanvas.screenHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            int fontHeight = bodyFont.getHeight();
            // Text mode shows as many lines as fit in half the screen, starting a third of the way
            // down; height 320 and a 16 px font give 10 lines from y 106.
            int visibleLines = MenuCanvas.screenHeight / 2 / fontHeight;
            g.setFont(bodyFont);
            g.setColor(0xBBBBBB);
            for (int i = 0; i < visibleLines; i++) {
                // The try skips indexes past the end of wrappedLines when the text is shorter than
                // the visible window.
                try {
                    g.drawString(wrappedLines[i + scrollOffset], MenuCanvas.halfWidth, MenuCanvas.screenHeight / 3 + fontHeight * i, Graphics.TOP | Graphics.HCENTER);
                }
                catch (Exception e) {}
            }
            g.setColor(8947848);
            // The button always shows entry 2 of the current array at seven eighths of the height;
            // height 320 gives 280, as * binds before >>.
            g.drawString(">> " + MenuCanvas.currentItems[2] + " <<", MenuCanvas.halfWidth, MenuCanvas.screenHeight * 7 >> 3, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawString(">> " + MenuCanvas.currentItems[2] + " <<", MenuCanvas.halfWidth, (MenuCanvas.screenHeight * 7 >> 3) + (fontHeight >> 2), Graphics.TOP | Graphics.HCENTER);
        }
        // Releases the wait loop in run, so the next frame is only requested after this one was
        // drawn.
        this.paintDone = false;
    }

    /**
     * Activates the currently highlighted menu item.
     * Each branch uses a switch on {@link #selectedIndex}.
     */
    private void handleSelect() {
        // The branch is chosen by which array is current; in text mode selectedIndex stays 1
        // because up and down scroll instead, so case 1 is the only choice reached there.
        if (MenuCanvas.currentItems == infoItems) {
            switch (this.selectedIndex) {
                case 1: {
                    // wrappedLines must be cleared, or paint would keep drawing text instead of
                    // the options list.
                    MenuCanvas.wrapText(null);
                    MenuCanvas.currentItems = optionItems;
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (MenuCanvas.currentItems == optionItems) {
            switch (this.selectedIndex) {
                case 1: {
                    // Hands the display to the splash screen and stops this canvas's thread.
                    SplashCanvas splashCanvas = new SplashCanvas();
                    Snake360.display.setCurrent(splashCanvas);
                    this.running = false;
                    break;
                }
                case 2: {
                    MenuCanvas.currentItems = purchaseItems;
                    // The purchase notice is shown in text mode: its entry 1 becomes wrappedLines
                    // and entry 2 the button.
                    MenuCanvas.wrapText(MenuCanvas.purchaseItems[1]);
                    break;
                }
                case 3: {
                    // Each visit to code entry starts from an empty code.
                    this.activationCode = "";
                    MenuCanvas.currentItems = activationItems;
                    break;
                }
                case 4: {
                    Snake360.exitGame();
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (MenuCanvas.currentItems == purchaseItems) {
            switch (this.selectedIndex) {
                case 1: {
                    MenuCanvas.wrapText(null);
                    MenuCanvas.currentItems = buyItems;
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (MenuCanvas.currentItems == buyItems) {
            switch (this.selectedIndex) {
                case 1: {
                    // smsKey is recomputed from secretCode right before sending, so the SMS and
                    // the fallback text in SmsSender carry the same key.
                    MenuCanvas.smsKey = MenuCanvas.secretCode ^ 0x721A0;
                    SmsSender sender = new SmsSender();
                    // SmsSender sends on its own thread, so this returns at once; if the send
                    // fails it later switches currentItems to howToBuyItems from that thread.
                    sender.send("9030930", "p g360 " + MenuCanvas.smsKey);
                    break;
                }
                case 2: {
                    MenuCanvas.smsKey = MenuCanvas.secretCode ^ 0x721A0;
                    SmsSender sender = new SmsSender();
                    sender.send("7603", "p g360 " + MenuCanvas.smsKey);
                    break;
                }
                case 3: {
                    MenuCanvas.currentItems = optionItems;
                    break;
                }
                default: {
                    break;
                }
            }
            // Whatever was chosen here, the menu returns to the options list.
            MenuCanvas.currentItems = optionItems;
        } else if (MenuCanvas.currentItems == howToBuyItems) {
            // Leaving the how-to-buy text also clears text mode.
            MenuCanvas.wrapText(null);
            MenuCanvas.currentItems = optionItems;
        } else if (MenuCanvas.currentItems == wrongCodeItems) {
            MenuCanvas.currentItems = optionItems;
        } else if (MenuCanvas.currentItems == activatedItems) {
            // Activation succeeded, so the game starts and this canvas's thread stops.
            Snake360.startGame();
            this.running = false;
        }
        // Every transition resets the count and highlights entry 1 of the new array; itemCount
        // drives both the spacing in paint and the wrap-around in keyPressed.
        this.itemCount = MenuCanvas.currentItems.length;
        this.selectedIndex = 1;
    }

    /**
     * Loads the settings and sets up {@link #secretCode}, {@link #smsKey} and {@link #activated}.
     * If no code was stored, a new random code without the digits 8 and 9 is generated and saved.
     */
    public static void generateCode() {
        // Fills pendingCode from the stored settings; without a readable store it keeps its
        // current value, -1 at start.
        RecordStorage.loadSettings();
        if (MenuCanvas.pendingCode == -1) {
            // The XOR of two values below 999999 stays non-negative but can reach 1048575, hence
            // the modulo below; 1000123 becomes 123.
            int seed = random.nextInt(999999) ^ random.nextInt(999999);
            int code = (int)((long)seed % 1000000L);
            String codeStr = "" + code;
            String sanitized = "";
            // Each 8 or 9 becomes a random digit from 1 to 7, so 891 might become 451; no zero is
            // introduced, so the code keeps its length of at most six digits.
            for (int i = 0; i < codeStr.length(); ++i) {
                int digit = Integer.parseInt("" + codeStr.charAt(i));
                if (digit == 9 || digit == 8) {
                    digit = random.nextInt(7) + 1;
                }
                sanitized = sanitized + digit;
            }
            // The new code is stored at once; pendingCode is still -1 here, so saveSettings writes
            // secretCode, and the next start reads it back as pendingCode.
            MenuCanvas.secretCode = Integer.parseInt(sanitized);
            RecordStorage.saveSettings();
            MenuCanvas.smsKey = MenuCanvas.secretCode ^ 0x721A0;
            activated = false;
            return;
        }
        // -5 marks an activated game; secretCode and smsKey then keep their current values.
        if (MenuCanvas.pendingCode == -5) {
            activated = true;
        } else {
            // Any other stored value is the code saved on an earlier start.
            MenuCanvas.secretCode = MenuCanvas.pendingCode;
            smsKey = secretCode ^ 0x721A0;
            activated = false;
        }
    }

    /**
     * Splits {@code text} into lines that fit the screen width and stores them in
     * {@link #wrappedLines}.
     *
     * <p>The word-wrap algorithm works in two passes:
     * <ol>
     *   <li><b>Pass 1 – measure:</b> split the text on spaces and {@code '#'}
     *       markers, then simulate how lines fill up to {@code halfWidth * 12 / 7}
     *       pixels to determine the total line count.</li>
     *   <li><b>Pass 2 – build:</b> repeat the wrapping, this time filling the
     *       pre-sized {@code String[]} array.</li>
     * </ol>
     * Passing {@code null} clears wrapping and restores the normal menu display.
     * In both cases the scroll offset is reset.</p>
     */
    public static void wrapText(String textIn) {
        if (textIn == null) {
            wrappedLines = null;
        } else {
            int lineWidth;
            int width = 0;
            String text = textIn;
            int textLength = textIn.length();
            int wordCount = 1;
            int lineCount = 1;
            int currentLine = 0;
            // Counts token slots: one to start, plus one per space and per '#'.
            for (int i = 0; i < textLength; ++i) {
                if (text.charAt(i) == ' ') {
                    ++wordCount;
                    continue;
                }
                if (text.charAt(i) != '#') continue;
                ++wordCount;
            }
            String[] tokens = new String[wordCount];
            wordCount = 0;
            // A space moves to the next slot, a '#' fills the next slot with the literal "#", and
            // other characters are appended to the current slot; a character directly after '#'
            // would join that slot, so the texts follow each marker with a space or another '#'.
            for (int i = 0; i < textLength; ++i) {
                if (text.charAt(i) == ' ') {
                    ++wordCount;
                    continue;
                }
                if (text.charAt(i) == '#') {
                    tokens[++wordCount] = "#";
                    continue;
                }
                if (tokens[wordCount] != null) {
                    tokens[wordCount] = tokens[wordCount] + text.charAt(i);
                    continue;
                }
                tokens[wordCount] = "" + text.charAt(i);
            }
            textLength = tokens.length;
            for (int i = 0; i < textLength; ++i) {
                // Compares by reference with the literal "#", which matches because that same
                // literal was stored in the loop above.
                if (tokens[i] == "#") {
                    width = 0;
                    ++lineCount;
                    continue;
                }
                // The first token always opens the first line without being checked against the
                // limit.
                if (i == 0) {
                    width += MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                    continue;
                }
                // Each token is measured with a trailing space; the limit halfWidth * 12 / 7 is
                // about six sevenths of the screen width, so halfWidth 120 gives 205 px.
                lineWidth = width + MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                if (lineWidth <= halfWidth  * 12 / 7) {
                    width += MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                    continue;
                }
                // A token that would overflow starts a new line; a token wider than the limit
                // still gets a line of its own.
                width = 0;
                width += MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                ++lineCount;
            }
            width = 0;
            // The second pass repeats the same decisions to fill the array sized by the first.
            String[] lines = new String[lineCount + 1];
            for (int i = 0; i < textLength; ++i) {
                // A '#' starts a new line seeded with a space, so "##" leaves one blank line
                // between paragraphs.
                if (tokens[i] == "#") {
                    ++currentLine;
                    width = 0;
                    lines[currentLine] = " ";
                    continue;
                }
                if (i == 0) {
                    lines[currentLine] = tokens[i];
                    width += MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                    continue;
                }
                lineWidth = width + MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                if (lineWidth <= halfWidth * 12 / 7) {
                    // Words are joined with single spaces in the stored line.
                    lines[currentLine] = lines[currentLine] + " " + tokens[i];
                    width += MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
                    continue;
                }
                width = 0;
                lines[++currentLine] = tokens[i];
                width += MenuCanvas.textWidth(tokens[i] + " ", bodyFont);
            }
            wrappedLines = lines;
        }
        // New or cleared text always starts scrolled to the top.
        scrollOffset = 0;
    }

    /** Returns the total rendered pixel width of {@code aString} using {@code aFont}. */
    private static int textWidth(String aString, Font aFont) {
        // Sums the per-character widths of the given font; wrapText passes each token with its
        // trailing space.
        int textWidth = 0;
        int textLength = aString.length();
        for (int i = 0; i < textLength; ++i) {
            textWidth += aFont.charWidth(aString.charAt(i));
        }
        return textWidth;
    }

    protected final void keyPressed(int keyCode) {
        // Holds the typed digit in code entry and the visible line count when scrolling text.
        int index2;
        // key code -6 selects directly, -7 is ignored
        if (keyCode != -6) {
            if (keyCode == -7) {
                return;
            }
            // MIDP game actions tested below: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8.
            int action = this.getGameAction(keyCode);
            if (MenuCanvas.currentItems == activationItems) {
                // Key codes 48 to 57 are the number keys 0 to 9; any other key gives -1.
                switch (keyCode) {
                    case 48: {
                        index2 = 0;
                        break;
                    }
                    case 49: {
                        index2 = 1;
                        break;
                    }
                    case 50: {
                        index2 = 2;
                        break;
                    }
                    case 51: {
                        index2 = 3;
                        break;
                    }
                    case 52: {
                        index2 = 4;
                        break;
                    }
                    case 53: {
                        index2 = 5;
                        break;
                    }
                    case 54: {
                        index2 = 6;
                        break;
                    }
                    case 55: {
                        index2 = 7;
                        break;
                    }
                    case 56: {
                        index2 = 8;
                        break;
                    }
                    case 57: {
                        index2 = 9;
                        break;
                    }
                    default: {
                        index2 = -1;
                    }
                }
                if (index2 != -1) {
                    // Digits beyond the eighth are ignored and reach the return below.
                    if (this.activationCode.length() < 8) {
                        this.activationCode = this.activationCode + index2;
                        return;
                    }
                } else {
                    if (keyCode != -6 && keyCode != -7) {
                        action = this.getGameAction(keyCode);
                        // LEFT deletes the last digit and RIGHT appends a 0.
                        if (action == 2 && this.activationCode.length() > 0) {
                            this.activationCode = this.activationCode.substring(0, this.activationCode.length() - 1);
                        }
                        if (action == 5 && this.activationCode.length() < 8) {
                            this.activationCode = this.activationCode + "0";
                        }
                        // UP and DOWN step the last digit with wrap-around: "129" becomes "120" on
                        // UP, and "120" becomes "129" on DOWN.
                        if (action == 1 && this.activationCode.length() > 0) {
                            index2 = Integer.parseInt(this.activationCode.substring(this.activationCode.length() - 1));
                            if (index2 < 9) {
                                ++index2;
                            } else {
                                index2 = 0;
                            }
                            this.activationCode = this.activationCode.substring(0, this.activationCode.length() - 1) + index2;
                        }
                        if (action == 6 && this.activationCode.length() > 0) {
                            index2 = Integer.parseInt(this.activationCode.substring(this.activationCode.length() - 1));
                            if (index2 > 0) {
                                --index2;
                            } else {
                                index2 = 9;
                            }
                            this.activationCode = this.activationCode.substring(0, this.activationCode.length() - 1) + index2;
                        }
                        // Only FIRE goes on to the check; an empty code is checked as "0".
                        if (action != 8) {
                            return;
                        }
                        if (this.activationCode.length() == 0) {
                            this.activationCode = "0";
                        }
                    }
                    this.checkCode();
                }
                return;
            }
            // Selection wraps: with five entries, UP on entry 1 goes to 4 and DOWN on 4 goes to 1.
            // In text mode UP stops at offset 0.
            if (action == UP || keyCode == KEY_NUM2) {
                if (MenuCanvas.wrappedLines == null) {
                    this.selectedIndex = this.selectedIndex > 1 ? this.selectedIndex - 1 : this.itemCount - 1;
                } else {
                    scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : scrollOffset;
                }
            }
            if (action == DOWN || keyCode == KEY_NUM8) {
                if (MenuCanvas.wrappedLines == null) {
                    this.selectedIndex = this.selectedIndex < this.itemCount - 1 ? this.selectedIndex + 1 : 1;
                } else {
                    // Scrolling down stops once the window reaches the end: with 15 lines and 10
                    // visible the offset tops out at 5.
                    index2 = MenuCanvas.screenHeight / 2 / bodyFont.getHeight();
                    scrollOffset = scrollOffset + index2 < MenuCanvas.wrappedLines.length ? scrollOffset + 1 : scrollOffset;
                }
            }
            // Only FIRE or the 5 key fall through to handleSelect here; the -6 key reaches it
            // directly.
            if (action != FIRE && keyCode != KEY_NUM5) {
                return;
            }
        }
        this.handleSelect();
    }

    /**
     * Validates the entered code against {@link #secretCode}.
     * On success sets {@link #activated} and stores code -5 so it persists to the RecordStore.
     */
    private void checkCode() {
        // At most eight digits can be typed, so parseInt stays within int range.
        if (Integer.parseInt(this.activationCode) == secretCode) {
            activated = true;
            // pendingCode -5 makes saveSettings store -5 instead of the code, which generateCode
            // reads back as activated on the next start.
            MenuCanvas.pendingCode = -5;
            RecordStorage.saveSettings();
            MenuCanvas.currentItems = activatedItems;
        } else {
            MenuCanvas.currentItems = wrongCodeItems;
        }
    }
}
