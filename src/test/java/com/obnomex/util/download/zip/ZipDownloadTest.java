/*
 * Tests of zip archives for documents. A download leaves a READY ZipDir whose files are unpacked
 * under ".zips", with the archive file gone. A fresh ZipDir for the same document sees the stored
 * result and reports a change when the tag or URL differs, and deleting it removes the directory
 * and posts a removal event. A document whose zip cannot be fetched ends NOT_PRESENT with a
 * download failure. With several URLs, the first one that works is kept.
 */
package com.obnomex.util.download.zip;

import static org.junit.Assert.*;

import com.obnomex.epaper.TestBackend;
import com.obnomex.events.EV;
import com.obnomex.p4p.App;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.p4p.model.PdfPlaces;
import com.obnomex.p4p.pdfmedia.PdfMediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTest {

	/**
	 * Names of received events, in arrival order; the waits below poll this list.
	 */
	private final List<String> mEvents = new ArrayList<>();

	private void listen(String ev) {
		EV.register(ev, (e, p) -> mEvents.add(e));
	}

	@Test
	public void downloadsDocumentIntoItsZipDir() throws Exception {
		TestBackend.startApp();
		PdfDocument doc = App.get().getState().getPdfPlaces().findDocumentById(101);
		ZipDir zd = App.get().getZipDirForDoc(doc);
		listen(zd.getEvQueueZipDirEvent());
		listen("evZipDirRemoved");
		zd.download(true);
		// Any event on the archive's own queue ends the wait.
		TestBackend.waitFor(() -> !mEvents.isEmpty());
		assertEquals(ZipDir.READY, zd.getStatus());
		assertEquals(100, zd.getDownloadProgress(100));
		assertEquals(".zips", zd.getDir().getParentFile().getName());
		assertTrue(new File(zd.getDir(), "io_0.json").exists());
		// The page files are in the directory, but the archive file itself no longer exists.
		assertFalse(zd.getZipFile().exists());

		ZipDir again = App.get().getZipDirForDoc(doc);
		// Each call builds a new object, which reads the stored status and tag from disk state
		// rather than from the first object.
		assertNotSame(zd, again);
		assertEquals(ZipDir.READY, again.getStatus());
		assertEquals(doc.getModified(), again.getTag());
		assertFalse(again.isModified());
		ZipDlManager m = PdfMediaManager.getZipDlManager();
		// A tag that differs from the stored one, or a different URL on the next line, marks the
		// archive as modified.
		assertTrue(m.getZipDir("101", doc.getZipUrl(), "new", doc.getZipSize()).isModified());
		assertTrue(m.getZipDir("101", doc.getZipUrl() + "x", doc.getModified(), doc.getZipSize()).isModified());

		assertTrue(again.delete());
		// Deleting through the second object removes the directory the first one downloaded into.
		assertFalse(zd.getDir().exists());
		// The removal event arrives asynchronously, so the test waits for it.
		TestBackend.waitFor(() -> mEvents.contains("evZipDirRemoved"));
	}

	@Test
	public void failingUrlEndsNotPresentAndFirstWorkingUrlIsUsed() throws Exception {
		TestBackend.startApp();
		PdfPlaces places = App.get().getState().getPdfPlaces();
		// 201 has no zip on the server
		ZipDir failing = App.get().getZipDirForDoc(places.findDocumentById(201));
		failing.download(true);
		// Ends once no download task is running, whether it succeeded or not.
		TestBackend.waitFor(() -> failing.getDownloadTask() == null);
		assertEquals(ZipDir.NOT_PRESENT, failing.getStatus());
		assertEquals(ZipDir.DOWNLOAD_PROBLEM_DOWNLOAD_FAILURE, failing.getLastDownloadError());
		// A new ZipDir for the same document also reports NOT_PRESENT after the failure.
		assertEquals(ZipDir.NOT_PRESENT, App.get().getZipDirForDoc(places.findDocumentById(201)).getStatus());

		String good = places.findDocumentById(12).getZipUrl();
		// The failing URL comes first and the working one second, in the same parent directory as
		// the other archives.
		ZipDir zd = new ZipDir(PdfMediaManager.getZipDlManager(), failing.getDir().getParentFile(), "77",
				new String[] { failing.getUrl(), good }, "t", 0);
		listen(zd.getEvQueueZipDirEvent());
		zd.download(true);
		TestBackend.waitFor(() -> !mEvents.isEmpty());
		// The failed first URL is skipped and the working one is the URL the archive ends with.
		assertEquals(good, zd.getUrl());
		assertTrue(new File(zd.getDir(), "2.pdf").exists());
	}
}
