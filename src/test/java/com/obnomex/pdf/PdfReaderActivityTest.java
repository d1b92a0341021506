/*
 * Robolectric tests of crossword and sudoku editing in the PDF reader. setUp starts the app
 * against the test backend and downloads document 101's zip. It also registers a handler that
 * captures each InteractivePage posted when interactive objects load. open() leaves any previous
 * reader, opens a page from MainActivity and reads the first object of the captured page as a
 * Crossword. Taps go through the page view at a cell's scaled centre, and keys go through the
 * EditText overlay. The assertions track the edited cell, cell contents, and what survives
 * reopening the reader.
 */
package com.obnomex.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obnomex.epaper.MainActivity;
import com.obnomex.epaper.TestBackend;
import com.obnomex.epaper.reader.MOLPdfReaderActivity;
import com.obnomex.events.EV;
import com.obnomex.p4p.App;
import com.obnomex.pdf.interactive.android.InteractiveObjectsManager;
import com.obnomex.pdf.interactive.android.InteractiveObjectsManager.InteractivePage;
import com.obnomex.pdf.interactive.crosswords.Crossword;
import com.obnomex.pdf.interactive.crosswords.Crossword.Cell;
import com.obnomex.pdf.interactive.crosswords.Crossword.WORD_DIRECTION;
import com.obnomex.util.download.zip.ZipDir;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {

	/**
	 * The main screen; every reader is opened from it.
	 */
	private MainActivity mMain;
	private ActivityController<MOLPdfReaderActivity> mReader;
	private File mDir;
	/**
	 * Set by the event handler whenever interactive objects load, so it holds the most recently
	 * loaded page.
	 */
	private InteractivePage mPage;
	private ViewGroup mPageView;
	private EditText mEdit;

	@Before
	public void setUp() throws Exception {
		mMain = TestBackend.startApp();
		mDir = download(101);
		// The handler's result is whether the posted page was non-null.
		EV.register("interactiveObjsLoadedForPage", (ev, p) -> (mPage = (InteractivePage) p) != null);
	}

	private static File download(int docId) {
		ZipDir zip = App.get().getZipDirForDoc(App.get().getState().getPdfPlaces().findDocumentById(docId));
		zip.download(true);
		// Blocks until the archive reports READY, so the returned directory already holds the page
		// JSON files.
		TestBackend.waitFor(() -> zip.getStatus() == ZipDir.READY);
		return zip.getDir();
	}

	/**
	 * Leaves the reader that is open, then opens the page from the main screen.
	 */
	private Cell[][] open(int docId, int page) {
		// The old reader runs through pause, stop and destroy before the next one opens; the later
		// checks on kept contents depend on that order.
		if (mReader != null)
			mReader.pause().stop().destroy();
		mMain.openPdf(App.get().getState().getPdfPlaces().findDocumentById(docId), page, false);
		// The reader is built from the intent MainActivity just started, so it opens exactly the
		// requested document and page.
		mReader = Robolectric.buildActivity(MOLPdfReaderActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		mPageView = (ViewGroup) ((ViewGroup) mReader.get().findViewById(android.R.id.content)).getChildAt(0);
		// The overlay editor is taken to be the first child of the page view.
		mEdit = (EditText) mPageView.getChildAt(0);
		return ((Crossword) mPage.objects.get(0)).getCells();
	}

	private void tap(Cell c) {
		// A down then an up at the same point, both at the cell's scaled centre.
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			mPageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, c.scaledCenterX(), c.scaledCenterY(), 0));
	}

	private void type(int... keys) {
		for (int k : keys) {
			mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
		}
		// Runs the main looper's queued work so edits and cell moves are done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Cell edited() {
		return InteractiveObjectsManager.get().getEditedCell();
	}

	@Test
	public void editCrossword() {
		Cell[][] c = open(101, -1);
		tap(c[0][1]);
		assertSame(c[0][1], edited());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mEdit.getLayoutParams();
		// The overlay sits at the tapped cell's scaled top-left corner.
		assertEquals(c[0][1].scaledLeft(), lp.leftMargin);
		assertEquals(c[0][1].scaledTop(), lp.topMargin);

		type(KeyEvent.KEYCODE_A);
		assertEquals("A", c[0][1].getContent());
		// Typing a letter fills the cell and moves editing to the next cell of the word.
		assertSame(c[0][2], edited());
		type(KeyEvent.KEYCODE_B);
		assertEquals("B", c[0][2].getContent());
		// After the last cell of the word is filled, no cell is being edited.
		assertNull(edited());

		tap(c[2][0]);
		// C then DEL leaves the cell empty but still edited.
		type(KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_DEL);
		assertSame(c[2][0], edited());
		assertNull(c[2][0].getContent());

		// Reopening shows the typed letters were kept and the deleted one stays empty.
		c = open(101, 0);
		assertEquals("A", c[0][1].getContent());
		assertEquals("B", c[0][2].getContent());
		assertNull(c[2][0].getContent());

		// a reader just opened: DEL on an empty cell clears the previous one, on a filled one clears it
		tap(c[1][2]);
		type(KeyEvent.KEYCODE_DEL);
		assertSame(c[0][2], edited());
		assertNull(c[0][2].getContent());
		tap(c[0][1]);
		type(KeyEvent.KEYCODE_DEL);
		c = open(101, 0);
		assertNull(c[0][1].getContent());
		assertNull(c[0][2].getContent());
	}

	@Test
	public void directionOfferOtherPageAndSudoku() throws Exception {
		Cell[][] c = open(101, 0);
		// A load event for another page of the same directory goes through the same handler. The
		// taps below still hit the cells returned by open().
		EV.post("interactiveObjsLoadedForPage", new InteractivePage(mDir, 3));
		shadowOf(Looper.getMainLooper()).idle();
		tap(c[0][0]);
		assertSame(c[0][0], edited());
		assertEquals(WORD_DIRECTION.VERTICAL, InteractiveObjectsManager.get().getEditedCellDirection());
		// A second tap on a cell of the current word keeps c[0][0] as the edited cell and changes
		// the reported direction. The typed X then moves editing to c[1][0].
		tap(c[1][0]);
		assertSame(c[0][0], edited());
		assertEquals(WORD_DIRECTION.HORIZONTAL, InteractiveObjectsManager.get().getEditedCellDirection());
		type(KeyEvent.KEYCODE_X);
		assertSame(c[1][0], edited());

		String json = new String(Files.readAllBytes(new File(mDir, "io_0.json").toPath()), "UTF-8");
		// The crossword JSON is rewritten with type SUDOKU and changed bounds. It is written as
		// page 1 of document 101 and of document 12.
		byte[] sudoku = json.replace("GENERIC", "SUDOKU").replace("[100, 100, 220", "[0, 0, 220").getBytes("UTF-8");
		Files.write(new File(mDir, "io_1.json").toPath(), sudoku);
		Files.write(new File(download(12), "io_1.json").toPath(), sudoku);
		c = open(101, 1);
		tap(c[2][2]);
		// Lets delayed work after the tap run before keys arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only "5" ends up in the cell, and the cell stays edited instead of advancing as
		// crossword cells do.
		type(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
		assertEquals("5", c[2][2].getContent());
		assertSame(c[2][2], edited());
		// the next cell takes digits only too
		tap(c[2][1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_A);
		assertEquals("7", c[2][1].getContent());

		// kept when the reader is left, for this document only
		c = open(101, 1);
		assertEquals("5", c[2][2].getContent());
		assertEquals("7", c[2][1].getContent());
		// Document 12 has the same page file, yet its cell is empty, so stored contents belong to
		// each document separately.
		c = open(12, 1);
		assertNull(c[2][2].getContent());

		// DEL at a word's start beside a block leaves the block alone
		Files.write(new File(mDir, "io_2.json").toPath(), json.replace("\"e\", \"b\": [100, 100", "\"n\", \"b\": [100, 100").getBytes("UTF-8"));
		// Page 2 uses the altered JSON written just above.
		c = open(101, 2);
		tap(c[0][1]);
		type(KeyEvent.KEYCODE_DEL);
		assertNull(edited());
	}
}
