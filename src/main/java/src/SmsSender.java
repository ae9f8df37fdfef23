package src;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Activation SMS sender
 *
 * <p>Sends a short SMS on the worker thread of this class.
 * The SMS body looks like {@code p g360 <smsKey>} where {@code smsKey} is derived from
 * the secret code {@link MenuCanvas#secretCode} XOR'd with 0x721A0.</p>
 *
 * <p>On failure the {@code how-to-buy} text is shown as a fallback. A score sent from the
 * score dialog (open in state 2 while its SMS goes out) then shows message 3 on success or
 * message 4 on failure; a buying SMS leaves the dialog closed.</p>
 */
public final class SmsSender implements Runnable {

    private String phoneNumber;
    private String payload;

    /**
     * Queues a SMS for sending.
     * The actual send happens on a background thread (see {@link #run()}).
     *
     * @param phone   destination phone number as a string (e.g. {@code "7603"})
     * @param message SMS body
     */
    public final void send(String phone, String message) {
        // The worker thread reads these fields, so reuse an instance only after its send has
        // finished.
        this.phoneNumber = phone;
        this.payload = message;
        new Thread(this).start();
    }

    /** Background thread that performs the actual SMS send. */
    public final void run() {
        TextMessage textMessage = null;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection)Connector.open("sms://" + this.phoneNumber);
            textMessage = (TextMessage)connection.newMessage("text");
            textMessage.setPayloadText(this.payload);
            connection.send(textMessage);
            connection.close();
            // State 2 means the score dialog is waiting on this SMS; a purchase SMS leaves it
            // alone.
            if (ScoreDialog.state == 2) {
                ScoreDialog.showMessage(3);
            }
        }
        catch (Exception e) {
            // Runs on the sender thread and swaps the menu screen from outside the menu's loop.
            // The text repeats the current smsKey so the SMS can be sent by hand.
            MenuCanvas.wrapText("Aplikace nemohla odeslat aktivační SMS. Chcete-li hru zakoupit, odešlete SMS ve tvaru:## p g360 " + MenuCanvas.smsKey + "## na číslo:# 9030930 pro ČR# 7603 pro SR");
            MenuCanvas.currentItems = MenuCanvas.howToBuyItems;
            if (ScoreDialog.state == 2) {
                ScoreDialog.showMessage(4);
            }
        }
    }
}
