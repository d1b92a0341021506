package com.obnomex.util.dateorder;

import java.util.Comparator;

/**
 * Orders by time, ascending or descending; with byOrderIdx, items of the same time follow their
 * order index upwards.
 */
public class DateOrderedComparator implements Comparator<DateOrdered> {

	private boolean mAscending;
	private boolean mByOrderIdx;

	public DateOrderedComparator(boolean ascending, boolean byOrderIdx) {
		mAscending = ascending;
		mByOrderIdx = byOrderIdx;
	}

	@Override
	public int compare(DateOrdered lhs, DateOrdered rhs) {
		int res = mAscending ? Long.compare(lhs.getTime(), rhs.getTime())
				: Long.compare(rhs.getTime(), lhs.getTime());
		if (res == 0 && mByOrderIdx)
			res = Integer.compare(lhs.getOrderIdx(), rhs.getOrderIdx());
		return res;
	}
}
