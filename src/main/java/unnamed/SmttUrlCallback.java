package unnamed;

import com.liulishuo.thanos.webview.WebViewPerformanceHandler;
import com.liulishuo.thanossdk.utils.TimeUtils;
import com.tencent.smtt.sdk.ValueCallback;

/**
 * Mirrors WebViewUrlCallback for the smtt ValueCallback interface, a separate type the platform
 * callback cannot replace.
 */
public class SmttUrlCallback implements ValueCallback<String> {

    private String url;

    public SmttUrlCallback(String url) {
        this.url = url;
    }

    // Hands the script result for this url to the webview performance handler.
    @Override
    public void onReceiveValue(String value) {
        WebViewPerformanceHandler.INSTANCE.onPageFinished(TimeUtils.INSTANCE.currentTimeMicros(), this.url, value);
    }
}
