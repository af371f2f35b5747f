/*
 * Credits screen that shows a bundled HTML page in a WebView and lets the user follow its links
 * inside that same view. Link taps are intercepted: mailto links go to an email app, and any other
 * URL loads in place and sets mUrlLoad. The back key then returns to the credits page once before
 * leaving the screen. The followed URL and its flag are saved and restored when the activity state
 * is lost.
 */
package com.fensalia.selmemex.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.utils.Logger;

public class CreditsActivity extends DefaultActivity {

    private WebView mHtmlViewer;
    private String mUrl;
    private boolean mUrlLoad;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        super.initBackButton();
        super.setHeaderTitle(getString(R.string.main_menu_credits));

        mHtmlViewer = (WebView) findViewById(R.id.htmlViewer);
        mHtmlViewer.getSettings().setJavaScriptEnabled(true);
        mHtmlViewer.getSettings().setBuiltInZoomControls(true);
        mHtmlViewer.getSettings().setSupportZoom(true);
        mHtmlViewer.getSettings().setUseWideViewPort(true);
        mHtmlViewer.getSettings().setLoadWithOverviewMode(true);

        loadHomeCredit();

        // The anonymous WebViewClient uses this reference as the context for its toast.
        mContext = this;

        mHtmlViewer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the link was handled here, so the WebView
                // does not try to navigate to the mailto URL itself.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/plain");
                    intent.setData(Uri.parse(url));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e);
                        Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // mUrl and mUrlLoad record the followed page so that back handling and state
                // saving know a page other than the credits page is showing.
                mUrl = url;
                view.loadUrl(url);
                mUrlLoad = true;
                return true;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // A back press on a followed page reloads the credits page and clears the flag, and the
        // next press leaves the screen. Because the flag is a single boolean, one press returns to
        // credits even after several links.
        if (mUrlLoad) {
            loadHomeCredit();
            mUrlLoad = false;
        } else {
            super.onBackPressed();
        }
    }

    private void loadHomeCredit() {

        String pathToHtml = "file:///android_asset/html/";
        pathToHtml += "credits.html";
        mHtmlViewer.loadUrl(pathToHtml);
        mHtmlViewer.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11 onward, hence the version check. The WebView is
        // then drawn in a software layer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mHtmlViewer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already loaded the credits page, so a saved followed URL
        // replaces that page when mUrlLoad was true.
        mUrl = savedInstanceState.getString("credit_activity_url");
        mUrlLoad = savedInstanceState.getBoolean("credit_activity_url_load");
        if (mUrlLoad) {
            mHtmlViewer.loadUrl(mUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putString("credit_activity_url", mUrl);
        outState.putBoolean("credit_activity_url_load",mUrlLoad);
    }
}
