package fr.rendatec.strasbourg;

/**
 * Settings of the prebuilt transit database shipped in the assets, and the web services' base URLs.
 */
public final class Defaults {

    /**
     * Version stamped on the copied database; raising it makes the next start copy the asset again.
     */
    public static final int defaultCount = 1;

    /**
     * When TRUE, the asset is copied on every start, whatever the stored version.
     */
    public static final Boolean defaultFlag = Boolean.FALSE;

    /**
     * Base URL of a web service: the system property fr.rendatec.strasbourg.url.NAME when set (runs and
     * tests point it at the stand-in server), else the given URL.
     */
    public static String baseUrl(String name, String url) {
        return System.getProperty("fr.rendatec.strasbourg.url." + name, url);
    }

    private Defaults() {
    }
}
