/*
 * Shows the privacy text screen: it sets the title bar to the use_privacy string and loads an HTML
 * page bundled in the app's assets into a WebView. It has no listeners or click handling.
 */
package com.sylario.kcqscooter.activity;

import android.view.View;
import android.webkit.WebView;

import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.view.AutoSplitTextView;

public class AgreeActivity extends BaseActivity {

    private HeadView mHeadView;
    private AutoSplitTextView mMsgTv;
    private WebView webview;

    @Override
    int getContentViewId() {
        return R.layout.activity_user_agre;
    }

    @Override
    void initView() {
        mHeadView = findViewById(R.id.rel_title);
        mHeadView.setTitleText(getString(R.string.use_privacy));

        webview = findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/" + "kcqscooterprivacy.html");
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    void setListener() {
    }
}
