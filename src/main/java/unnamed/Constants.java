/*
 * Two string pieces for assembling server URLs; changing DOMAIN changes the host of every URL
 * built from them.
 */
package unnamed;

/**
 * The app's servers are reached as URL_PREFIX + a subdomain + DOMAIN. No real host is named: runs
 * point the JVM's http.proxyHost/http.proxyPort at the stub server.
 */
public class Constants {
    public static final String URL_PREFIX = "http://";
    public static final String DOMAIN = "localhost";
}
