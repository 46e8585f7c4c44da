package app.model;

/**
 * Record of id, name, picture and subtitle, with a toString that renders all four fields as
 * name='value' pairs.
 */
public final class Catalog {
    public String id;
    public String name;
    public String pic;
    public String subtitle;

    @Override
    public String toString() {
        return "Catalog{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
