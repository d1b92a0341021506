/*
 * Downloads document 101 from the test backend, opens article a1 from the main activity and checks
 * that the started intent targets MOLArticleActivity and that the article's WebView loads a1.html
 * from the document's unzipped directory.
 */
package com.obnomex.epaper.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnomex.epaper.MainActivity;
import com.obnomex.epaper.TestBackend;
import com.obnomex.p4p.App;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.util.download.zip.ZipDir;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MOLArticleActivityTest {

	@Test
	public void openArticleShowsItsHtml() throws Exception {
		MainActivity main = TestBackend.startApp();
		PdfDocument doc = App.get().getState().getPdfPlaces().findDocumentById(101);
		ZipDir zip = App.get().getZipDirForDoc(doc);
		zip.download(true);
		// The article HTML comes from the document zip, so the download must reach READY before
		// openArticle for a1.html to exist in zip.getDir().
		TestBackend.waitFor(() -> zip.getStatus() == ZipDir.READY);

		main.openArticle(doc, "a1", null);
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is used to build the article activity by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MOLArticleActivity.class.getName(), intent.getComponent().getClassName());
		MOLArticleActivity article = Robolectric.buildActivity(MOLArticleActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the content frame, which requires the
		// activity to set it as its content view.
		WebView web = (WebView) ((ViewGroup) article.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Uri.fromFile(new File(zip.getDir(), "a1.html")).toString(), shadowOf(web).getLastLoadedUrl());
	}
}
