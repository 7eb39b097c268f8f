/*
 * Shows the app's bundled help page in a zoomable WebView, with a cancelable loading dialog that
 * is dismissed when the page finishes, on back, or when the activity is destroyed. The add and
 * recurring buttons are hidden, and the back button appears only when the preference enables it.
 */
package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity {
	
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Help");
		Button recurringIcon = (Button) findViewById(R.id.recursive_icon);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		recurringIcon.setVisibility(View.GONE);
		
		Button backButton = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference asks for it; otherwise it is hidden.
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else
			backButton.setVisibility(View.GONE);
		
		final WebView webView = (WebView) findViewById(R.id.content);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 
		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setFocusable(false);
		
		// The dialog is shown before loading starts and can be cancelled, so the user is not stuck
		// if the page never finishes.
		progressDialog = ProgressDialog.show(Help.this, "", "Loading...",true);
		progressDialog.setCancelable(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The null and isShowing checks make this do nothing if the dialog was already
				// cancelled or dismissed.
				if (progressDialog != null)
					if (progressDialog.isShowing())
						progressDialog.dismiss();
			}
		});
		
		webView.loadUrl("file:///android_asset/help.html");
	}
	
	@Override
	public void onBackPressed() {
		// A back press while the page is still loading dismisses the dialog and finishes;
		// super.onBackPressed runs in every case.
		if (progressDialog != null)
			if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			finish();
		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity goes, as on a rotation, is dismissed with it.
		if (progressDialog != null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		super.onDestroy();
	}
}
