package core;

/** Published when the app's data-collection switch changes. */
public class DataCollectionChange {

    public final boolean enabled;

    public DataCollectionChange(boolean enabled) {
        this.enabled = enabled;
    }
}
