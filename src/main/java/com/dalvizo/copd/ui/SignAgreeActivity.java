/*
 * Shows the user agreement: a title bar whose back button closes the screen, and a WebView that
 * loads the bundled user_pro.html with JavaScript enabled.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

public class SignAgreeActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_agree_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.sign_agree_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText("用户协议");
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.sign_agree_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/user_pro.html");
    }
}
