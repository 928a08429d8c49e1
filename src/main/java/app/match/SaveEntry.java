package app.match;

/**
 * name, path and label have getters. updated and created can only be set here.
 */
public class SaveEntry {

    private  String name;
    private  String path;
    private long updated;
    private  long created;
    private String label;

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
