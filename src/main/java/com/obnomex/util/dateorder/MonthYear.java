package com.obnomex.util.dateorder;

/**
 * A month of a year; month is 0-based, as in Calendar.
 */
public class MonthYear implements Comparable<MonthYear> {

	private int mMonth;
	private int mYear;

	public MonthYear(int month, int year) {
		mMonth = month;
		mYear = year;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}

	/**
	 * chronological: an earlier month is smaller
	 */
	@Override
	public int compareTo(MonthYear another) {
		if (mYear != another.mYear)
			return Integer.compare(mYear, another.mYear);
		return Integer.compare(mMonth, another.mMonth);
	}
}
