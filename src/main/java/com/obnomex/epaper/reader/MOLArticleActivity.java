package com.obnomex.epaper.reader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.pdf.PdfReaderActivity;

import java.io.File;

/**
 * Article view: shows the article's <articleId>.html from the downloaded document's dir.
 */
public class MOLArticleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PdfDocument doc = App.get().getState().getPdfPlaces().findDocumentById(getIntent().getIntExtra(PdfReaderActivity.EXTRA_DOC_ID, 0));
        File article = new File(App.get().getZipDirForDoc(doc).getDir(), getIntent().getStringExtra(PdfReaderActivity.EXTRA_ARTICLE_ID) + ".html");

        WebView webView = new WebView(this);
        // The article is a file in the app's storage, which a WebView only reads when allowed.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(article).toString());
        setContentView(webView);
    }
}
