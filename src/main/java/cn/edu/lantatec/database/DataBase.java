package cn.edu.lantatec.database;

/**
 * An online database: its name and the URL to which a search keyword is appended.
 */
public class DataBase {

    private String name;
    private String url;

    /**
     * The search appends the keyword directly to url, so url must end where the query value
     * begins.
     */
    public DataBase(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
