// Stand-in for RxHttp (com.github.liujingxing.rxhttp): a form POST sent with OkHttp, its JSON body parsed with Gson.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;

public class RxHttpFormParam {

    private final String url;
    private final List<String> keys = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        keys.add(key);
        values.add(value == null ? "" : String.valueOf(value));
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            try {
                Call call = RxHttpPlugins.getOkHttpClient().newCall(buildRequest());
                emitter.setCancellable(call::cancel);
                emit(call, type, emitter);
            } catch (Throwable t) {
                emitter.tryOnError(t);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static <T> void emit(Call call, Class<T> type, ObservableEmitter<T> emitter) throws IOException {
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A failed status comes out here as a plain IOException. Real RxHttp throws its
                // own HttpStatusCodeException, which carries the status code, so code that checks
                // for that type finds no match.
                throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + response.request().url());
            }
            T result = new Gson().fromJson(body.string(), type);
            if (result == null) {
                throw new IOException("empty response body for " + response.request().url());
            }
            emitter.onNext(result);
            emitter.onComplete();
        }
    }

    private Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keys.size(); i++) {
            form.add(keys.get(i), values.get(i));
        }
        return new Request.Builder().url(fullUrl()).post(form.build()).build();
    }

    private String fullUrl() {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = RxHttpPlugins.getBaseUrl();
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.isEmpty() && !base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }
}
