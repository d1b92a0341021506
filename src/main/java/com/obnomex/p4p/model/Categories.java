package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Constructed empty: nothing in the app gives it content, so nothing is written to or read from
 * the cache.
 */
public class Categories implements P4PCache.P4PCacheable
{
	public void p4pCacheSerialize(DataOutput o)
	{
		// no content
	}

	public void p4pCacheDeserialize(DataInput i)
	{
		// no content
	}
}
