/*
 * Collects objects, each with an integer key and a label, sorts them by key and then by label, and
 * hands them back through a forward cursor (next, then current) or copied into an array. The three
 * lists run in parallel: each Entry remembers the position where its key and label were stored.
 * Because of that, sorting reorders only items while keys and labels stay in place.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class SortedEntryList<SortObj> implements Comparator<Object>
{
	private ArrayList<Object> items;
	private ArrayList<String> labels;
	private ArrayList<Integer> sortKeys;
	private int pointer;

	static final class Entry<SortObj>
	{
		int index;
		SortObj value;
	}

	SortedEntryList()
	{
		this.items = new ArrayList<Object>();
		this.labels = new ArrayList<String>();
		this.sortKeys = new ArrayList<Integer>();
		// Starts before the first element, so the first next() moves to index 0.
		this.pointer = -1;
	}

	final void add(int sortKey, String label, SortObj object)
	{
		Entry<SortObj> item = new Entry<SortObj>();
		item.value = object;
		item.index = this.items.size();
		this.items.add(item);
		this.sortKeys.add(sortKey);
		this.labels.add(label);
	}

	final int size()
	{
		return this.items.size();
	}

	final void sort()
	{
		Collections.sort(this.items, this);
	}

	final boolean next()
	{
		this.pointer++;
		if (this.pointer < this.items.size())
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	final SortObj current()
	{
		Object value = this.items.get(this.pointer);
		Entry<SortObj> entry = (Entry<SortObj>) value;
		return entry.value;
	}

	@SuppressWarnings("unchecked")
	final SortObj[] toArray(SortObj[] array)
	{
		// Copies at most the smaller of array.length and size(); extra array slots are left as
		// they were.
		for (int i = 0; i < array.length && i < this.items.size(); i++)
		{
			Object value = this.items.get(i);
			Entry<SortObj> entry = (Entry<SortObj>) value;
			array[i] = entry.value;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final int compare(Object obj1, Object obj2)
	{
		Entry<SortObj> entry1 = (Entry<SortObj>) obj1;
		Entry<SortObj> entry2 = (Entry<SortObj>) obj2;
		int index1 = entry1.index;
		int index2 = entry2.index;
		int keyDiff = this.sortKeys.get(index1) - this.sortKeys.get(index2);
		if (keyDiff != 0)
			return keyDiff;
		return this.labels.get(index1).compareTo(this.labels.get(index2));
	}
}
