package com.obnomex.pdf.interactive.android;

import com.obnomex.events.EV;
import com.obnomex.pdf.interactive.InteractiveObject;
import com.obnomex.pdf.interactive.crosswords.Crossword;
import com.obnomex.util.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the interactive objects of a page, keeps the cell being edited and saves the objects'
 * states: one file per object in the document's dir, named by the object's hash.
 */
public class InteractiveObjectsManager	{

	public static class InteractivePage
	{
		public int rawPageIdx;
		public final File docDir;
		public final List<InteractiveObject> objects = new ArrayList<InteractiveObject>();

		public InteractivePage(File doc_dir, int raw_page_idx)
		{
			docDir = doc_dir;
			rawPageIdx = raw_page_idx;
		}
	}

	private static InteractiveObjectsManager mInstance;

	private Crossword.Cell mEditedCell;
	private Crossword.WORD_DIRECTION mEditedCellDirection;

	public static synchronized InteractiveObjectsManager get()
	{
		if ( mInstance==null )
			mInstance = new InteractiveObjectsManager();

		return mInstance;
	}

	/**
	 * Reads io_<raw_page_idx>.json of the document's dir (a JSON array; its CROSSWORD objects are
	 * kept), restores each object's saved state and posts "interactiveObjsLoadedForPage" with the
	 * page. Without the file the page has no objects; a broken file keeps the objects read before.
	 */
	public void loadPage(File doc_dir, int raw_page_idx)
	{
		InteractivePage page = new InteractivePage(doc_dir, raw_page_idx);
		File file = new File(doc_dir, "io_"+raw_page_idx+".json");

		try
		{
			if ( file.exists() )
			{
				JSONArray objs_arr = new JSONArray(TextUtils.loadTextFile(file));
				for (int i=0; i<objs_arr.length(); i++)
				{
					JSONObject obj = objs_arr.getJSONObject(i);
					if ( InteractiveObject.typeFromStr(obj.getString(InteractiveObject.K_TYPE))!=InteractiveObject.TYPE.CROSSWORD )
						continue;

					Crossword crossword = new Crossword(obj);
					crossword.setOwner(page);

					File state_file = getStateFile(page, crossword);
					if ( state_file.exists() )
						crossword.stateFromJson(new JSONObject(TextUtils.loadTextFile(state_file)));

					page.objects.add(crossword);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		EV.post("interactiveObjsLoadedForPage", page);
	}

	/**
	 * cell is null when the edit ends; direction is the direction switch offered, or null. Saves
	 * the states of the page of the cell, or of the cell edited up to now when the edit ends, so
	 * its last letter is kept.
	 */
	public void markEditedCell(Crossword.Cell cell, Crossword.WORD_DIRECTION direction)
	{
		Crossword.Cell changed_cell = (cell!=null)?cell:mEditedCell;

		mEditedCell = cell;
		mEditedCellDirection = direction;

		if ( changed_cell!=null )
			saveStates((InteractivePage)changed_cell.getParentCrossword().getOwner());
	}

	public Crossword.Cell getEditedCell()
	{
		return mEditedCell;
	}

	public Crossword.WORD_DIRECTION getEditedCellDirection()
	{
		return mEditedCellDirection;
	}

	/*
	 * 	Private
	 */
	private void saveStates(InteractivePage page)
	{
		for (InteractiveObject obj : page.objects)
		{
			try
			{
				JSONObject state = obj.stateToJson();
				if ( state==null )
					continue;

				FileOutputStream out = new FileOutputStream(getStateFile(page, obj));
				try
				{
					out.write(state.toString().getBytes("UTF-8"));
				} finally
				{
					out.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static File getStateFile(InteractivePage page, InteractiveObject obj)
	{
		return new File(page.docDir, "state_"+obj.getHashString()+".json");
	}
}
