/*
 * Plain holder of four strings and a PlayerProfile; every field starts null, and the accessors
 * store and return values unchanged, with no checks.
 */
package app.match;

import model.PlayerProfile;

public class ItemInfo {

    private String description;
    private String group;
    private String code;
    private String label;
    /**
     * Typed PlayerProfile despite its name; setLayout stores the given reference, so later changes
     * to that profile show through getLayout.
     */
    private PlayerProfile layout;

    public String getDescription() {
        return this.description;
    }

    public String getLabel() {
        return this.label;
    }

    public String getGroup() {
        return this.group;
    }

    public String getCode() {
        return this.code;
    }

    public PlayerProfile getLayout() {
        return this.layout;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLayout(PlayerProfile layout) {
        this.layout = layout;
    }
}
