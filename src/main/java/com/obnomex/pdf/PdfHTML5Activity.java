package com.obnomex.pdf;

import android.app.Activity;

/**
 * The activity for a document's HTML5 pages: a plain activity, nothing in this app opens one.
 */
public class PdfHTML5Activity extends Activity
{
}
