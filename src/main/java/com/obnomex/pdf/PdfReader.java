package com.obnomex.pdf;

import android.content.Context;

/**
 * Keeps the activity classes the app sets up for the reader: the page reader, the HTML5 view and
 * the article view.
 */
public class PdfReader
{
    private static Class<?> mReaderActivityClass;
    private static Class<?> mHtml5ActivityClass;
    private static Class<?> mPdfArticleViewActivityClass;

    public static class Initializer
    {
        private Class<?> mReaderActivity;
        private Class<?> mHtml5Activity;
        private Class<?> mPdfArticleViewActivity;

        /**
         * The context is not needed by this reader; the classes are kept once init() runs.
         */
        public Initializer(Context context, Class<?> reader_activity)
        {
            mReaderActivity = reader_activity;
        }

        public void setHtml5ActivityClass(Class<?> html5_activity)
        {
            mHtml5Activity = html5_activity;
        }

        public void setPdfArticleViewActivityClass(Class<?> article_activity)
        {
            mPdfArticleViewActivity = article_activity;
        }

        public void init()
        {
            mReaderActivityClass = mReaderActivity;
            mHtml5ActivityClass = mHtml5Activity;
            mPdfArticleViewActivityClass = mPdfArticleViewActivity;
        }
    }

    public static Class<?> getReaderActivityClass()
    {
        return mReaderActivityClass;
    }

    /**
     * Null when the app has no article view.
     */
    public static Class<?> getPdfArticleViewActivityClass()
    {
        return mPdfArticleViewActivityClass;
    }
}
