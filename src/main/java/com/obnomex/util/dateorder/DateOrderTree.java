/*
 * Groups date-ordered items into one flat, ordered list of nodes. There is one ALL node holding
 * every item, plus one node per year and one per year-month, and each node keeps its items sorted
 * by a DateOrderedComparator. Adding an item puts it into the ALL node, its year node and its
 * month node, creating any missing node at the spot given by compareTo, so the list runs newest
 * first with each year node ahead of its months. Sorted, duplicate-free lists of years and
 * MonthYear values are kept alongside. Node constructors share the tree's single Calendar, so they
 * must not run concurrently.
 */
package com.obnomex.util.dateorder;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * creates an ordered tree from ordered items from its different perspectives
 * like make year tabs etc
 */
public class DateOrderTree<T extends DateOrdered> {

	public class DateOrderTreeNode implements
			Comparable<DateOrderTree<T>.DateOrderTreeNode> {
		protected Date mDate;
		protected List<T> mItems = new LinkedList<T>();
		/**
		 * Year and month stay at Integer.MAX_VALUE when unused, which makes the ALL node sort
		 * first and a year node sort ahead of its own months.
		 */
		protected int mYear = Integer.MAX_VALUE;
		protected int mMonth = Integer.MAX_VALUE;

		protected NODE_TYPE mType;

		public DateOrderTreeNode() {
			mType = NODE_TYPE.ALL;
		}

		public DateOrderTreeNode(int year) {
			mType = NODE_TYPE.YEAR;
			mYear = year;
			// clear() resets the shared calendar's seconds and milliseconds, so mDate is exactly
			// midnight on the first; without it, leftovers from the previous use would carry over.
			mCalendar.clear();
			mCalendar.set(year, 0, 1, 0, 0);
			mDate = new Date(mCalendar.getTimeInMillis());
		}

		public DateOrderTreeNode(int year, int month) {
			mType = NODE_TYPE.YEAR_MONTH;
			mYear = year;
			mMonth = month;
			mCalendar.clear();
			mCalendar.set(year, month, 1, 0, 0);
			mDate = new Date(mCalendar.getTimeInMillis());

		}

		/**
		 * Inserts before the first item the comparator ranks after it, so items that compare equal
		 * keep their arrival order; each add is a linear scan.
		 */
		protected void add(T item) {
			for (int i = 0; i < mItems.size(); i++) {
				T it = mItems.get(i);
				if (mDateOrderedComp.compare(it, item) > 0) {
					mItems.add(i, item);
					return;
				}
			}
			mItems.add(item);
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof DateOrderTree<?>.DateOrderTreeNode) {
				DateOrderTreeNode on = (DateOrderTreeNode) o;
				return isSame(on);
			}
			return false;
		}

		public String formatToString() {
			return formatToString("", false);
		}

		public String formatToString(String alternativeText) {
			switch (mType) {
			case YEAR:
				return Integer.toString(mYear);
			case YEAR_MONTH:
				// mMonth is a zero-based Calendar month, the same value that was passed to
				// Calendar.set in the constructor.
				return DateUtils.getMonthString(mMonth, DateUtils.LENGTH_LONG);
			}
			return alternativeText;
		}

		public String formatToString(String alternativeText, boolean withYear) {
			switch (mType) {
			case YEAR:
				return Integer.toString(mYear);
			case YEAR_MONTH:
				return DateUtils.getMonthString(mMonth, DateUtils.LENGTH_LONG)
						+ (withYear ? " " + Integer.toString(mYear) : "");
			}
			return alternativeText;
		}

		public Date getDate() {
			return mDate;
		}

		public List<T> getItems() {
			return mItems;
		}

		public int getMonth() {
			return mMonth;
		}

		public NODE_TYPE getType() {
			return mType;
		}

		public int getYear() {
			return mYear;
		}

		public boolean isSame(DateOrderTreeNode node) {
			return mType == node.mType && mYear == node.mYear
					&& mMonth == node.mMonth;
		}

		@Override
		public int compareTo(DateOrderTreeNode another) {
			// Newest first: a larger year, or a larger month in the same year, returns -1. For
			// example, (2020) against (2020, 4) compares MAX_VALUE with 4 and gives -1.
			if (mYear > another.mYear)
				return -1;
			if (mYear < another.mYear)
				return 1;
			if (mMonth > another.mMonth)
				return -1;
			if (mMonth < another.mMonth)
				return 1;
			return 0;
		}

	}

	public enum NODE_TYPE {
		YEAR, YEAR_MONTH, ALL
	};

	public List<Integer> getYears() {
		return mYears;
	}

	private List<Integer> mYears = new ArrayList<Integer>();

	/**
	 * Keeps mYears descending without duplicates: with [2021, 2019], adding 2020 stops at 2019 and
	 * gives [2021, 2020, 2019].
	 */
	protected void addYear(int year) {
		for (int i = 0; i < mYears.size(); i++) {
			int y = mYears.get(i);
			if (y < year) {
				mYears.add(i, year);
				return;
			} else if (y == year)
				return;
		}
		mYears.add(year);
	}

	protected void addMonthYear(int month, int year) {
		MonthYear m = new MonthYear(month, year);
		// Same insertion as addYear, ordered from greatest to least by MonthYear.compareTo, with
		// equal entries dropped.
		for (int i = 0; i < mMonthYears.size(); i++) {
			MonthYear my = mMonthYears.get(i);
			int comp = my.compareTo(m);
			if (comp < 0) {
				mMonthYears.add(i, m);
				return;
			} else if (comp == 0)
				return;
		}
		mMonthYears.add(m);
	}

	public List<MonthYear> getMonthYears() {
		return mMonthYears;
	}

	private List<MonthYear> mMonthYears = new ArrayList<MonthYear>();

	private List<DateOrderTreeNode> mNodes = new LinkedList<DateOrderTreeNode>();

	private DateOrderedComparator mDateOrderedComp = new DateOrderedComparator(
			false, true);

	private Calendar mCalendar = Calendar.getInstance();

	public DateOrderTree(List<T> items) {
		this();
		fill(items);
	}

	public DateOrderTree() {
		// No later insertion can precede the ALL node, because its MAX_VALUE year never lets
		// compareTo return a positive value against it; getNodeAll relies on it staying at index
		// 0.
		mNodes.add(new DateOrderTreeNode());
	}

	public DateOrderTree(List<T> items, int fillUntilYear) {
		this();
		fill(items);
		forceAddMissingNodesFrom(fillUntilYear);
	}

	/**
	 * forces year and month nodes for every month from the start year up to
	 * the current month, even if the items don't provide content for them
	 * 
	 * @param startYear
	 *            first year to create nodes for
	 */
	private void forceAddMissingNodesFrom(int startYear) {
		Calendar c = new GregorianCalendar();
		// Only year, month and day are set, and the time of day stays at now, which the loop does
		// not look at.
		c.set(startYear, 0, 1);// jan 1 startyear

		Calendar a = new GregorianCalendar();
		// Stops on reaching the current year and month, so nodes cover January of startYear up to
		// the month before the current one; if startYear is this year and it is January, nothing
		// is added.
		while (c.get(Calendar.YEAR) != a.get(Calendar.YEAR)
				|| c.get(Calendar.MONTH) != a.get(Calendar.MONTH)) {

			getNode(c.get(Calendar.YEAR), true);
			getNode(c.get(Calendar.YEAR), c.get(Calendar.MONTH), true);
			addYear(c.get(Calendar.YEAR));
			addMonthYear(c.get(Calendar.MONTH), c.get(Calendar.YEAR));

			c.add(Calendar.MONTH, 1);
		}
	}

	private void fill(List<T> items) {
		for (int i = 0; i < items.size(); i++) {
			add(items.get(i));
		}
	}

	public void add(T item) {
		mNodes.get(0).add(item);
		getNode(item.getYear(), true).add(item);
		getNode(item.getYear(), item.getMonth(), true).add(item);
		addYear(item.getYear());
		addMonthYear(item.getMonth(), item.getYear());
	}

	public DateOrderTreeNode getNodeAll() {
		return mNodes.get(0);
	}

	public void removeNode(DateOrderTreeNode node) {
		// Removal matches through equals, that is isSame, so the first node with the same type,
		// year and month is removed.
		this.mNodes.remove(node);
	}

	public List<T> getAll() {
		if (getNodeAll() != null)
			return getNodeAll().getItems();
		return null;
	}

	public DateOrderTreeNode getNode(int year) {
		return getNode(year, false);
	}

	protected DateOrderTreeNode getNode(int year, boolean createIfNotExists) {
		for (int i = 0; i < mNodes.size(); i++) {
			DateOrderTreeNode n = mNodes.get(i);
			if (n.getType() == NODE_TYPE.YEAR && n.getYear() == year)
				return n;

		}
		if (!createIfNotExists)
			return null;
		DateOrderTreeNode node = new DateOrderTreeNode(year);
		for (int i = 0; i < mNodes.size(); i++) {
			DateOrderTreeNode other = mNodes.get(i);
			// A positive result means other is older, so the new node goes right before the first
			// older node, or at the end. For example, in [ALL, 2020, 2020-Feb], creating 2020-May
			// lands before 2020-Feb.
			if (other.compareTo(node) > 0) {
				mNodes.add(i, node);
				return node;
			}
		}
		mNodes.add(node);
		return node;
	}

	public DateOrderTreeNode getNode(int year, int month) {
		return getNode(year, month, false);
	}

	protected DateOrderTreeNode getNode(int year, int month,
			boolean createIfNotExists) {
		for (int i = 0; i < mNodes.size(); i++) {
			DateOrderTreeNode n = mNodes.get(i);
			if (n.getType() == NODE_TYPE.YEAR_MONTH && n.getYear() == year
					&& n.getMonth() == month)
				return n;

		}
		if (!createIfNotExists)
			return null;
		DateOrderTreeNode node = new DateOrderTreeNode(year, month);
		for (int i = 0; i < mNodes.size(); i++) {
			DateOrderTreeNode other = mNodes.get(i);
			if (other.compareTo(node) > 0) {
				mNodes.add(i, node);
				return node;
			}
		}
		mNodes.add(node);
		return node;
	}

	public List<DateOrderTreeNode> getOrderedItems() {
		return mNodes;
	}
}
