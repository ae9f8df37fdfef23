/*
 * Keeps the settings and two scores in MIDP record stores, each store holding one record built
 * with DataOutputStream. Every save deletes and recreates its store, so the lone record is the one
 * loads fetch with ID 1. loadSettings reads the fields in the exact order saveSettings writes
 * them, straight into static fields of MenuCanvas2 and MenuCanvas. Every failure is swallowed, so
 * a missing or short record leaves the fields it did not reach unchanged.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Utility class for persistent storage of settings, activation state and scores
 */
public final class RecordStorage {

    // Scores loaded from the "Score1" and "Score2" stores
    public static int score1 = 0;
    public static int score2 = 0;

    /** Rewrites the settings store with the current settings and activation state. */
    public static void saveSettings() {
        javax.microedition.rms.RecordStore recordStore = null;
        String name = "Nastaveni";
        try {
            // Deleting first leaves a fresh store whose single record gets ID 1; a missing store
            // just throws here and is ignored.
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {}
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // This sequence is the record format; loadSettings reads exactly the same order, so
            // any change must be made in both.
            dos.writeInt(MenuCanvas2.key1Code);
            dos.writeInt(MenuCanvas2.key2Code);
            dos.writeInt(MenuCanvas2.key3Code);
            dos.writeInt(MenuCanvas2.key4Code);
            dos.writeInt(MenuCanvas2.graphicsLevel);
            dos.writeInt(MenuCanvas2.menuStyle);
            dos.writeBoolean(MenuCanvas2.firstRun);
            // Writes -5 once activated, otherwise the current secretCode; loadSettings returns
            // either value through pendingCode.
            dos.writeInt(MenuCanvas.pendingCode == -5 ? -5 : MenuCanvas.secretCode);
            dos.writeInt(MenuCanvas2.key5Code);
            byte[] record = baos.toByteArray();
            recordStore.addRecord(record, 0, record.length);
        }
        catch (Exception e) {
        }
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    public static void loadSettings() {
        String name = "Nastaveni";
        javax.microedition.rms.RecordStore recordStore = null;
        try {
            // Opening without create throws when nothing was saved yet, leaving every field as it
            // was.
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            byte[] record = recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            MenuCanvas2.key1Code = dis.readInt();
            MenuCanvas2.key2Code = dis.readInt();
            MenuCanvas2.key3Code = dis.readInt();
            MenuCanvas2.key4Code = dis.readInt();
            // Written as int but narrowed to short on load.
            MenuCanvas2.graphicsLevel = (short)dis.readInt();
            MenuCanvas2.menuStyle = (short)dis.readInt();
            MenuCanvas2.firstRun = dis.readBoolean();
            // Goes into pendingCode, not secretCode; generateCode decides what the value means.
            MenuCanvas.pendingCode = dis.readInt();
            MenuCanvas2.key5Code = dis.readInt();
        }
        catch (Exception e) {
        }
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    public static void saveScore(int playerScore, boolean getOtherstore) {
        javax.microedition.rms.RecordStore recordStore = null;
        // false selects store Score1, true selects Score2.
        int store = !getOtherstore ? 1 : 2;
        String name = "Score" + store;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {}
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Replaces the whole store with this one score, without comparing it to the old value.
            dos.writeInt(playerScore);
            byte[] record = baos.toByteArray();
            recordStore.addRecord(record, 0, record.length);
        }
        catch (Exception e) {
        }
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    public static void loadScore(boolean getOtherstore) {
        javax.microedition.rms.RecordStore recordStore = null;
        int store = !getOtherstore ? 1 : 2;
        String name = "Score" + store;
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            byte[] record = recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            // Only the field matching the store is updated; if the store is missing it stays
            // unchanged.
            if (!getOtherstore) {
                RecordStorage.score1 = dis.readInt();
            } else {
                RecordStorage.score2 = dis.readInt();
            }
        }
        catch (Exception e) {
        }
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
        }
    }
}
