// Stand-in for the B4A runtime's WebViewWrapper: a WebView whose navigations are decided by <name>_overrideurl.
package anywheresoftware.b4a.objects;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class WebViewWrapper extends AbsObjectWrapper<WebView> {
	public void Initialize(final BA ba, String eventName) {
		final String event = eventName.toLowerCase(BA.cul) + "_overrideurl";
		WebView wv = new WebView(ba.context);
		// Only OverrideUrl is raised here; B4A's WebView also raises PageFinished.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return Boolean.TRUE.equals(ba.raiseEvent(WebViewWrapper.this, event, url));
			}
		});
		setObject(wv);
	}

	public void LoadUrl(String url) {
		getObject().loadUrl(url);
	}
}
