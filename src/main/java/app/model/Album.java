package app.model;

/**
 * Collect menu record; its id keys OfflineStore.addCollect and collect-change notifications.
 */
public final class Album {
    public String id;
    public String name;
    public String pic;
}
