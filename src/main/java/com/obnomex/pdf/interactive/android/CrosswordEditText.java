package com.obnomex.pdf.interactive.android;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit laid over the active cell. The page draws the cell contents, so the edit shows neither
 * a background nor its own text (which holds all the letters typed so far), only its cursor.
 */
public class CrosswordEditText extends EditText	{

	private final List<TextWatcher> mWatchers = new ArrayList<TextWatcher>();

	public CrosswordEditText(Context context)
	{
		super(context);
		setBackground(null);
		setTextColor(Color.TRANSPARENT);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher)
	{
		super.addTextChangedListener(watcher);
		mWatchers.add(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher)
	{
		super.removeTextChangedListener(watcher);
		mWatchers.remove(watcher);
	}

	/**
	 * DEL on an empty edit changes no text: its watchers are told of a deletion all the same.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode==KeyEvent.KEYCODE_DEL && length()==0 )
		{
			for (TextWatcher watcher : new ArrayList<TextWatcher>(mWatchers))
				watcher.onTextChanged(getText(), 0, 0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
