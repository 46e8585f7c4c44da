package app.model;

/**
 * Artist record for the discovery artist section; toString prints both fields as quoted pairs.
 */
public final class Artist {
    public String name;
    public String pic;

    @Override
    public String toString() {
        return "Artist{" +
                "name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
