/*
 * Holds no state, so one instance can serve any number of calls; each call opens, reads and closes
 * its own connection.
 */
package sylara.neonphotoeffect.splash;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class JsonLoader {

    /** Fetches url with an HTTP GET and parses the body; null on any failure. */
    public JSONObject getJsonFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // The "\A" delimiter makes the scanner return the whole stream as one token. An
                // empty body has no token, so next() throws and the caller gets null.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } finally {
                // Runs in finally, so the connection is released even when reading or parsing
                // fails.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
