package com.obnomex.pdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.obnomex.events.EV;
import com.obnomex.events.EvReceiver;
import com.obnomex.p4p.App;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.pdf.interactive.InteractiveObject;
import com.obnomex.pdf.interactive.android.CrosswordUIHelper;
import com.obnomex.pdf.interactive.android.InteractiveObjectsManager;
import com.obnomex.pdf.interactive.crosswords.Crossword;

import java.io.File;

/**
 * Shows one page of a downloaded document (pages are <n>.pdf files in the document's dir, page by
 * page) with the page's crossword laid over it.
 *
 * Stand-in: drawing a PDF is not rebuilt. The page is a plain placeholder view that names the
 * page's file; the crossword's cell contents and the edited cell are drawn over it.
 */
public class PdfReaderActivity extends Activity implements EvReceiver
{
    public static final String EXTRA_DOC_ID = "docId";
    // -1 opens the first page
    public static final String EXTRA_RAW_PAGE_IDX = "rawPageIdx";
    public static final String EXTRA_ARTICLE_ID = "articleId";

    private static PdfReaderActivity mCurrent;

    private int mRawPageIdx;
    private PageView mPageView;
    private CrosswordUIHelper mCrosswordHelper;
    private InteractiveObjectsManager.InteractivePage mPage;
    private Crossword mCrossword;

    /**
     * The reader created last and not yet destroyed.
     */
    public static PdfReaderActivity get()
    {
        return mCurrent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mCurrent = this;

        PdfDocument doc = App.get().getState().getPdfPlaces().findDocumentById(getIntent().getIntExtra(EXTRA_DOC_ID, 0));
        File dir = App.get().getZipDirForDoc(doc).getDir();
        mRawPageIdx = Math.max(0, getIntent().getIntExtra(EXTRA_RAW_PAGE_IDX, -1));

        mPageView = new PageView(this, (mRawPageIdx+1)+".pdf");
        setContentView(mPageView);

        mCrosswordHelper = new CrosswordUIHelper(mPageView);
        mCrosswordHelper.setupPage(new int[] { mRawPageIdx });

        EV.register("interactiveObjsLoadedForPage", this);
        InteractiveObjectsManager.get().loadPage(dir, mRawPageIdx);
    }

    /**
     * The edit ends, so the last change to the crossword is saved.
     */
    @Override
    protected void onPause()
    {
        mCrosswordHelper.deactivateKeyboardForCell();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        EV.unregister("interactiveObjsLoadedForPage", this);
        if ( mCurrent==this )
            mCurrent = null;

        super.onDestroy();
    }

    /**
     * Takes the first crossword of this reader's page; loads for other pages are ignored.
     */
    @Override
    public boolean uiEvent(String ev, Object param)
    {
        InteractiveObjectsManager.InteractivePage page = (InteractiveObjectsManager.InteractivePage)param;
        if ( page.rawPageIdx!=mRawPageIdx )
            return true;

        mPage = page;
        mCrossword = null;
        for (InteractiveObject obj : page.objects)
        {
            if ( obj instanceof Crossword )
            {
                mCrossword = (Crossword)obj;
                break;
            }
        }

        mCrosswordHelper.setCurrentCrossword(mCrossword);
        setupScale();

        return true;
    }

    public void showKeyboard(View view)
    {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view)
    {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * False: this reader does not resize the window for the keyboard on crossword pages; the
     * window pans to the edit on every page.
     */
    public boolean windowSoftInputAdjustResizeCrosswordsPageOnly()
    {
        return false;
    }

    public void updateSoftInputMode(boolean adjust_resize)
    {
        getWindow().setSoftInputMode(adjust_resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /*
        Private
     */

    /**
     * The page is fitted to the width of the page view.
     */
    private void setupScale()
    {
        if ( mPage==null )
            return;

        int width = mPageView.getWidth();
        for (InteractiveObject obj : mPage.objects)
            obj.setupScale(width, Math.round((float)width*obj.pageHeight()/obj.pageWidth()));

        mPageView.invalidate();
    }

    private void onPageTap(float x, float y)
    {
        if ( mCrossword==null )
            return;

        Crossword.Cell cell = mCrossword.cellAtScaledCoords(x, y);
        if ( cell!=null && cell.getType()==Crossword.CELL_TYPE.EDITABLE )
        {
            mCrosswordHelper.activateKeyboardForCell(cell, true, null);
            mPageView.invalidate();
        }
    }

    /**
     * The placeholder page; the crossword's edit is its child.
     */
    private class PageView extends FrameLayout
    {
        private final String mPageName;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PageView(Context context, String page_name)
        {
            super(context);
            mPageName = page_name;
            mPaint.setTextAlign(Paint.Align.CENTER);
            setWillNotDraw(false);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            setupScale();
        }

        /**
         * Taps go to the page, which picks the cell, also where the edit lies over it.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if ( event.getAction()==MotionEvent.ACTION_UP )
                onPageTap(event.getX(), event.getY());

            return true;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            canvas.drawColor(Color.WHITE);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setTextSize(32);
            canvas.drawText(mPageName, getWidth()/2, getHeight()/2, mPaint);

            if ( mCrossword==null )
                return;

            Crossword.Cell edited = InteractiveObjectsManager.get().getEditedCell();
            for (Crossword.Cell[] row : mCrossword.getCells())
            {
                for (Crossword.Cell cell : row)
                {
                    if ( cell==null )
                        continue;

                    if ( cell==edited )
                    {
                        mPaint.setColor(Color.YELLOW);
                        canvas.drawRect(cell.scaledLeft(), cell.scaledTop(), cell.scaledRight(), cell.scaledBottom(), mPaint);
                    }

                    if ( cell.getContent()!=null )
                    {
                        mPaint.setColor(Color.BLACK);
                        mPaint.setTextSize(cell.scaledHeight()*0.7f);
                        canvas.drawText(cell.getContent(), cell.scaledCenterX(), cell.scaledBottom()-cell.scaledHeight()*0.2f, mPaint);
                    }
                }
            }

            // the direction switch offered: a line from the edited cell's centre towards it
            Crossword.WORD_DIRECTION offered = InteractiveObjectsManager.get().getEditedCellDirection();
            if ( edited!=null && offered!=null )
            {
                mPaint.setColor(Color.RED);
                mPaint.setStrokeWidth(3);
                if ( offered==Crossword.WORD_DIRECTION.HORIZONTAL )
                    canvas.drawLine(edited.scaledCenterX(), edited.scaledCenterY(), edited.scaledRight(), edited.scaledCenterY(), mPaint);
                else
                    canvas.drawLine(edited.scaledCenterX(), edited.scaledCenterY(), edited.scaledCenterX(), edited.scaledBottom(), mPaint);
            }
        }
    }
}
