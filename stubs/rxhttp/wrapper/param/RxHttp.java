// Stand-in for RxHttp (com.github.liujingxing.rxhttp): entry point creating request builders.
package rxhttp.wrapper.param;

public class RxHttp {

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }
}
