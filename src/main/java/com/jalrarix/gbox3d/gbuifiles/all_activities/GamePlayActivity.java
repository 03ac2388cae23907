/*
 * Loads the game at the url in the CONTENT_URL extra into a WebView with scripts and DOM storage
 * enabled.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;

/**
 * Plays the HTML5 game at the url of the extra CONTENT_URL.
 */
public class GamePlayActivity extends AppCompatActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_activity_gameplay);
        webview = findViewById(R.id.webview_game);
        // With a WebViewClient set, pages the game navigates to load in this view instead of being
        // handed to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(getIntent().getStringExtra("CONTENT_URL"));
    }
}
