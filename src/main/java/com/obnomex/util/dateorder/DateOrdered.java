package com.obnomex.util.dateorder;

/**
 * An item with a date, as DateOrderTree sorts it.
 */
public interface DateOrdered {

	int getYear();

	/**
	 * 0-based, as in Calendar
	 */
	int getMonth();

	long getTime();

	/**
	 * orders items of the same time, like a page number
	 */
	int getOrderIdx();
}
