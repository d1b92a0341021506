package com.obnomex.p4p.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription from outside the store (a login). Every one created is kept, so
 * getFirstValidAbo() can look through them.
 */
public abstract class ExternalAbo
{
	private static final List<ExternalAbo> mAbos = new ArrayList<ExternalAbo>();

	protected ExternalAbo()
	{
		synchronized (mAbos)
		{
			mAbos.add(this);
		}
	}

	public abstract boolean isValid();

	/**
	 * The first abo created that is valid, null when none is.
	 */
	public static ExternalAbo getFirstValidAbo()
	{
		synchronized (mAbos)
		{
			for (ExternalAbo abo : mAbos)
			{
				if (abo.isValid())
					return abo;
			}
		}
		return null;
	}
}
