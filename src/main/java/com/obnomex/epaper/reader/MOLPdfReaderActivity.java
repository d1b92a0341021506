/*
 * Uses the framework's PDF reader activity unchanged, under this app's own class name.
 */
package com.obnomex.epaper.reader;

import com.obnomex.pdf.PdfReaderActivity;

public class MOLPdfReaderActivity extends PdfReaderActivity {
}
