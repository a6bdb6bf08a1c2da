package app.main;

/**
 * The web page that WebPageBridge drives; the web container that creates the bridge implements it.
 */
public interface WebPageHost {
    void close();

    void open(String url, String title);

    void showNavBar();

    void hideNavBar();

    void showEditor(String url);

    void setTitleBarEnabled(boolean enable);

    void setNavBarEnabled(boolean enable);

    void setOrientation(String orientation);

    void openInBrowser(String url);
}
