/*
 * Places one EditText over the selected crossword cell and turns typed characters into cell
 * contents. activateKeyboardForCell makes a cell current, picks the word direction and the next
 * unfilled cell, and sizes the EditText from the cell's scaled rectangle plus the parent scroll
 * given to setupCurrentScroll. After a delay it focuses the field, switches between digit-only and
 * text input depending on whether the crossword is a sudoku, shows the keyboard and may scroll to
 * the cell. onTextChanged writes the last typed character into the current cell and moves forward,
 * or on deletion moves back; deactivateKeyboardForCell clears the selection. The
 * "interactiveObjsLoadedForPage" event triggers a redraw when the loaded page matches the indices
 * given to setupPage.
 */
package com.obnomex.pdf.interactive.android;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnomex.events.EV;
import com.obnomex.events.EvReceiver;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.interactive.crosswords.Crossword;

/**
 * Android-dependent crossword helper
 */
public class CrosswordUIHelper   implements TextWatcher,EvReceiver	{

	private ViewGroup mParentViewGroup;
	/**
	 * One LayoutParams instance, mutated in place on every activation.
	 */
	private FrameLayout.LayoutParams mEditLp;
	
	//cell info
	private  Crossword.Cell mCurrCell;
	private  Crossword.WORD_DIRECTION mCurrDirection;
	private Crossword.Cell [] mCurrWord;
	private Crossword.Cell mNextCell;
	/**
	 * Direction offered for switching at the current cell, or null. It is also read at the start
	 * of the next activation to decide whether a tap means "switch direction".
	 */
	private Crossword.WORD_DIRECTION mCurrChangeDirectionArrow = null;
	
	//the actual edittext display
	private CrosswordEditText mEdit;
	
	//current crossword
	private Crossword mCurrentCrossword;
	
	//keyboard used
	private final KeyListener mSudokuKeyListener = DigitsKeyListener.getInstance("123456789"); //only digits
	/**
	 * Captured from the EditText at construction so text input can be restored after a sudoku.
	 */
	private KeyListener mDefaultKeyListener ;
	
	
	//current scroll info of the parent
	private float mCurrParentScrollX, mCurrParentScrollY;
	/**
	 * One or two raw page indices shown together; null accepts any loaded page.
	 */
	private int[] mRawPageIdx;
	
	private  InteractiveObjectsManager.InteractivePage mIPage;

	
	public CrosswordUIHelper(ViewGroup parent_view)
	{
		mParentViewGroup = parent_view;
		// This 100x100 placeholder size is replaced on the first activation.
		mEditLp = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.LEFT);

		mEdit = new CrosswordEditText(parent_view.getContext());

		mEdit.setGravity(Gravity.BOTTOM);
		mEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEdit.setLayoutParams(mEditLp);
		mEdit.setFocusable(true);
		mEdit.setFocusableInTouchMode(true);

		mDefaultKeyListener =  mEdit.getKeyListener(); //backup for later

		mParentViewGroup.addView(mEdit);
		mEdit.addTextChangedListener(this);
		EV.register("interactiveObjsLoadedForPage", this);
	}

	
	public void activateKeyboardForCell(Crossword.Cell cell, boolean keyboard_input, Crossword.WORD_DIRECTION direction)
	{

		// A tap on the cell directly below, while a vertical switch is offered, re-activates the
		// current cell vertically instead of moving. The recursive call passes the current cell
		// itself, so it falls through both checks.
		if ( keyboard_input &&   mCurrCell!= null ) //if cell is below current cell -> keep going down
		{

			if(cell == mCurrCell.cellDown() && mCurrChangeDirectionArrow == Crossword.WORD_DIRECTION.VERTICAL){
				activateKeyboardForCell(mCurrCell, keyboard_input, Crossword.WORD_DIRECTION.VERTICAL);
				return;
			}

		}
		if ( keyboard_input &&   mCurrCell!= null ) //if cell is right of current cell -> keep going right
		{

			if(cell == mCurrCell.cellRight() && mCurrChangeDirectionArrow == Crossword.WORD_DIRECTION.HORIZONTAL){
				activateKeyboardForCell(mCurrCell, keyboard_input, Crossword.WORD_DIRECTION.HORIZONTAL);
				return;
			}

		}
		mCurrCell = cell;
		if (keyboard_input )
		{
			
			
			//choose a suitable direction if not defined already
			if ( direction==null )
				direction = mCurrCell.autochooseWordDirection();
			
			mCurrDirection = direction;
			
			if ( mCurrDirection== Crossword.WORD_DIRECTION.HORIZONTAL)
			{
				mCurrWord = mCurrCell.getHorizontalWord();
				mCurrCell.setCurrWordDirection(mCurrDirection);
			}
			else if ( mCurrDirection== Crossword.WORD_DIRECTION.VERTICAL)
			{
				mCurrWord =  mCurrCell.getVerticalWord();
				mCurrCell.setCurrWordDirection(mCurrDirection);
			}
			else
			{
				mCurrWord = null;
				mCurrCell.setCurrWordDirection(null);
			}

			//offer a direction switch when the cell starts words in both directions
			if((((!mCurrCell.cellUpEditable() && !mCurrCell.cellLeftEditable())
					|| (mCurrCell.cellLeftEditable() && mCurrCell.cellLeft().isEmpty() && mCurrCell.cellUpEditable() && mCurrCell.cellUp().isEmpty())
					|| (mCurrCell.cellLeftEditable() && mCurrCell.cellLeft().isFilled() && mCurrCell.cellUpEditable() && mCurrCell.cellUp().isFilled()))
					&& mCurrCell.cellRightEditable() && mCurrCell.cellRight().isEmpty()
					&& mCurrCell.cellDownEditable() && mCurrCell.cellDown().isEmpty()
					&& mCurrCell.getHorizontalWord().length>2 && mCurrCell.getVerticalWord().length>2)){
				if (mCurrDirection == Crossword.WORD_DIRECTION.HORIZONTAL) {
					direction = Crossword.WORD_DIRECTION.VERTICAL;
				} else if (mCurrDirection == Crossword.WORD_DIRECTION.VERTICAL) {
					direction = Crossword.WORD_DIRECTION.HORIZONTAL;
				} else {
					direction = null;
				}
			}else {
				direction = null;
			}
		}
		else
			direction = null;

	//find the next unfilled cell in the current direction
	if (mCurrCell != null) {
		if(mCurrDirection == Crossword.WORD_DIRECTION.HORIZONTAL) {
			mNextCell = mCurrCell.cellRightEditable() ? mCurrCell.cellRight() : null;
			while (mNextCell != null && mNextCell.getType() == Crossword.CELL_TYPE.EDITABLE && mNextCell.isFilled()) {
				mNextCell = mNextCell.cellRightEditable() ? mNextCell.cellRight() : null;
			}
		}
		if(mCurrDirection == Crossword.WORD_DIRECTION.VERTICAL) {
			mNextCell = mCurrCell.cellDownEditable() ? mCurrCell.cellDown() : null;
			while (mNextCell != null && mNextCell.getType() == Crossword.CELL_TYPE.EDITABLE && mNextCell.isFilled()) {
				mNextCell = mNextCell.cellDownEditable() ? mNextCell.cellDown() : null;
			}
		}

	}

		mCurrChangeDirectionArrow = direction;

			// Passes the offered switch direction, not mCurrDirection, together with the current
			// cell.
			InteractiveObjectsManager.get().markEditedCell(mCurrCell, direction);
			
			//update edit
			mEdit.removeTextChangedListener(this);
			
			if (cell.getContent()!=null)
				mEdit.append(cell.getContent());
			
			mEdit.addTextChangedListener(this);
			
			//update layout
			mEditLp.setMargins(Math.round(mCurrCell.scaledLeft()+mCurrParentScrollX), Math.round(mCurrCell.scaledTop()+mCurrParentScrollY), 0, 0);
			mEditLp.width = mCurrCell.scaledWidth();
			int parent_height = mParentViewGroup.getHeight()-mEditLp.topMargin;
			mEditLp.height = Math.min(mCurrCell.scaledHeight()*2, parent_height);
			mEdit.setLayoutParams(mEditLp);

			//activate keyboard
			mEdit.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The current cell may have been cleared by deactivateKeyboardForCell during
					// the 200 ms delay.
					if(getCurrCell()==null)
						return;

					if (PdfReaderActivity.get().getCurrentFocus()!=null)
						PdfReaderActivity.get().getCurrentFocus().clearFocus();
					
					boolean sudoku = mCurrentCrossword!=null && mCurrentCrossword.getCrosswordType()==Crossword.CROSSWORD_TYPE.SUDOKU;
					// Input type and key listener are changed only when they differ from the
					// current mode.
					if ( sudoku && mEdit.getInputType()!= InputType.TYPE_CLASS_NUMBER)
					{
						//digital
						mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
						mEdit.setKeyListener(mSudokuKeyListener);
					}
					else if ( !sudoku && mEdit.getInputType()!=InputType.TYPE_CLASS_TEXT )
					{
						//normal text
						mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						mEdit.setKeyListener(mDefaultKeyListener);
					}
					
					mEdit.requestFocus();
					mEdit.performClick();
					
					PdfReaderActivity.get().showKeyboard(mEdit);

					// When the activity asks for resize-only mode, the parent is scrolled to the
					// cell 500 ms later. On the second page, the first page's scaled width is
					// added because that page sits to the left.
					if ( PdfReaderActivity.get().windowSoftInputAdjustResizeCrosswordsPageOnly() && getCurrCell()!=null )
					{
						PdfReaderActivity.get().updateSoftInputMode(true);
						getParentViewGroup().postInvalidate();
						
						//scroll to focused cell
						getEdit().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(getCurrCell()!=null)
								{
									if ( getParentViewGroup()==null )
										return;

									int sx = getCurrCell().scaledLeft();
									if ( getCurrCell().getParentCrossword()!=null && getCurrCell().getParentCrossword().isOnPage2())
										sx+=getCurrCell().getParentCrossword().scaledPageWidth();
									
									getParentViewGroup().scrollTo(sx, getCurrCell().scaledTop());
								}
							}
						}, 500);
					}
				}
			}, 200);	
	}

	
	public void deactivateKeyboardForCell()
	{
		PdfReaderActivity.get().hideKeyboard(mEdit);
		
		mCurrCell = null;
		mCurrDirection = null;
		mNextCell = null;
		
		InteractiveObjectsManager.get().markEditedCell(null, null);
	}

	
	@Override
	public void afterTextChanged(Editable arg0)	{	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)	{	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)	{

		// Text changes are ignored while no cell is active.
		if (mCurrCell==null)
			return;

		if ( count > 0 ) //character added
		{
			// Only the last character is used because the field keeps all earlier text: "AB"
			// stores "B". It is uppercased.
			String str = String.valueOf(s.charAt(s.length()-1)).toUpperCase();
			
			mCurrCell.setContent(str);
			boolean sudoku = mCurrentCrossword!=null && mCurrentCrossword.getCrosswordType()== Crossword.CROSSWORD_TYPE.SUDOKU;
			// Outside sudoku, typing into the last free cell of the word ends editing. In sudoku,
			// the keyboard stays on the cell. Advancing passes false, so the direction is kept.
			if (mNextCell == null && !sudoku) //done editing
			{
				deactivateKeyboardForCell();
			}
			else if (mNextCell!= null) //else go to next cell
				activateKeyboardForCell(mNextCell, false, null);
			mParentViewGroup.postInvalidate();
		}
		else //deleted - backward
		{
			// With an empty cell, the previous cell in the current word direction is cleared and
			// activated. If there is none, autochooseWordDirectionAfterDeleteCurrCell is consulted
			// and the lookup retried; otherwise editing ends.
			if ( mCurrCell.isEmpty() ) //previous editable cell?
			{
				Crossword.Cell prev = (mCurrCell.getCurrWordDirection()== Crossword.WORD_DIRECTION.HORIZONTAL)?(mCurrCell.cellLeftEditable()?mCurrCell.cellLeft():null):((mCurrCell.getCurrWordDirection()== Crossword.WORD_DIRECTION.VERTICAL && mCurrCell.cellUpEditable())?mCurrCell.cellUp():null);
				if ( prev==null  )
				{
					Crossword.WORD_DIRECTION direction = mCurrCell.autochooseWordDirectionAfterDeleteCurrCell(); //default behavior, choose anyway
					if(direction != null) {
						prev = (mCurrCell.getCurrWordDirection() == Crossword.WORD_DIRECTION.HORIZONTAL) ? (mCurrCell.cellLeftEditable() ? mCurrCell.cellLeft() : null) : ((mCurrCell.getCurrWordDirection() == Crossword.WORD_DIRECTION.VERTICAL && mCurrCell.cellUpEditable()) ? mCurrCell.cellUp() : null);
						if ( prev == null )
							deactivateKeyboardForCell();
						else{
							prev.setContent(null);
							activateKeyboardForCell(prev, false, null);
						}
					}else
						deactivateKeyboardForCell();
				}
				else{
					prev.setContent(null);
					activateKeyboardForCell(prev, false, null);
				}
			}
			else{
				// A non-empty cell is cleared and stays current; the return value here is ignored.
				mCurrCell.autochooseWordDirectionAfterDeleteCurrCell();
				mCurrCell.setContent(null);
			}
		}

		mParentViewGroup.postInvalidate();
	}
	

	@Override
	public boolean uiEvent(String aEvent, Object aParam) {

		if ( aEvent.equals("interactiveObjsLoadedForPage") )
		{
			mIPage = (InteractiveObjectsManager.InteractivePage)aParam;
			
			// mIPage is stored for every such event. For example, with indices {4,5}, page 5
			// redraws and page 7 does not. The event counts as handled either way.
			if ( mRawPageIdx!=null && (mIPage.rawPageIdx!=mRawPageIdx[0] && (mRawPageIdx.length==1 || mIPage.rawPageIdx!=mRawPageIdx[1])) ) 
				return true;
			
			mParentViewGroup.postInvalidate();
			
			return true;
		}
		
		return false;
	}
	

	/*
	 * 	Methods
	 */
	protected final Crossword.Cell getCurrCell() {
		return mCurrCell;
	}

	public void setCurrentCrossword(Crossword current_crossword)
	{
		mCurrentCrossword = current_crossword;
	}
	
	/**
	 * Applied on the next activation; a field that is already placed does not move.
	 */
	public void setupCurrentScroll(float scroll_x, float scroll_y)
	{
		mCurrParentScrollX = scroll_x;
		mCurrParentScrollY = scroll_y;
	}
	
	public void setupPage(int[] raw_page_idx)
	{
		mRawPageIdx = raw_page_idx;
	}

	protected final ViewGroup getParentViewGroup() {
		return mParentViewGroup;
	}

	protected final CrosswordEditText getEdit() {
		return mEdit;
	}
}
