package com.obnomex.pdf.interactive.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

/**
 * The edit laid over the active cell. The page draws the cell contents, so the edit shows neither
 * a background nor its own text (which holds all the letters typed so far), only its cursor.
 */
public class CrosswordEditText extends EditText	{

	public CrosswordEditText(Context context)
	{
		super(context);
		setBackground(null);
		setTextColor(Color.TRANSPARENT);
	}
}
