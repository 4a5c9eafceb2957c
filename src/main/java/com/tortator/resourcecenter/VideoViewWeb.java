/*
 * Shows a web page or video whose URL and mode flag come from the launching intent's extras.
 * onCreate wires the layout views and loads only if a network check passes; otherwise it shows a
 * no-network panel whose try-again button repeats that check. loadWebView either loads into the
 * layout's WebView, with a client that toggles the progress bar, or builds an HTML5WebView that
 * replaces the whole content view. Back press and destruction blank or stop whichever of the two
 * views exist.
 */
package com.tortator.resourcecenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tortator.manager.HTML5WebView;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

/**
 * Video view activity class it shows the tools & product videos
 * 
 */
public class VideoViewWeb extends Activity {
	private ProgressBar mProgressBar;
	private Bundle mBundle;
	private LinearLayout mLlNoNetwork;
	private Button mBtnTryAgain;
	private WebView myWebView;
	HTML5WebView mWebView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view_web);
		// The extras are kept for loadWebView, which reads the "flag" int and the "url" string
		// from them.
		mBundle = getIntent().getExtras();
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mLlNoNetwork = (LinearLayout)findViewById(R.id.ll_no_network);
		mBtnTryAgain = (Button)findViewById(R.id.btn_try_again);
		myWebView = (WebView) (findViewById(R.id.webView1));
		// JavaScript is enabled only on the layout view; the HTML5 path creates its own view.
		myWebView.getSettings().setJavaScriptEnabled(true);
		
		if(Utility.isNetworkAvailable(this)){
			mLlNoNetwork.setVisibility(View.INVISIBLE);
			loadWebView();
		}else{
			mLlNoNetwork.setVisibility(View.VISIBLE);
		}
		
		// Each successful tap calls loadWebView again, so on the plain path the URL reloads and a
		// new client replaces the old one.
		mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.isNetworkAvailable(VideoViewWeb.this)){
					mLlNoNetwork.setVisibility(View.INVISIBLE);
					loadWebView();
				}else{
					mLlNoNetwork.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	
	public void loadWebView(){
		// flag 7 opens the url in the plain web view, anything else uses the HTML5 player
		if(mBundle.getInt("flag") == Constants.COURSES_CATEGORY_ID_RESPONSE){
			myWebView.loadUrl(mBundle.getString("url"));
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The bar stays visible from page start until onPageFinished hides it.
					mProgressBar.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}
				
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					mProgressBar.setVisibility(View.INVISIBLE);
					super.onPageFinished(view, url);
				}
				  
				  
			});
		}else{
			playVideoUsingHTML5Player();
		}
	}
	
	private void playVideoUsingHTML5Player() {
		 // After setContentView below, the layout's progress bar and no-network panel are no
		 // longer on screen.
		 mWebView = new HTML5WebView(this);
		 mBundle = getIntent().getExtras();
		 mWebView.loadUrl(mBundle.getString("url"));
		 mWebView.getSettings().setSupportZoom(false);
		 setContentView(mWebView.getLayout());
	}

	public String getHTML() {
     // Wraps the URL in an iframe with "?fs=0" appended directly, so a url "u" gives src "u?fs=0".
     String html = "<iframe class=\"youtube-player\" "
                + "style=\"border: 0; width: 100%; height: 95%;"
                + " padding:0px; margin:0px\" "
                + "id=\"ytplayer\" type=\"text/html\" "
                + "src=\"" + mBundle.getString("url") + "?fs=0\" "
                + "frameborder=\"0\">\n" + "</iframe>\n";
      return html;
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, each existing view is switched to about:blank so that
		// the content still loaded in it, such as playing media, is replaced.
		super.onBackPressed();
		if (mWebView != null) {
			mWebView.goBack();
			mWebView.loadUrl("about:blank");
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
			}
		}
		if (myWebView != null) {
			myWebView.loadUrl("about:blank");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWebView is set only when the HTML5 path ran, so both views are null-checked.
		if (myWebView != null) {
			myWebView.stopLoading();
		}
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}
	
}
