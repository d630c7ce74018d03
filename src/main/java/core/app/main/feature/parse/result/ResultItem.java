package core.app.main.feature.parse.result;

/** A link the deep parse found: its name (the row's label) and address. */
public class ResultItem {
    public String label;
    private String name;
    private final String url;

    public ResultItem(String name, String url) {
        this.name = name;
        this.label = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.label = name;
    }

    public String getUrl() {
        return url;
    }
}
