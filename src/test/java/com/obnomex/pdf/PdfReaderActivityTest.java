package com.obnomex.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {

	private File mDir;
	private InteractivePage mPage;
	private ViewGroup mPageView;
	private EditText mEdit;

	@Before
	public void setUp() throws Exception {
		TestBackend.startApp();
		ZipDir zip = App.get().getZipDirForDoc(App.get().getState().getPdfPlaces().findDocumentById(101));
		zip.download(true);
		TestBackend.waitFor(() -> zip.getStatus() == ZipDir.READY);
		mDir = zip.getDir();
		EV.register("interactiveObjsLoadedForPage", (ev, p) -> (mPage = (InteractivePage) p) != null);
	}

	private Cell[][] open(int page) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOLPdfReaderActivity.class)
				.putExtra(PdfReaderActivity.EXTRA_DOC_ID, 101).putExtra(PdfReaderActivity.EXTRA_RAW_PAGE_IDX, page);
		mPageView = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(MOLPdfReaderActivity.class, i).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		mEdit = (EditText) mPageView.getChildAt(0);
		return ((Crossword) mPage.objects.get(0)).getCells();
	}

	private void tap(Cell c) {
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			mPageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, c.scaledCenterX(), c.scaledCenterY(), 0));
	}

	private void type(int... keys) {
		for (int k : keys) {
			mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Cell edited() {
		return InteractiveObjectsManager.get().getEditedCell();
	}

	@Test
	public void editCrossword() {
		Cell[][] c = open(-1);
		tap(c[0][1]);
		assertSame(c[0][1], edited());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mEdit.getLayoutParams();
		assertEquals(c[0][1].scaledLeft(), lp.leftMargin);
		assertEquals(c[0][1].scaledTop(), lp.topMargin);

		type(KeyEvent.KEYCODE_A);
		assertEquals("A", c[0][1].getContent());
		assertSame(c[0][2], edited());
		type(KeyEvent.KEYCODE_B);
		assertEquals("B", c[0][2].getContent());
		assertNull(edited());

		tap(c[2][0]);
		type(KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_DEL);
		assertSame(c[2][0], edited());
		assertNull(c[2][0].getContent());

		c = open(0);
		assertEquals("A", c[0][1].getContent());
		assertEquals("B", c[0][2].getContent());
		assertNull(c[2][0].getContent());
	}

	@Test
	public void directionOfferOtherPageAndSudoku() throws Exception {
		Cell[][] c = open(0);
		EV.post("interactiveObjsLoadedForPage", new InteractivePage(3));
		shadowOf(Looper.getMainLooper()).idle();
		tap(c[0][0]);
		assertSame(c[0][0], edited());
		assertEquals(WORD_DIRECTION.VERTICAL, InteractiveObjectsManager.get().getEditedCellDirection());
		tap(c[1][0]);
		assertSame(c[0][0], edited());
		assertEquals(WORD_DIRECTION.HORIZONTAL, InteractiveObjectsManager.get().getEditedCellDirection());
		type(KeyEvent.KEYCODE_X);
		assertSame(c[1][0], edited());

		String json = new String(Files.readAllBytes(new File(mDir, "io_0.json").toPath()), "UTF-8");
		Files.write(new File(mDir, "io_1.json").toPath(), json.replace("GENERIC", "SUDOKU").replace("[100, 100, 220", "[0, 0, 220").getBytes("UTF-8"));
		c = open(1);
		tap(c[2][2]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
		assertEquals("5", c[2][2].getContent());
		assertSame(c[2][2], edited());
	}
}
