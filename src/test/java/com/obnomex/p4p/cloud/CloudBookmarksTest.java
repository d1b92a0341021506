/*
 * Fills a file-backed cloud store under the app's files dir with key-value entries in kv/ and data
 * files in files/, initialises CloudBookmarksManager before the app state exists, then starts the
 * app and checks the parsed bookmarks. It covers ids, data files, the JSON round trip and date
 * parts, text loaded later into events and views, saving text and bitmap data, detection of a
 * downloaded PDF, and deletion that removes both the entry and its file.
 */
package com.obnomex.p4p.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.epaper.MainActivity;
import com.obnomex.epaper.TestBackend;
import com.obnomex.events.EV;
import com.obnomex.p4p.App;
import com.obnomex.util.TextUtils;
import com.obnomex.util.images.ImageManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudBookmarksTest {

	/**
	 * Written in the exact key order and form that toJSONObject produces, so the round trip below
	 * can compare strings once the added cbCloudKV key is removed.
	 */
	private static final String TEXT_CUT = "{\"cbType\":\"text_cut\",\"cbPdfId\":101,\"cbPdfGroupId\":5,"
			+ "\"cbRawPageNo\":1,\"cbRequirePdf\":false,\"cbTimestamp\":300,\"cbReleaseDate\":1797336000000,"
			+ "\"cbPlatform\":\"android\",\"cbCloudFile\":{\"name\":\"t.txt\"}}";

	private File mStore;

	private void put(String path, String text) throws Exception {
		File f = new File(mStore, path);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f, StandardCharsets.UTF_8)) {
			w.write(text);
		}
	}

	@Test
	public void readsBookmarksKeptInTheCloudStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mStore = new File(app.getFilesDir(), "cloud");
		put("kv/t", TEXT_CUT);
		put("files/t.txt", "Grüße");
		// org.json accepts single-quoted JSON, so this entry and the next parse; kv/x is not JSON
		// and is skipped, leaving three bookmarks.
		put("kv/c", "{'cbType':'cut_out','cbPdfId':12,'cbPdfGroupId':5,'cbRawPageNo':1,'cbRequirePdf':false,"
				+ "'cbTimestamp':200,'cbReleaseDate':0,'cbCloudFile':{'name':'c.png'}}");
		put("kv/b", "{'cbType':'bookmark','cbPdfId':101,'cbPdfGroupId':5,'cbRawPageNo':2,'cbRequirePdf':true,"
				+ "'cbTimestamp':100,'cbReleaseDate':0}");
		put("kv/x", "no bookmark");
		// as the app does: read before the state exists
		CloudBookmarksManager.init(app);
		MainActivity a = TestBackend.startApp();

		List<CloudBookmark> list = new ArrayList<>(CloudBookmarksManager.get().getBookmarks());
		// Newest timestamp first gives t (300), c (200), b (100), the order unpacked below.
		list.sort(CloudBookmark.getComparatorByLatestTimestamp());
		assertEquals(3, list.size());
		CloudBookmark t = list.get(0), c = list.get(1), b = list.get(2);
		assertEquals("t", t.getId());
		assertEquals(new File(mStore, "files/t.txt"), t.getDataFile());
		// b has no cloud file, so its data file is a thumb in its document's PDF cache dir rather
		// than a file in the store.
		assertEquals(new File(App.get().getZipDirForDoc(b.getPdfDocument()).getPdfCacheDir(), "1.thumb"),
				b.getDataFile());
		JSONObject js = t.toJSONObject();
		js.remove("cbCloudKV");
		assertEquals(TEXT_CUT, js.toString());
		// The year, month and day are derived from cbReleaseDate.
		assertEquals(2026, t.getYear());
		assertEquals(11, t.getMonth());
		assertEquals(15, t.getDayOfMonth());

		List<String> texts = new ArrayList<>();
		EV.register(CloudBookmark.EV_CLOUD_BOOKMARK_CONTENT_UPDATED, (e, p) -> texts.add(((CloudBookmark) p).getText()));
		// The text is not read at parse time; it arrives later with the content-updated event.
		assertNull(t.getText());
		TestBackend.waitFor(() -> !texts.isEmpty());
		assertEquals("Grüße", texts.get(0));
		TextView tv = new TextView(a);
		a.addContentView(tv, new LayoutParams(-2, -2));
		t.loadTextToView(tv);
		TestBackend.waitFor(() -> "Grüße".contentEquals(tv.getText()));
		// the view rebound to a cached bookmark keeps it, and a bookmark without a date still saves
		put("files/u.txt", "alt");
		CloudBookmark u = new CloudBookmark();
		u.mType = CloudBookmark.TYPE_TEXT_CUT;
		u.mCloudFile = new CloudFile("u.txt", new File(mStore, "files/u.txt"));
		Executor disk = ImageManager.get().getLoadFromDiskExecutor();
		// Blocking the single disk thread holds back both loads queued below, u's before t's, for
		// the same view; after release, u's load must not replace the text t put in the view.
		CountDownLatch rebound = new CountDownLatch(1);
		disk.execute(() -> {
			try {
				rebound.await();
			} catch (InterruptedException e) {
			}
		});
		u.loadTextToView(tv);
		t.loadTextToView(tv);
		rebound.countDown();
		boolean[] loaded = { false };
		// ImageManager's executor is single-threaded, so this marker runs only after every load
		// queued before it, and the idle then delivers their main-thread posts.
		disk.execute(() -> loaded[0] = true);
		TestBackend.waitFor(() -> loaded[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Grüße", tv.getText().toString());
		assertEquals(0, u.toJSONObject().getLong("cbReleaseDate"));

		File saved = new File(a.getFilesDir(), "s.txt");
		t.setFileData("neu");
		// setFileData replaces the held text, and saveDataToPath writes it to the path given.
		assertTrue(t.saveDataToPath(saved.getPath()));
		assertEquals("neu", TextUtils.loadTextFile(saved));
		c.setFileData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(c.saveDataToPath(c.getDataFile().getPath()));
		// After saving, the bitmap is no longer held in memory, so loadImageToView has to read it
		// back from the data file.
		assertNull(c.getFileData());
		ImageView iv = new ImageView(a);
		c.loadImageToView(iv);
		TestBackend.waitFor(() -> iv.getDrawable() != null);

		assertFalse(b.isPdfDownloaded());
		App.get().getZipDirForDoc(b.getPdfDocument()).download(true);
		// isPdfDownloaded turns true once the zip download of b's document completes.
		TestBackend.waitFor(b::isPdfDownloaded);

		t.delete();
		// delete drops the bookmark from the manager and removes both its kv entry and its data
		// file.
		assertEquals(2, CloudBookmarksManager.get().getBookmarks().size());
		assertFalse(new File(mStore, "kv/t").exists());
		assertFalse(new File(mStore, "files/t.txt").exists());
	}
}
