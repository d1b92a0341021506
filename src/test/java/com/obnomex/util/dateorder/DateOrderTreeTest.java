package com.obnomex.util.dateorder;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateOrderTreeTest {

	/**
	 * Months are zero-based as in GregorianCalendar, so month 2 is March; page becomes the order
	 * index.
	 */
	private static DateOrdered item(int year, int month, int day, int page) {
		long time = new GregorianCalendar(year, month, day).getTimeInMillis();
		// Year, month and time are fixed when the item is created.
		return new DateOrdered() {
			public int getYear() { return year; }
			public int getMonth() { return month; }
			public long getTime() { return time; }
			public int getOrderIdx() { return page; }
		};
	}

	/**
	 * Renders each node as "A" for the ALL node, as the year for a year node, or as year.month for
	 * a month node.
	 */
	private static String names(List<DateOrderTree<DateOrdered>.DateOrderTreeNode> nodes) {
		StringBuilder sb = new StringBuilder();
		for (DateOrderTree<DateOrdered>.DateOrderTreeNode n : nodes)
			sb.append(n.getType() == DateOrderTree.NODE_TYPE.ALL ? "A" : n.getYear())
					.append(n.getType() == DateOrderTree.NODE_TYPE.YEAR_MONTH ? "." + n.getMonth() : "").append(' ');
		return sb.toString().trim();
	}

	@Test
	public void ordersItemsFromTwoYearsNewestFirst() {
		// b and c share a date and differ only in order index (2 and 1).
		DateOrdered a = item(2024, 2, 10, 1), b = item(2025, 0, 5, 2), c = item(2025, 0, 5, 1),
				d = item(2024, 10, 20, 1), e = item(2025, 5, 1, 3);
		DateOrderTree<DateOrdered> tree = new DateOrderTree<>(Arrays.asList(a, b, c, d, e));
		// After the ALL node come years newest first, each followed by its months newest first;
		// only months with items appear.
		assertEquals("A 2025 2025.5 2025.0 2024 2024.10 2024.2", names(tree.getOrderedItems()));
		// Newest first by time. Of the two items on one day, c with the lower order index comes
		// first.
		assertEquals(Arrays.asList(e, c, b, d, a), tree.getAll());
		assertEquals(Arrays.asList(c, b), tree.getNode(2025, 0).getItems());
		assertEquals(Arrays.asList(d, a), tree.getNode(2024).getItems());
		assertEquals(Arrays.asList(2025, 2024), tree.getYears());
		StringBuilder months = new StringBuilder();
		for (MonthYear my : tree.getMonthYears())
			months.append(my.getMonth()).append('/').append(my.getYear()).append(' ');
		// Months with items, newest first, with zero-based month numbers.
		assertEquals("5/2025 0/2025 10/2024 2/2024 ", months.toString());
	}

	@Test
	public void fillsEveryMonthFromStartYearUpToLastMonth() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR) - 1;
		DateOrderTree<DateOrdered> tree = new DateOrderTree<>(new ArrayList<DateOrdered>(), year);
		List<MonthYear> months = tree.getMonthYears();
		// All 12 months of last year plus the months of this year before the current one, e.g. in
		// April (index 3) 12 + 3 = 15.
		assertEquals(12 + now.get(Calendar.MONTH), months.size());
		now.add(Calendar.MONTH, -1);
		// The newest entry is the previous month, which may fall in last year when the test runs
		// in January.
		assertEquals(now.get(Calendar.MONTH), months.get(0).getMonth());
		assertEquals(now.get(Calendar.YEAR), months.get(0).getYear());
		assertEquals(0, months.get(months.size() - 1).getMonth());
		assertEquals(year, months.get(months.size() - 1).getYear());
		// A month with no items still gets its own node.
		assertNotNull(tree.getNode(year, 0));
	}
}
