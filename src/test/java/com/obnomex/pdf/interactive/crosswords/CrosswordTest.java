/*
 * Tests of Crossword on the stub backend's io_0.json. They cover parsing into a cell grid, a JSON
 * round trip with a stable hash, and copying entered contents through the state JSON. They also
 * cover hit testing after scaling, with and without the page-2 offset, and which word and
 * direction a cell chooses.
 */
package com.obnomex.pdf.interactive.crosswords;

import static org.junit.Assert.*;

import com.obnomex.pdf.interactive.crosswords.Crossword.Cell;
import com.obnomex.pdf.interactive.crosswords.Crossword.WORD_DIRECTION;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrosswordTest {

	@Test
	public void jsonStateScaleAndWords() throws Exception {
		String json = new String(Files.readAllBytes(new File("stubs/backend/docs/101/io_0.json").toPath()), "UTF-8");
		Crossword cw = new Crossword(new JSONArray(json).getJSONObject(0));
		Cell[][] c = cw.getCells();
		assertEquals(Crossword.CROSSWORD_TYPE.GENERIC, cw.getCrosswordType());
		// Positions without a cell are null in the grid.
		assertNull(c[1][1]);
		assertEquals(Crossword.CELL_TYPE.EDITABLE, c[2][1].getType());

		// A crossword rebuilt from toJson gives the same JSON and hash.
		Crossword copy = new Crossword(cw.toJson());
		assertEquals(cw.toJson().toString(), copy.toJson().toString());
		String hash = cw.getHashString();
		assertEquals(hash, copy.getHashString());

		c[0][0].setContent("A");
		c[2][2].setContent("Z");
		// The hash is regenerated after contents change and stays equal, so entered letters do not
		// affect it.
		assertEquals(hash, cw.genHashString());
		// Only the contents move through the state JSON; a cell never filled stays null in the
		// copy.
		assertTrue(copy.stateFromJson(cw.stateToJson()));
		assertEquals("A", copy.getCells()[0][0].getContent());
		assertEquals("Z", copy.getCells()[2][2].getContent());
		assertNull(copy.getCells()[0][1].getContent());

		// page 600 wide shown 1200 wide: cell (100..140) lies at 200..280
		cw.setupScale(1200, 1600);
		assertSame(c[0][0], cw.cellAtScaledCoords(240, 240));
		assertSame(c[2][2], cw.cellAtScaledCoords(400, 400));
		// 320 falls in the gap between cells, so no cell is hit.
		assertNull(cw.cellAtScaledCoords(320, 320));
		cw.setIsOnPage2(true);
		// On page 2 the x coordinate is shifted by the shown width: 240 + 1200 = 1440 hits
		// c[0][0], while plain 240 no longer does.
		assertSame(c[0][0], cw.cellAtScaledCoords(1440, 240));
		assertNull(cw.cellAtScaledCoords(240, 240));

		assertArrayEquals(new Cell[] { c[0][0], c[0][1], c[0][2] }, c[0][1].getHorizontalWord());
		assertArrayEquals(new Cell[] { c[0][2], c[1][2], c[2][2] }, c[1][2].getVerticalWord());
		// A cell with no horizontal neighbours still has a horizontal word of length 1.
		assertEquals(1, c[1][0].getHorizontalWord().length);
		assertEquals(WORD_DIRECTION.HORIZONTAL, c[0][0].autochooseWordDirection());
		assertEquals(WORD_DIRECTION.VERTICAL, c[0][2].autochooseWordDirection());
		assertEquals(WORD_DIRECTION.VERTICAL, c[1][0].autochooseWordDirection());
		assertEquals(WORD_DIRECTION.HORIZONTAL, c[0][1].autochooseWordDirection());
	}
}
