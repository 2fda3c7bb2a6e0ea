/*
 * Part of the stand-in for the com.custom.vg.list tag flow list, which no registry serves (see
 * CustomListView and the README).
 */
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told of a tap on a CustomListView's child; position is the child's index. The list is no
 * AdapterView, so parent is null.
 */
public interface OnItemClickListener {
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
