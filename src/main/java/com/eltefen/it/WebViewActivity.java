package com.eltefen.it;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnotor.utils.Utils;

/**
 * Shows the page named by the String extra URL in a WebView. DictionaryActivity.showFaq opens it
 * with the FAQ page, file:///android_asset/faq/<language code>.htm.
 */
public class WebViewActivity extends AppCompatActivity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Built in code with no layout; the WebView fills the whole screen.
			webView = new WebView(this);
			setContentView(webView);
			String url = getIntent().getStringExtra("URL");
			// Without a URL the screen stays empty; Back closes it.
			if (url != null) {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (webView != null) {
				// Releases the WebView before the activity goes. It is null when onCreate failed
				// before creating it.
				webView.destroy();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		super.onDestroy();
	}
}
