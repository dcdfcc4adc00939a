/*
 * Shows the About screen and fills its text view with the installed app's version name. The
 * version is read from the PackageManager when the view is set up; if it can't be read, the text
 * already in the layout stays as it is.
 */
package com.sylario.kcqscooter.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sylario.kcqscooter.R;

public class AboutActivity extends BaseActivity {

    private TextView mTvVersion;

    @Override
    int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    void initView() {
        mTvVersion = findViewById(R.id.about_text);
        String versionName = getVersionName();
        // getVersionName returns null when the package lookup fails, so the layout's text is
        // replaced only when a real, non-empty version was found.
        if (!TextUtils.isEmpty(versionName)) {
            mTvVersion.setText(versionName);
        }
    }

    @Override
    void setListener() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName; if the lookup
     * throws NameNotFoundException, the stack trace is printed and null is returned.
     */
    public String getVersionName() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
