// Stand-in for RxHttp (com.github.liujingxing.rxhttp): holds the OkHttpClient and base URL used by RxHttp requests.
// The real base URL comes from a generated @DefaultDomain field; here it is set with setBaseUrl(String).
package rxhttp;

import okhttp3.OkHttpClient;

public final class RxHttpPlugins {

    private static final RxHttpPlugins plugins = new RxHttpPlugins();

    private OkHttpClient okClient;
    private String baseUrl = "";

    private RxHttpPlugins() {
    }

    public static RxHttpPlugins init(OkHttpClient okHttpClient) {
        plugins.okClient = okHttpClient;
        return plugins;
    }

    public RxHttpPlugins setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (plugins.okClient == null) {
            plugins.okClient = new OkHttpClient();
        }
        return plugins.okClient;
    }

    public static String getBaseUrl() {
        return plugins.baseUrl;
    }
}
