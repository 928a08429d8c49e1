/*
 * Mutable record of public counters, flags, a timestamp and five lists; the lists start null, and
 * nothing here initialises or validates any field.
 */
package app.match;

import java.util.ArrayList;

public class SaveData {
    public int lives;
    public int level;
    public int index;
    public int score;
    public int count;
    public boolean ready;
    public boolean active;
    public boolean enabled;
    public boolean visible;
    public long timestamp;
    public ArrayList<Integer> values;
    public ArrayList<String> names;
    public ArrayList<String> descriptions;
    public ArrayList<String> tags;
    public ArrayList<Boolean > flags;


}
