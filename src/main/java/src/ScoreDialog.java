/*
 * A single modal dialog box that shows a wrapped message above a row of option buttons and offers
 * to send the best score by SMS. setup sizes the box and calls showMessage, which word-wraps the
 * text for a state into lines. paint draws those lines from scrollOffset and marks the selected
 * option. scroll, moveSelection and pointerPressed change that shared static state. activate then
 * acts on the selected option: it moves between the question, country and repeat-question states,
 * sets state 0, or builds a checksummed digit code from RecordStorage scores, encodes it with
 * encodeCode and hands it to SmsSender.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All members are static, so every call reads and writes the same shared dialog state.
 */
public final class ScoreDialog {


    private static String [] messages = {
    /*0 */ null,
    /*1 */ "Právě jsi dosáhl tvého nového nejvyššího skóre. Přeješ si toto skóre odeslat na server scores.example?\u00a7\u00a7 (po rychlé registraci na serveru se pak můžeš zapojit do soupeření o nejvyšší příčky v různých hrách s ostatními hráči a ukázat, že Ty jsi ten nejlepší!)",
    /*2 */ "Vyber zemi - Česká nebo Slovenská republika.\u00a7\u00a7 Skóre se odesílá formou SMS zpoplatněnou cenou 4Kč pro ČR; 0,2€ pro SR. Technicky zajišťuje Agmo s.r.o.",
    /*3 */ "Skóre bylo úspěšně odesláno",
    /*4 */ "Skóre se nezdařilo odeslat. Zkus hru vypnout a zase zapnout a odeslat skóre z menu hry pod položkou Největší skóre.",
    /*5 */ "Přeješ si odeslat tvé nejlepší skóre na server scores.example?\u00a7\u00a7 (po rychlé registraci na serveru se pak můžeš zapojit do soupeření o nejvyšší příčky v různých hrách s ostatními hráči a ukázat, že Ty jsi ten nejlepší!)",
    };



    /**
     * Button labels per state, using the same indices as messages; a label's position in its row
     * is the selected value activate switches on, so reordering labels changes which action runs.
     */
    private static String [] [] options = {
    /*0 */ {null},
    /*1 */ { "Ano","Ne"},
    /*2 */ { "ČR","SR","Zpět"},
    /*3 */ { "Ok"},
    /*4 */ { "Ok"},
    /*5 */ { "Ano","Ne"},
    };



    private static int screenWidth;
    private static int screenHeight;
    private static int boxWidth;	// fill width in pixels
    private static int boxHeight;	// fill height in pixels


    private static String [] lines = null;
    private static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    private static int lineHeight = font.getHeight();
    /**
     * Index of the first wrapped line painted; scroll keeps it between 0 and lines.length-2.
     */
    private static int scrollOffset = 0;


    static int state = 0;  // popisuje stav okna
    /**
     * Index into options[state]; showMessage resets it to 0.
     */
    private static int selected = 0;


        /**
         * Substitution rows for encodeCode: the rotating position picks the row and the digit
         * value picks the column, so ten rows of ten entries each cover every index from 0 to 9.
         */
        private static final char [] [] codeChars =  {
            {'A','k','U','e','O','y','I','s','C','m'},
            {'l','V','f','P','z','J','t','D','n','B'},
            {'W','g','Q','a','K','u','E','o','C','m'},
            {'h','R','b','L','v','F','p','D','n','X'},
            {'S','c','M','w','G','q','E','o','Y','i'},
            {'d','N','x','H','r','F','p','Z','j','T'},
            {'O','y','I','s','G','q','A','k','U','e'},
            {'z','J','t','H','r','B','l','V','f','P'},
            {'K','u','I','s','C','m','W','g','Q','a'},
            {'v','J','t','D','n','X','h','R','b','L'}
    };



    /**
     * Must run before showMessage, which reads boxWidth: with boxWidth 0 the wrap width is 0 and
     * every word after the first lands on its own line.
     */
    public static void setup (int screenWidth, int screenHeight, int value) {

        ScoreDialog.screenWidth = screenWidth;
        ScoreDialog.screenHeight = screenHeight;
        // The box is 80% of the screen each way; a 176x208 screen gives 140x166, since 208*4/5
        // truncates 166.4.
        boxWidth = screenWidth*4/5;
        boxHeight = screenHeight*4/5;
        showMessage(value);

    }

    /**
     * valueState must index a non-null message (1 to 5). Wrapping runs in four passes (count
     * tokens, fill tokens, count lines, fill lines); the counting passes size the arrays the
     * filling passes write into.
     */
    public static void showMessage (int valueState) {

        state = valueState;
        scrollOffset = 0;
        selected = 0;
        
        // wrap message
        String message = messages[valueState];
        int length = message.length();
        // Text may use 90% of the box width; boxWidth 140 gives 126 pixels.
        int maxWidth = boxWidth * 9/10;

        // How many tokens?
        int countTokens = 1;
        for (int i=0;i<length;i++) {
            if (message.charAt(i) == ' ') {
                countTokens += 1;
            }
            else {
                if (message.charAt(i) == '§') {
                    countTokens += 1;
                }
            }
        }
        // Make array of tokens
        String [] tokens = new String [countTokens];
        int nToken = 0;
        for (int i=0;i<length;i++) {
            if (message.charAt(i) == ' ') {
                // token delimeter
                nToken += 1;
            }
            else {
                // not token delimiter
                if (message.charAt(i) == '§') {
                    nToken += 1;
                    tokens[nToken] = "§";
                }
                else {
                    // build token
                    if (tokens[nToken] != null) {
                        // Slots start null, so the first character of a token creates its string.
                        tokens[nToken] = tokens[nToken] + message.charAt(i);
                    }
                    else {
                        tokens[nToken] = "" + message.charAt(i);
                    }
                }
            }
        }
        // How many lines?
        int lineWidth = 0;
        int countLines = 1;
        int countTokens2 = tokens.length;
        // A dry run of the filling pass below with the same width test, so countLines matches the
        // number of lines that pass writes.
        for (int i=0;i<countTokens2;i++) {
            if (tokens[i] == "§") {
                countLines += 1;
                lineWidth = 0;
            } else {
                if (i == 0) {
                    lineWidth += font.stringWidth(tokens[i]+" ");
                } else {
                    // Widths include a trailing space; with maxWidth 126, a line at 100 plus a
                    // token 30 wide gives 130, which starts a new line whose width becomes 30.
                    if (lineWidth + font.stringWidth(tokens[i]+" ") <= maxWidth) {
                        lineWidth += font.stringWidth(tokens[i]+" ");
                    } else {
                        lineWidth = 0 + font.stringWidth(tokens[i]+" ");
                        countLines += 1;
                    }
                }
            }
        }
        // Make array of lines
        lineWidth = 0;
        // One slot beyond countLines stays null, and paint skips null entries. The array is built
        // locally and stored in the field only when finished.
        String [] lines = new String [countLines+1];
        int nLine=0;
        for (int i=0;i<countTokens2;i++) {
            if (tokens[i] == "§") {
                nLine += 1;
                lines[nLine] = " ";
                lineWidth=0;
            } else {
                if (tokens[i] == null) {
                    // Empty tokens, such as those left by two adjacent spaces, are stored as a
                    // single space.
                    tokens[i] = " ";
                }
                if (i == 0) {
                    // first token
                    lines[nLine] = tokens[i];
                    lineWidth += font.stringWidth(tokens[i]+" ");
                } else {
                    if (lineWidth + font.stringWidth(tokens[i]+" ") <= maxWidth) {
                        // add
                        lines[nLine] += " " + tokens[i];
                        lineWidth += font.stringWidth(tokens[i]+" ");
                    } else {
                        // new line
                        nLine+=1;
                        lines[nLine] = tokens[i];
                        lineWidth = 0 + font.stringWidth(tokens[i]+" ");
                    }
                }
            }
        }
        ScoreDialog.lines = lines;

    }

    /**
     * Reads lines, so showMessage must have run first. On a 176x208 screen the box spans x 18 to
     * 158 and y 21 to 187, and the button strip lies between the separator at 183-lineHeight and
     * the bottom.
     */
    public static void paint(Graphics g) {
        // box border
        g.setColor(0xffffff);
        // The white fill starts one pixel outside and is three pixels larger, so it covers the
        // outline drawn next, which spans boxWidth+1 pixels.
        g.fillRect((screenWidth>>1)-(boxWidth>>1)-1, (screenHeight>>1)-(boxHeight>>1)-1,  boxWidth+3, boxHeight+3);
        g.setColor(0x000000);
        g.drawRect((screenWidth>>1)-(boxWidth>>1), (screenHeight>>1)-(boxHeight>>1),  boxWidth, boxHeight);
        // The separator sits 4 pixels plus one line height above the bottom edge, making the
        // button strip one text line tall.
        g.drawLine((screenWidth>>1)-(boxWidth>>1), (screenHeight>>1)+(boxHeight>>1)-4-lineHeight, (screenWidth>>1)+(boxWidth>>1), (screenHeight>>1)+(boxHeight>>1)-4-lineHeight);

        // message
        g.setFont(ScoreDialog.font);
        g.setColor(0x000000);
        int countLines = lines.length;
        int j=0;
        // j is the row within the box, counted from scrollOffset; each row is drawn at the box top
        // plus j line heights plus a quarter-line margin.
        for (int i=scrollOffset; i<countLines; i++) {
            // A row is drawn only if the row after it still starts above the separator, so text
            // never overlaps the buttons; later rows are skipped but still counted.
            if (lines[i] != null && (screenHeight>>1)-(boxHeight>>1)+(j+1)*lineHeight+(lineHeight>>2) < (screenHeight>>1)+(boxHeight>>1)-4-lineHeight) {
                g.drawString(lines[i], (screenWidth>>1), (screenHeight>>1)-(boxHeight>>1)+j*lineHeight+(lineHeight>>2), Graphics.TOP|Graphics.HCENTER);
            }
            j += 1;
        }

        // options
        int countOptions = options[state].length;
        for (int i=0;i<countOptions;i++) {
            g.setColor(0x000000);
            // Each option owns an equal column of the strip; this divider marks the column's left
            // edge, and the first one coincides with the box border.
            g.drawLine((screenWidth>>1)-(boxWidth>>1)+(i*boxWidth/countOptions), (screenHeight>>1)+(boxHeight>>1)-4-lineHeight, (screenWidth>>1)-(boxWidth>>1)+(i*boxWidth/countOptions), (screenHeight>>1)+(boxHeight>>1));
            g.setColor(0xff0000);
            if (i == selected) {
                // + binds tighter than >>, so x is the midpoint of the column's two edges; with
                // two options, left 18 and width 140, column 0 spans 18 to 88 and is centred at
                // 53.
                g.drawString(">"+" "+options[state][i]+" "+"<", (screenWidth>>1)-(boxWidth>>1)+(i*boxWidth/countOptions)+(((screenWidth>>1)-(boxWidth>>1))+(((i+1)*boxWidth)/countOptions))>>1, (screenHeight>>1)+(boxHeight>>1)-2, Graphics.BOTTOM|Graphics.HCENTER);
            } else {
                g.drawString(options[state][i], (screenWidth>>1)-(boxWidth>>1)+(i*boxWidth/countOptions)+(((screenWidth>>1)-(boxWidth>>1))+(((i+1)*boxWidth)/countOptions))>>1, (screenHeight>>1)+(boxHeight>>1)-2, Graphics.BOTTOM|Graphics.HCENTER);
            }
        }

    }

    /**
     * true moves toward the first line. The limit lines.length-2 is the last counted line, since
     * the final slot is spare.
     */
    public static void scroll(boolean direction) {
        if (direction) {
            // scroll up (backwards)
            scrollOffset = (scrollOffset>0)?(scrollOffset-1):(scrollOffset);
        }
        else {
            // scroll down
            scrollOffset = (scrollOffset<lines.length-2)?(scrollOffset+1):(scrollOffset);
        }
    }

    /**
     * Keeps selected within 0 and the last option index of the current state.
     */
    public static void moveSelection(boolean direction) {
        if (direction) {
            // move selection up (backwards)
            selected += (selected>0)?(-1):(0);
        } else {
            // move selection down
            selected += (selected<options[state].length-1)?(+1):(0);
        }
    }

    /**
     * Yes in state 1 or 5 moves on to the country choice (2), No and Ok set state 0, Back in state
     * 2 shows message 5, and a country sends the score while leaving state at 2.
     */
    public static void activate () {

        switch (state) {

            case 0:
                {
                    // message
                    return;
                }

            case 1:
                {
                    // ask
                    switch (selected) {
                        case 0:
                            {
                                // ANO
                                // jsem se zeptal a odpověděl -> 2 země?
                                showMessage(2);
                                return;
                            }
                        case 1:
                            {
                                // NE
                                // (jsem se zeptal a odpověděl)
                                state = 0;
                                return;
                            }
                    }
                    return;
                }

            case 2:
                {
                    // select country to send score to
                    Random random = new Random();
                    switch (selected) {
                        case 0:
                            {
                                // ČR: Send SMS to 9030904
                                String check = "";
                                String code = "";
                                // Scores must be non-negative: a minus sign would reach
                                // Integer.parseInt as a lone character and throw.
                                check += Integer.toString(RecordStorage.score2/10);
                                check += Integer.toString(RecordStorage.score1/10);
                                check += Integer.toString(1);
                                int checksum = 0;
                                int length = check.length();
                                for (int i=length-1; i>=0; i--) {
                                    String digit = check.substring(i,i+1);
                                    int digitValue = Integer.parseInt(digit);
                                    checksum += digitValue;
                                }
                                // The layout is checksum tens, the last three digits of score2/10,
                                // all of score1/10, checksum hundreds, 0, 1, checksum units; the
                                // example gives "123450016".
                                code += Integer.toString(checksum%100/10);
                                // Only the lowest three digits of score2/10 enter the code; 1234
                                // contributes 2, 3 and 4.
                                code += Integer.toString((RecordStorage.score2/10%1000)/100);
                                code += Integer.toString((RecordStorage.score2/10%100)/10);
                                code += Integer.toString((RecordStorage.score2/10%10));
                                code += Integer.toString(RecordStorage.score1/10);
                                code += Integer.toString(checksum%1000/100);
                                code += Integer.toString(0);
                                code += Integer.toString(1);
                                code += Integer.toString(checksum%10);
                                code = encodeCode(code,  random.nextInt(10));
                                SmsSender smsSender = new SmsSender();
                                smsSender.send("9030904", "LW SCORE " + code);
                                return;
                            }
                        case 1:
                            {
                                // SR: Send SMS for 0,2€ to 7605
                                String check = "";
                                String code = "";
                                check += Integer.toString(RecordStorage.score2/10);
                                check += Integer.toString(RecordStorage.score1/10);
                                check += Integer.toString(1);
                                int checksum = 0;
                                int length = check.length();
                                for (int i=length-1; i>=0; i--) {
                                    String digit = check.substring(i,i+1);
                                    int digitValue = Integer.parseInt(digit);
                                    checksum += digitValue;
                                }
                                code += Integer.toString(checksum%100/10);
                                code += Integer.toString((RecordStorage.score2/10%1000)/100);
                                code += Integer.toString((RecordStorage.score2/10%100)/10);
                                code += Integer.toString((RecordStorage.score2/10%10));
                                code += Integer.toString(RecordStorage.score1/10);
                                code += Integer.toString(checksum%1000/100);
                                code += Integer.toString(0);
                                code += Integer.toString(1);
                                code += Integer.toString(checksum%10);
                                code = encodeCode(code,  random.nextInt(10));
                                SmsSender smsSender = new SmsSender();
                                smsSender.send("7605", "LW SCORE " + code);
                                return;
                            }
                        case 2:
                            {
                                // Zpět
                                showMessage(5);
                                return;
                            }
                    }
                    return;
                }

            case 3:
                {
                    // sendSuccessful
                    switch (selected) {
                        case 0:
                            {
                                state = 0;
                                return;
                            }
                    }
                    return;
                }

            case 4:
                {
                    // sendFailed
                    switch (selected) {
                        case 0:
                            {
                                state = 0;
                                return;
                            }
                    }
                    return;
                }

            case 5:
                {
                    // ask again
                    switch (selected) {
                        case 0:
                            {
                                // ANO
                                showMessage(2);
                                return;
                            }
                        case 1:
                            {
                                // NE
                                state = 0;
                            }
                    }
                    return;
                }

            // Any other state is ignored.
            default:
                {
                    return;
                }
        }

    }

    /**
     * The tap's x picks any option column it falls in, even above the strip; activation needs y
     * inside the button strip.
     */
    public static void pointerPressed (int x, int y) {

        int countOptions = options[state].length;
        for (int i=0; i<countOptions; i++) {
            if (x >= ((screenWidth>>1)-(boxWidth>>1)+(i*boxWidth/countOptions))  && x < (((screenWidth>>1)-(boxWidth>>1))+(((i+1)*boxWidth)/countOptions))) {
                selected = i;
            }
        }
        if (y >= (screenHeight>>1)+(boxHeight>>1)-4-lineHeight && y <= (screenHeight>>1)+(boxHeight>>1)) {
            activate();
        }

    }




    /**
     * Reads digits right to left, maps each through row m of codeChars, and advances the row by 3
     * modulo 10. Every character must be a digit, or parseInt throws.
     */
    private static String encodeCode (String code, int position) {
        String result = "";
        int m = position;
        int length = code.length();
        for (int i=length-1; i>=0; i--) {
            String digit = code.substring(i,i+1);
            int digitValue = Integer.parseInt(digit);
            result += codeChars[m][digitValue];
            if (m+3 > 9) {
                m = m + 3 - 10;
            } else {
                m = m + 3;
            }
        }
        // Appends the row reached after the last digit; nine digits starting at row 7 use rows
        // 7,0,3,6,9,2,5,8,1 and append 4, from which 4-27 mod 10 recovers 7.
        result += m;
        return result;
    }

}
