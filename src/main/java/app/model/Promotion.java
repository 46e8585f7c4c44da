package app.model;

/**
 * Record of six text fields describing one promoted item; toString prints each field as a
 * key='value' pair inside Cross{...}.
 */
public final class Promotion {
    public String title;
    public String description;
    public String icon;
    public String body;
    public String action;
    public String url;

    @Override
    public String toString() {
        return "Cross{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", body='" + body + '\'' +
                ", action='" + action + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
