/*
 * Serializable record of one scheduled reminder, with static helpers that turn a list of reminders
 * into Base64 text through Java object serialization and back. toTextual wraps a single reminder
 * in a one-element list, so both directions work on an ArrayList. Checked stream exceptions are
 * rethrown unchecked as RuntimeException. Apart from when and choice, every field is set only by
 * the constructor.
 */
package com.example.clientapp.reminders;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;

public class ScheduledReminder implements Serializable {

    /**
     * Fixed so that previously stored text keeps deserializing; changing it makes fromTextual fail
     * with an InvalidClassException wrapped in a RuntimeException.
     */
    private static final long serialVersionUID = 1L;

    private static String bytesToBase64(byte[] bytes) {
        // Base64.DEFAULT output wraps long text with line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private static byte[] base64ToBytes(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    @SuppressWarnings("unused")
    public static String toTextual(ScheduledReminder reminder) {
        ArrayList<ScheduledReminder> reminders = new ArrayList<ScheduledReminder>();
        reminders.add(reminder);
        return toTextual(reminders);
    }

    /**
     * The whole list is serialized in one writeObject call, so each reminder's Calendar is written
     * along with it.
     */
    public static String toTextual(ArrayList<ScheduledReminder> reminders) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutput oo = new ObjectOutputStream(baos);
            oo.writeObject(reminders);
            String s = bytesToBase64(baos.toByteArray());
            return s;
        } catch (StreamCorruptedException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses toTextual. The unchecked cast assumes the text came from toTextual, and malformed
     * Base64 or stream data surfaces as an unchecked exception.
     */
    public static ArrayList<ScheduledReminder> fromTextual(String s) {
        byte[] bytes = base64ToBytes(s);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            ObjectInput oi = new ObjectInputStream(bais);
            @SuppressWarnings("unchecked")
            final ArrayList<ScheduledReminder> list = (ArrayList<ScheduledReminder>) oi.readObject();
            return list;
        } catch (StreamCorruptedException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private int mId;
    private String mTag;
    private int image;
    private String name;
    private String description;

    private Calendar when;
    /**
     * Repeat interval; isPeriodic counts only values above zero as periodic, so zero or a negative
     * value marks the reminder as non-periodic.
     */
    private long period;
    private String choice;

    public ScheduledReminder(int id, String tag, int image, String name, String description, Calendar when, long period) {
        super();

        this.mId = id;
        this.mTag = tag;
        this.image = image;

        this.name = name;
        this.description = description;
        this.when = when;
        this.period = period;

        this.choice = ""; // Choose manually with choose() method.
    }

    public int getId() {
        return mId;
    }

    public String getTag() {
        return mTag;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Calendar getWhen() {
        return when;
    }

    public void setWhen(Calendar when) {
        this.when = when;
    }

    public long getPeriod() {
        return period;
    }

    public boolean isPeriodic() {
        return period > 0;
    }

    public void choose(String choice) {
        this.choice = choice;
    }

    public String getChoice() {
        return this.choice;
    }
}
