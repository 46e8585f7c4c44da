package app.model;

/**
 * Entry for the discovery ranking section, passed in bulk to DiscoveryPresenter.addRankings;
 * toString prints its four fields inside Rank{...}.
 */
public final class Ranking {
    public String id;
    public String name;
    public String pic;
    public String subtitle;

    @Override
    public String toString() {
        return "Rank{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
