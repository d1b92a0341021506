/*
 * Models a rectangular grid of crossword cells as an interactive object. The grid is built either
 * from a JSON description or from a ready cell array, and the class writes out its layout, its
 * per-cell letters and an identifying hash. Both constructors store cells in mCells indexed
 * [row][column], with null where the grid has no cell, and then link each cell to its four
 * neighbours; word lookup, direction choice and hit testing all walk those links or that array.
 * The current word direction is one static field shared by every Cell of every crossword, so
 * choosing a direction on any cell changes what getCurrWord returns for all of them. Layout and
 * state are written separately: genClassSpecificJsonData writes the grid, while stateToJson and
 * stateFromJson carry only cell contents.
 */
package com.obnomex.pdf.interactive.crosswords;

import com.obnomex.pdf.interactive.InteractiveObject;

import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Crossword extends InteractiveObject {

	/**
	 * JSON key for a cell's type code, which cellTypeFromStr and cellTypeToStr map as "n" for
	 * NON_EDITABLE and "e" for EDITABLE.
	 */
	public final static String K_CELL_TYPE = "t";

	public final static String K_CELLS = "cells";
	/**
	 * Key of the per-cell content grid inside a state object, written by stateToJson and required
	 * by stateFromJson.
	 */
	public final static String K_CELLS_CONTENT = "cellsContent";
	public final static String K_HORIZONTAL_CELLS_MAX_COUNT = "horizontalCellsCount";
	public final static String K_VERTICAL_CELLS_MAX_COUNT = "verticalCellsCount";

	/**
	 * Key under which stateToJson stores the save time in whole seconds since the epoch.
	 */
	public final static String K_TIMESTAMP = "ts";

	/**
	 * Text forms of the crossword types; typeToStr returns these and typeCrosswordFromStr matches
	 * against them case-sensitively.
	 */
	public final static String INVALID = "INVALID";
	public final static String GENERIC = "GENERIC";
	public final static String SOLUTION_WORD = "SOLUTION_WORD";
	public final static String SUDOKU = "SUDOKU";

	public static enum CELL_TYPE {
		INVALID, NON_EDITABLE, EDITABLE
	}

	public static enum CROSSWORD_TYPE {
		INVALID, GENERIC, SOLUTION_WORD, SUDOKU
	}

	public static enum WORD_DIRECTION {
		HORIZONTAL, VERTICAL
	}

	/**
	 * One grid square with its grid position (mX column, mY row), unscaled bounds, optional
	 * content and neighbour links; mParent must be set before the scaled getters run, and
	 * autochooseWordDirection may read it too.
	 */
	public static class Cell {

		protected Crossword mParent;

		protected int mX;
		protected int mY;
		protected int mLeft;
		protected int mTop;
		protected int mRight;
		protected int mBottom;

		protected CELL_TYPE mCellType;
		protected String mContent;

		protected Cell mCellUp;
		protected Cell mCellLeft;
		protected Cell mCellRight;
		protected Cell mCellDown;

		/**
		 * Lazily built runs of consecutive cells through this cell; nothing shown ever clears
		 * them, so later changes to cell types or links would not be reflected.
		 */
		protected Cell[] mHWord;
		protected Cell[] mVWord;

		/**
		 * Static, so one direction is shared by every Cell; null means no direction, and
		 * getCurrWord then returns null.
		 */
		protected static WORD_DIRECTION mCurrWordDirection;

		public Cell(CELL_TYPE pCellType, int pX, int pY, int pLeft, int pTop,
				int pRight, int pBottom) {

			this.mCellType = pCellType;
			this.mX = pX;
			this.mY = pY;

			this.mLeft = pLeft;
			this.mTop = pTop;
			this.mRight = pRight;
			this.mBottom = pBottom;
		}

		/**
		 * Reads the type code under "t" (required), the optional content under "c" (absent gives
		 * null, meaning empty) and the bounds under "b" as [left, top, right, bottom]; a missing
		 * "t" or "b" throws JSONException. mParent and the neighbour links are left to the
		 * Crossword constructor.
		 */
		public Cell(JSONObject pCellJson, int pX, int pY) throws JSONException {

			this.mCellType = cellTypeFromStr(pCellJson.getString(K_CELL_TYPE));

			mX = pX;
			mY = pY;

			mContent = pCellJson.optString("c", null);

			JSONArray boundsJsonArray = pCellJson.getJSONArray("b");
			mLeft = boundsJsonArray.getInt(0);
			mTop = boundsJsonArray.getInt(1);
			mRight = boundsJsonArray.getInt(2);
			mBottom = boundsJsonArray.getInt(3);

		}

		public Cell[] getCurrWord() {

			if (mCurrWordDirection == WORD_DIRECTION.HORIZONTAL) {
				return getHorizontalWord();
			} else if (mCurrWordDirection == WORD_DIRECTION.VERTICAL) {
				return getVerticalWord();
			}

			return null;
		}

		/**
		 * Geom operations utils
		 */

		public Cell[] getHorizontalWord() {

			if (mHWord != null) {
				return mHWord;
			}

			// Walk left across editable neighbours to find the word's first cell; if a cell passed
			// on the way already cached its word, that same array is shared instead of building a
			// new one. The starting cell is included whatever its type.
			Cell left = this;
			while (left.cellLeft() != null
					&& left.cellLeft().getType() == CELL_TYPE.EDITABLE) {

				left = left.cellLeft();
				if (left.mHWord != null) {
					mHWord = left.mHWord;
					return mHWord;
				}
			}

			// Walk right from the first cell, counting from 1 for that cell. For a row N E E E N
			// called on the middle E, the left walk stops at the first E and this walk adds two
			// more, giving 3.
			Cell right = left;
			int hWordCellsNum = 1;
			while (right.cellRight() != null
					&& right.cellRight().getType() == CELL_TYPE.EDITABLE) {

				right = right.cellRight();
				++hWordCellsNum;

				if (right.mHWord != null) {
					mHWord = right.mHWord;
					return mHWord;
				}
			}

			// Only this cell caches the array; other cells in the word pick it up when their own
			// walk passes this cell.
			mHWord = new Cell[hWordCellsNum];
			for (int iC = 0; iC < mHWord.length; ++iC) {
				mHWord[iC] = left;
				left = left.cellRight();
			}

			return mHWord;
		}

		public Cell[] getVerticalWord() {

			if (mVWord != null) {
				return mVWord;
			}

			// Same scheme as the horizontal walk, using up and down links: climb to the topmost
			// editable cell, reusing any word cached on the way.
			Cell top = this;
			while (top.cellUp() != null
					&& top.cellUp().getType() == CELL_TYPE.EDITABLE) {

				top = top.cellUp();
				if (top.mVWord != null) {
					mVWord = top.mVWord;
					return mVWord;
				}
			}

			Cell bottom = top;
			int vWordCellsNum = 1;
			while (bottom.cellDown() != null
					&& bottom.cellDown().getType() == CELL_TYPE.EDITABLE) {

				bottom = bottom.cellDown();
				++vWordCellsNum;

				if (bottom.mVWord != null) {
					mVWord = bottom.mVWord;
					return mVWord;
				}
			}

			mVWord = new Cell[vWordCellsNum];
			for (int iC = 0; iC < mVWord.length; ++iC) {
				mVWord[iC] = top;
				top = top.cellDown();
			}

			return mVWord;
		}

		/**
		 * Matches by reference, not by content; returns -1 for a null word or a cell that is not
		 * in it.
		 */
		public int indexInWord(Cell cell, Cell[] word) {

			if (word == null) {
				return -1;
			}

			for (int i = 0; i < word.length; i++) {
				if (word[i] == cell) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * Uses the shared current direction, so it returns -1 whenever that direction is null.
		 */
		public int indexInSelectedWord(Cell cell) {
			return indexInWord(cell, getCurrWord());
		}

		/**
		 * autochoose word direction (horizontal or vertical)
		 */

		public WORD_DIRECTION autochooseWordDirection() {

			// Both words are built and cached up front because the first two branches compare
			// their lengths.
			Cell[] hWord = getHorizontalWord();
			Cell[] vWord = getVerticalWord();

			// Branches are tried in order, and the first match sets the shared direction. This one
			// picks vertical for a cell in the top or bottom row whose across run is at most two
			// cells while its down run is longer, e.g. across 2 and down 5 at y 0.
			if (hWord.length <= 2 && vWord.length > 2
					&& (y() == 0
					|| y() == getParentCrossword().mMaxVerticalCellCount - 1)) {
				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (hWord.length > 2 && vWord.length <= 2
					&& (vWord[0].x() == 0
					|| vWord[vWord.length - 1].x() == getParentCrossword().mMaxHorizontalCellCount - 1)) {
				// Every cell of the vertical word shares this cell's column, so the x tests on
				// vWord's ends check whether this cell is in the first or last column.
				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (!cellRightEditable() && cellLeftEditable()
					&& cellLeft().isFilled() && cellDownEditable()
					&& cellDown().isFilled()) { // | |_| | |

				// Each neighbour's isFilled or isEmpty is called only after its editable test,
				// which guarantees it is non-null. This pattern has no editable right neighbour
				// and filled left and down neighbours.
				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (cellDownEditable() && cellDown().isEmpty()
					&& cellUpEditable() && cellUp().isFilled()
					&& cellRightEditable() && cellRight().isFilled()) { // | |#

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (cellDownEditable() && cellDown().isEmpty()
					&& cellUpEditable() && cellUp().isEmpty()
					&& cellLeftEditable() && cellLeft().isFilled()
					&& cellRightEditable()) { // | |_| |

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (cellRightEditable() && cellRight().isEmpty()
					&& cellLeftEditable() && cellLeft().isEmpty()
					&& cellUpEditable() && cellUp().isFilled()
					&& cellDownEditable()) { // |_|#|_|

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (cellDownEditable() && cellDown().isFilled()
					&& cellUpEditable() && cellLeftEditable()
					&& cellLeft().isFilled() && cellRightEditable()) { // | |_|
																		// |

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (cellRightEditable() && cellRight().isEmpty()
					&& !cellLeftEditable() && cellUpEditable()
					&& cellUp().isFilled() && cellDownEditable()) { // |# #|

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (y() == 0 && x() == 0 && cellRightEditable()) {

				// From here the rules look only at position and at which neighbours are editable:
				// the top-left corner, then the top row, the first column, then the start of a run
				// in either direction.
				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (y() == 0 && cellDownEditable()) {

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (x() == 0 && cellRightEditable()) {

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (!cellLeftEditable() && cellRightEditable()) {

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (!cellUpEditable() && cellDownEditable()) {

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (!cellDownEditable() && cellRightEditable()) {

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (!cellRightEditable() && cellDownEditable()) {

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (!cellRightEditable() && !cellDownEditable()
					&& cellLeftEditable() && !cellUpEditable()) { // | #|

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (!cellRightEditable() && !cellDownEditable()
					&& !cellLeftEditable() && cellUpEditable()) {

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			}

			else if (!cellRightEditable() && !cellDownEditable()
					&& cellUpEditable() && cellUp().isEmpty()
					&& cellLeftEditable() && cellLeft().isFilled()) { // |
																		// |#

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (!cellRightEditable() && !cellDownEditable()
					&& cellUpEditable() && cellUp().isFilled()
					&& cellLeftEditable() && cellLeft().isEmpty()) { // |#| |

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (!cellRightEditable() && !cellDownEditable()
					&& cellUpEditable() && cellUp().isFilled()
					&& cellLeftEditable() && cellLeft().isFilled()) { // | #_

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			}

			else if (cellRightEditable()) {

				// Fallbacks when no pattern matched: horizontal if the right neighbour is
				// editable, else vertical if the down one is, else horizontal, so this method
				// never leaves the direction null.
				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (cellDownEditable()) {

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else {

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			}

			// The value is also stored in the static field, so it becomes the current direction
			// for every cell.
			return mCurrWordDirection;
		}

		public WORD_DIRECTION autochooseWordDirectionAfterDeleteCurrCell() {

			// Picks a direction from which cells before this one in each run are filled, and may
			// set the shared direction to null, which makes getCurrWord return null for every
			// cell.
			final Cell[] hWord = getHorizontalWord();
			final Cell[] vWord = getVerticalWord();

			// An index of -1 means the cell is not in that run; the later checks test > 0 or == 0
			// before indexing back.
			int indexInHWord = indexInWord(this, hWord);
			int indexInVWord = indexInWord(this, vWord);

			// The cell closes its across run and the letter to its left is filled, so horizontal
			// is chosen.
			if (hWord[hWord.length - 1] == this && cellLeftEditable()
					&& cellLeft().isFilled()) {

				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (vWord[vWord.length - 1] == this && cellUpEditable()
					&& cellUp().isFilled()) {

				mCurrWordDirection = WORD_DIRECTION.VERTICAL;
			} else if (indexInHWord > 0 && hWord[indexInHWord - 1].isFilled()
					&& (indexInVWord == 0 || vWord[indexInVWord - 1].isEmpty())) {

				// Horizontal when the previous across cell is filled and either the cell starts
				// its down run or the cell above it in that run is empty.
				mCurrWordDirection = WORD_DIRECTION.HORIZONTAL;
			} else if (indexInVWord > 0 && vWord[indexInVWord - 1].isFilled()) {
				if (indexInHWord != 0) {
					if (hWord[indexInHWord - 1].isEmpty()) {
						mCurrWordDirection = WORD_DIRECTION.VERTICAL;
					} else {
						// The previous down cell and the previous across cell are both filled, so
						// no direction is chosen.
						mCurrWordDirection = null;
					}
				} else {
					mCurrWordDirection = WORD_DIRECTION.VERTICAL;
				}
			} else {
				// None of the rules matched, for example when the cells before this one in both
				// runs are empty.
				mCurrWordDirection = null;
			}

			return mCurrWordDirection;
		}

		/**
		 * Position utils
		 */

		public int scaledBottom() {
			// The scaled getters multiply the stored bounds by the parent's scale factors and
			// round to the nearest int, e.g. bottom 120 with mScaleY 1.5 gives 180.
			return (int) Math.round(mBottom * mParent.mScaleY);
		}

		public int scaledCenterX() {
			// The shift halves the sum, rounding down: scaled left 10 and right 15 give 12.
			return (scaledLeft() + scaledRight()) >> 1;
		}

		public int scaledCenterY() {
			return (scaledTop() + scaledBottom()) >> 1;
		}

		public int scaledHeight() {
			// Computed from the two rounded edges, so it can differ by one from rounding the
			// unscaled height times the scale.
			return scaledBottom() - scaledTop();
		}

		public int scaledLeft() {
			return (int) Math.round(mLeft * mParent.mScaleX);
		}

		public int scaledRight() {
			return (int) Math.round(mRight * mParent.mScaleX);
		}

		public int scaledTop() {
			return (int) Math.round(mTop * mParent.mScaleY);
		}

		public int scaledWidth() {
			return scaledRight() - scaledLeft();
		}

		public int bottom() {
			return mBottom;
		}

		public int left() {
			return mLeft;
		}

		public int right() {
			return mRight;
		}

		public int top() {
			return mTop;
		}

		public CELL_TYPE getType() {
			return mCellType;
		}

		public Cell cellUp() {
			return mCellUp;
		}

		public Cell cellLeft() {
			return mCellLeft;
		}

		public Cell cellDown() {
			return mCellDown;
		}

		public Cell cellRight() {
			return mCellRight;
		}

		public boolean cellUpEditable() {
			// False at the grid's edge, over an empty slot, or next to a non-editable cell;
			// autochooseWordDirection relies on this before dereferencing a neighbour.
			return mCellUp != null
					&& mCellUp.mCellType == Crossword.CELL_TYPE.EDITABLE;
		}

		public boolean cellLeftEditable() {
			return mCellLeft != null
					&& mCellLeft.mCellType == Crossword.CELL_TYPE.EDITABLE;
		}

		public boolean cellDownEditable() {
			return mCellDown != null
					&& mCellDown.mCellType == Crossword.CELL_TYPE.EDITABLE;
		}

		public boolean cellRightEditable() {
			return mCellRight != null
					&& mCellRight.mCellType == Crossword.CELL_TYPE.EDITABLE;
		}

		public int x() {
			return mX;
		}

		public int y() {
			return mY;
		}

		/**
		 * Content utils
		 */

		public void setContent(String content) {
			mContent = content;
		}

		public String getContent() {
			return mContent;
		}

		public boolean isFilled() {
			// Only null counts as empty; an empty string counts as filled.
			return mContent != null;
		}

		public boolean isEmpty() {
			return mContent == null;
		}

		/**
		 * Setters and getters
		 */

		public Crossword getParentCrossword() {
			return mParent;
		}

		public WORD_DIRECTION getCurrWordDirection() {
			return mCurrWordDirection;
		}

		public void setCurrWordDirection(WORD_DIRECTION direction) {
			// Writes the static field, affecting every cell.
			mCurrWordDirection = direction;
		}

		/**
		 * Mirrors the JSON constructor: "t" type code, "c" only when content is set, and "b"
		 * bounds; any failure yields null instead of an exception.
		 */
		public JSONObject toJson() {

			try {

				JSONObject jsonData = new JSONObject();

				jsonData.put(K_CELL_TYPE, Crossword.cellTypeToStr(mCellType));

				if (mContent != null) {
					jsonData.put("c", mContent);
				}

				JSONArray boundsJsonArray = new JSONArray();
				boundsJsonArray.put(mLeft);
				boundsJsonArray.put(mTop);
				boundsJsonArray.put(mRight);
				boundsJsonArray.put(mBottom);
				jsonData.put("b", boundsJsonArray);

				return jsonData;
			} catch (Throwable e) {
				return null;
			}
		}
	}

	/**
	 * Anything other than exactly "n" or "e", including null, becomes INVALID.
	 */
	public static CELL_TYPE cellTypeFromStr(String pCellTypeStr) {

		if ("n".equals(pCellTypeStr)) {

			return CELL_TYPE.NON_EDITABLE;
		} else if ("e".equals(pCellTypeStr)) {

			return CELL_TYPE.EDITABLE;
		} else {

			return CELL_TYPE.INVALID;
		}
	}

	/**
	 * INVALID maps to an empty string, which cellTypeFromStr reads back as INVALID; a null
	 * argument throws NullPointerException from the switch.
	 */
	public static String cellTypeToStr(CELL_TYPE pCellType) {

		final String CT_NON_EDITABLE = "n";
		final String CT_EDITABLE = "e";

		String cellType = "";

		switch (pCellType) {

		case NON_EDITABLE:
			cellType = CT_NON_EDITABLE;
			break;
		case EDITABLE:
			cellType = CT_EDITABLE;
			break;
		}

		return cellType;
	}

	/**
	 * Exact, case-sensitive match; a null argument throws NullPointerException because equals is
	 * called on it.
	 */
	public static CROSSWORD_TYPE typeCrosswordFromStr(String pCrosswordTypeStr) {

		if (pCrosswordTypeStr.equals(GENERIC)) {

			return CROSSWORD_TYPE.GENERIC;
		} else if (pCrosswordTypeStr.equals(SOLUTION_WORD)) {

			return CROSSWORD_TYPE.SOLUTION_WORD;
		} else if (pCrosswordTypeStr.equals(SUDOKU)) {

			return CROSSWORD_TYPE.SUDOKU;
		} else {

			return CROSSWORD_TYPE.INVALID;
		}
	}

	public static String typeToStr(CROSSWORD_TYPE pCrosswordType) {

		// INVALID is the default, so typeToStr(INVALID) returns "INVALID".
		String crosswordType = INVALID;

		switch (pCrosswordType) {

		case GENERIC:
			crosswordType = GENERIC;
			break;
		case SOLUTION_WORD:
			crosswordType = SOLUTION_WORD;
			break;
		case SUDOKU:
			crosswordType = SUDOKU;
			break;
		}

		return crosswordType;
	}

	/**
	 * Grid height in rows and width in columns; mCells is sized [vertical][horizontal].
	 */
	protected int mMaxVerticalCellCount;
	protected int mMaxHorizontalCellCount;

	protected Cell[][] mCells;

	protected CROSSWORD_TYPE mCrosswordType;

	/**
	 * Set by setIsOnPage2; when true, cellAtScaledCoords shifts the x coordinate left by one
	 * scaled page width.
	 */
	private boolean isOnPage2 = false;

	public Crossword(JSONObject pJsonObject) throws JSONException {
		super(pJsonObject);

		final JSONObject crosswordJsonData = getClassSpecificJsonData(pJsonObject);

		// Any value other than the three type names gives INVALID.
		mCrosswordType = typeCrosswordFromStr(crosswordJsonData
				.getString("type"));

		mMaxVerticalCellCount = crosswordJsonData
				.getInt(K_VERTICAL_CELLS_MAX_COUNT);
		mMaxHorizontalCellCount = crosswordJsonData
				.getInt(K_HORIZONTAL_CELLS_MAX_COUNT);

		JSONArray cellsJsonArray = crosswordJsonData.getJSONArray(K_CELLS);

		// Rows come from the vertical count and columns from the horizontal one; each row in
		// "cells" must have at least that many entries, or getJSONArray or getJSONObject throws.
		mCells = new Cell[mMaxVerticalCellCount][mMaxHorizontalCellCount];

		for (int iR = 0; iR < mMaxVerticalCellCount; ++iR) {

			final JSONArray rowJsonArray = cellsJsonArray.getJSONArray(iR);

			for (int iC = 0; iC < mMaxHorizontalCellCount; ++iC) {

				final JSONObject cellJsonObject = rowJsonArray
						.getJSONObject(iC);

				// empty objects mark grid positions without a cell
				if (cellJsonObject.length() > 0) {

					// x is the column index and y the row index; mParent is set right after
					// because the Cell constructor does not set it.
					Cell cell = new Cell(cellJsonObject, iC, iR);
					cell.mParent = this;

					mCells[iR][iC] = cell;
				}
			}
		}

		// Linking runs after the whole grid is built, so every neighbour reference points at a
		// built cell or null.
		setupCellsConnections();
	}

	public Crossword(int pDocLeft, int pDocTop, Cell[][] pCells) {
		super(InteractiveObject.TYPE.CROSSWORD);

		// Width comes from the first row, so pCells must be non-empty and its rows are expected to
		// share that length; a single row becomes a solution word.
		mMaxHorizontalCellCount = pCells[0].length;
		mMaxVerticalCellCount = pCells.length;

		if (mMaxVerticalCellCount == 1) {
			mCrosswordType = CROSSWORD_TYPE.SOLUTION_WORD;
		} else {
			mCrosswordType = CROSSWORD_TYPE.GENERIC;
		}

		mCells = pCells;

		// The bounding box is gathered over all cells; left and top start at the document origin,
		// so they can only move below it, while right and bottom start at 0. For example, origin
		// (50, 40) with cells spanning x 60..200 and y 30..90 gives left 50, top 30, right 200 and
		// bottom 90.
		int left = pDocLeft;
		int top = pDocTop;
		int right = 0;
		int bottom = 0;

		for (int iR = 0; iR < pCells.length; ++iR) {

			for (int iC = 0; iC < pCells[iR].length; ++iC) {

				Cell cell = pCells[iR][iC];

				if (cell != null) {

					cell.mParent = this;

					if (cell.left() < left) {
						left = cell.left();
					}

					if (cell.top() < top) {
						top = cell.top();
					}

					if (cell.right() > right) {
						right = cell.right();
					}

					if (cell.bottom() > bottom) {
						bottom = cell.bottom();
					}

					// Same neighbour linking as setupCellsConnections, done in the same pass; a
					// neighbour is null for an empty slot.
					if (iR > 0) {
						cell.mCellUp = mCells[iR - 1][iC];
					}

					if (iR < mMaxVerticalCellCount - 1) {
						cell.mCellDown = mCells[iR + 1][iC];
					}

					if (iC > 0) {
						cell.mCellLeft = mCells[iR][iC - 1];
					}

					if (iC < mMaxHorizontalCellCount - 1) {
						cell.mCellRight = mCells[iR][iC + 1];
					}
				}
			}
		}

		setupPageAndRect(pDocLeft, pDocTop, left, top, right, bottom);
	}

	public Cell[][] getCells() {
		return mCells;
	}

	public CROSSWORD_TYPE getCrosswordType() {
		return mCrosswordType;
	}

	public boolean isOnPage2() {
		return isOnPage2;
	}

	public void setIsOnPage2(boolean isOnPage2) {
		this.isOnPage2 = isOnPage2;
	}

	@Override
	protected JSONObject genClassSpecificJsonData() throws JSONException {

		JSONObject crosswordJsonData = new JSONObject();

		crosswordJsonData.put("type", mCrosswordType);

		crosswordJsonData.put(K_HORIZONTAL_CELLS_MAX_COUNT,
				mMaxHorizontalCellCount);
		crosswordJsonData
				.put(K_VERTICAL_CELLS_MAX_COUNT, mMaxVerticalCellCount);

		final JSONArray cellsJsonArray = new JSONArray();

		for (int iR = 0; iR < mCells.length; ++iR) {

			JSONArray rowJsonArray = new JSONArray();

			for (int iC = 0; iC < mCells[iR].length; ++iC) {

				Cell cell = mCells[iR][iC];

				// Empty slots are written as empty objects, which the JSON constructor reads back
				// as null.
				if (cell == null) {

					rowJsonArray.put(new JSONObject());
				} else {

					final JSONObject cellJsonObject = cell.toJson();
					rowJsonArray.put(cellJsonObject);
				}
			}

			cellsJsonArray.put(rowJsonArray);
		}

		crosswordJsonData.put(K_CELLS, cellsJsonArray);

		return crosswordJsonData;
	}

	@Override
	public String genHashString() {
		StringBuilder resultBuilder = new StringBuilder();
		// The key is "io", the type name, width, height and the bounds each divided by 32 (shift
		// right by 5), so bounds within the same 32-unit block give the same key; e.g. left 70 and
		// 95 both give 2.
		resultBuilder.append("io").append('_')
				.append(InteractiveObject.typeToStr(getType())).append('_')
				.append(mMaxHorizontalCellCount).append('_')
				.append(mMaxVerticalCellCount).append('_')
				.append(left() >> 5).append('_')
				.append(top() >> 5).append('_')
				.append(right() >> 5).append('_')
				.append(bottom() >> 5);

		final CRC32 crc32 = new CRC32();
		// bitMask gets one bit per grid slot in row order, set when the slot holds an editable
		// cell, and is shifted left after each slot.
		int bitMask = 0;
		int cs = 0;

		for (int iR = 0; iR < mCells.length; ++iR) {
			for (int iC = 0; iC < mCells[iR].length; ++iC) {

				// After eight slots the mask goes to the checksum before the ninth slot is added;
				// CRC32.update(int) uses only the low eight bits, and the mask is never reset, so
				// older bits shift out of that byte.
				if (cs == Byte.SIZE) {
					crc32.update(bitMask);
					cs = 0;
				}

				final Cell cell = mCells[iR][iC];
				final boolean editable = cell != null
						&& cell.getType() == CELL_TYPE.EDITABLE;

				if (editable) {
					bitMask |= 1;
				}

				bitMask <<= 1;
				++cs;
			}
		}

		// Sends the last partial group; a 3x3 grid gives one update after eight slots and this one
		// for the ninth.
		if (cs > 0) {
			crc32.update(bitMask);
		}

		final long crc32Value = crc32.getValue();
		// The CRC is appended as lower-case hex without leading zeros.
		resultBuilder.append('_').append(Long.toHexString(crc32Value));

		return resultBuilder.toString();
	}

	@Override
	public boolean stateFromJson(JSONObject stateOrNull) {
		// No saved state counts as success and leaves the contents as they are.
		if (stateOrNull == null) {
			return true;
		}

		try {
			// The layout must match: a missing row or slot object throws, and the catch returns
			// false, while rows read before the failure keep their new contents.
			final JSONArray cellsJsonArray = stateOrNull
					.getJSONArray(K_CELLS_CONTENT);

			for (int iR = 0; iR < mCells.length; ++iR) {

				final JSONArray rowJsonArray = cellsJsonArray.getJSONArray(iR);

				for (int iC = 0; iC < mCells[iR].length; ++iC) {
					if (mCells[iR][iC] == null) {
						continue;
					}

					// A missing "c" sets the content to null, so cells with no saved letter are
					// emptied.
					final String cellContent = rowJsonArray.getJSONObject(iC)
							.optString("c", null);
					mCells[iR][iC].setContent(cellContent);
				}
			}

			return true;
		} catch (Throwable th) {
			th.printStackTrace();
			return false;
		}
	}

	@Override
	public JSONObject stateToJson() throws JSONException {
		final JSONObject currentStateJsonObject = new JSONObject();

		// Seconds since the epoch.
		final long timestamp = System.currentTimeMillis() / 1000;
		currentStateJsonObject.put(K_TIMESTAMP, timestamp);

		final JSONArray cellsJsonArray = new JSONArray();

		for (int iR = 0; iR < mCells.length; ++iR) {

			final JSONArray rowJsonArray = new JSONArray();

			for (int iC = 0; iC < mCells[iR].length; ++iC) {
				final Cell cell = mCells[iR][iC];
				// Every slot gets an object, empty for a null slot or an empty cell, so the row
				// shape matches what stateFromJson indexes.
				final JSONObject cellJsonObject = new JSONObject();

				final String cellContent = cell == null ? null : cell
						.getContent();
				if (cellContent != null) {
					cellJsonObject.put("c", cellContent);
				}

				rowJsonArray.put(cellJsonObject);
			}

			cellsJsonArray.put(rowJsonArray);
		}

		currentStateJsonObject.put(K_CELLS_CONTENT, cellsJsonArray);

		return currentStateJsonObject;
	}

	/**
	 * Links each cell to the cell, or null, in the adjacent array slot; edge cells keep null links
	 * on their outer sides.
	 */
	private void setupCellsConnections() {
		for (int iR = 0; iR < mMaxVerticalCellCount; ++iR) {
			for (int iC = 0; iC < mMaxHorizontalCellCount; ++iC) {
				Cell cell = mCells[iR][iC];

				if (cell != null) {
					if (iR > 0) {
						cell.mCellUp = mCells[iR - 1][iC];
					}

					if (iR < mMaxVerticalCellCount - 1) {
						cell.mCellDown = mCells[iR + 1][iC];
					}

					if (iC > 0) {
						cell.mCellLeft = mCells[iR][iC - 1];
					}

					if (iC < mMaxHorizontalCellCount - 1) {
						cell.mCellRight = mCells[iR][iC + 1];
					}
				}

			}
		}
	}

	public Cell cellAtScaledCoords(float scaledX, float scaledY) {
		// On page two the x coordinate is shifted by one scaled page width; y is used as given.
		final int gridXOffset = isOnPage2 ? scaledPageWidth() : 0;
		final float absScaledX = scaledX - gridXOffset;

		for (int iR = 0; iR < mMaxVerticalCellCount; ++iR) {
			for (int iC = 0; iC < mMaxHorizontalCellCount; ++iC) {
				Cell cell = mCells[iR][iC];

				if (cell != null) {
					// If this cell's band, widened by its own height above and below, misses y,
					// the rest of the row is skipped. E.g. with top 100 and bottom 120, y 70 skips
					// the row, while y 85 goes on to the exact test.
					if (scaledY < cell.scaledTop() - cell.scaledHeight()
							|| scaledY > cell.scaledBottom()
									+ cell.scaledHeight()) {
						break;
					}

					// Bounds are inclusive, so a point on a shared edge returns the earlier cell
					// in row-major order.
					if ((scaledY >= cell.scaledTop() && scaledY <= cell
							.scaledBottom())

							&& absScaledX >= cell.scaledLeft()
							&& absScaledX <= cell.scaledRight()) {
						return cell;
					}
				}
			}
		}

		// Null when no cell contains the point.
		return null;
	}
}
