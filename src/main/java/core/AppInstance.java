package core;

/** The app as the analytics connector sees it: whether it follows data-collection changes, and the default. */
public class AppInstance {

    private final boolean tracksDataCollection;
    private final boolean dataCollectionDefaultEnabled;

    public AppInstance(boolean tracksDataCollection, boolean dataCollectionDefaultEnabled) {
        this.tracksDataCollection = tracksDataCollection;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /** Whether DataCollectionChange events of this app switch measurement on and off. */
    public boolean tracksDataCollection() {
        return tracksDataCollection;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
