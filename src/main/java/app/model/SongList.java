package app.model;

/**
 * Recommended song list entry passed in bulk to DiscoveryPresenter.addSongLists; toString prints
 * id, name and pic.
 */
public final class SongList {
    public String id;
    public String name;
    public String pic;

    @Override
    public String toString() {
        return "SongList{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
