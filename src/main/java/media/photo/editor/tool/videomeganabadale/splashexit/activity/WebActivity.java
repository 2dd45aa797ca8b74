/*
 * Shows the address held in Globals.privacyPolicy, which stays empty until a splash answer
 * supplies a privacy_link. Setting a plain WebViewClient keeps followed links inside this WebView
 * instead of handing them to a browser app.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Globals.privacyPolicy);
    }
}
