/*
 * Stand-in for the phone's SMS service (a device part, not rebuilt here): MicroEmulator looks this
 * class up for sms:// connections. It sends nothing over a network; send prints one line,
 * "SMS to <address>: <text>", on standard output. It is on the test and start classpath only.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        this.address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text(address);
    }

    /**
     * Gives null here; in WMA this returns a new message of that type with the given address.
     */
    public Message newMessage(String type, String messageAddress) {
        return null;
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public int numberOfSegments(Message message) {
        return 0;
    }

    public Message receive() throws IOException {
        return null;
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {

        private String address;
        private String payload;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
