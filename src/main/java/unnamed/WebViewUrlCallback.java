package unnamed;

import android.webkit.ValueCallback;

import com.liulishuo.thanos.webview.WebViewPerformanceHandler;
import com.liulishuo.thanossdk.utils.TimeUtils;

/**
 * Keeps the url, since the received value alone does not say which page it came from.
 */
public class WebViewUrlCallback implements ValueCallback<String> {

    private String url;

    public WebViewUrlCallback(String url) {
        this.url = url;
    }

    // Hands the script result for this url to the webview performance handler.
    @Override
    public void onReceiveValue(String value) {
        WebViewPerformanceHandler.INSTANCE.onPageFinished(TimeUtils.INSTANCE.currentTimeMicros(), this.url, value);
    }
}
