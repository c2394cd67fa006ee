// Stand-in for Android's legacy android.net.http.AndroidHttpClient, which android-all lacks.
// Volley only names it in a branch for SDK < 9; the JVM verifier needs the type to exist.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException("legacy Apache HTTP is not available");
    }
}
