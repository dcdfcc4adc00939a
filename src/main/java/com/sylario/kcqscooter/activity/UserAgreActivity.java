/*
 * Shows an HTML page bundled in the app's assets inside a WebView, loading it once when the view
 * is set up; the listener and click hooks are empty.
 */
package com.sylario.kcqscooter.activity;

import android.view.View;
import android.webkit.WebView;

import com.sylario.kcqscooter.R;

public class UserAgreActivity extends BaseActivity {
    private WebView webview;

    @Override
    int getContentViewId() {

        return R.layout.activity_user_agre;
    }

    @Override
    void initView() {
        webview = findViewById(R.id.webview);

        webview.loadUrl("file:///android_asset/kcqscooterprivacy.html");
    }

    @Override
    void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
