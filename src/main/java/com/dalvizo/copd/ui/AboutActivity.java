/*
 * Fills a fixed screen once in onCreate. The shared title bar gets the about title and a back
 * button that finishes the activity. The version line formats the installed version name from
 * AppInfoUtil into the about_version string.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.util.AppInfoUtil;

/**
 * 关于: the app's name and version, opened from the settings screen.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        ((TextView) findView(R.id.title_textView)).setText(R.string.about);
        findView(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findView(R.id.about_version)).setText(getString(R.string.about_version, AppInfoUtil.getVersionName(this)));
    }
}
