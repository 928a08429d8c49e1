package app.match;

/**
 * One room invite in the challenge list. path holds the inviter's avatar URL and updated the time
 * the invite arrived. name, path, label and roomId have getters; updated, created and fee can only
 * be set here.
 */
public class SaveEntry {

    private  String name;
    private  String path;
    private long updated;
    private  long created;
    private String label;
    private long fee;
    private String roomId;

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String path) {
        this.path = path;
    }

    public void setTime(long updated) {
        this.updated = updated;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
