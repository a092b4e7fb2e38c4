package com.dalmezo.util.desktop;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;

/**
 * Combo box whose items can be greyed out: an excluded item stays in the list but cannot be
 * selected until restoreItems is called.
 */
public class ExtendedComboBox extends JComboBox<String> {
	private final Set<String> excluded = new HashSet<String>();

	public ExtendedComboBox(String[] items) {
		super(items);
	}

	/** true when the item at this list index is excluded */
	public boolean isRowDisabled(int index) {
		return index >= 0 && index < getItemCount() && excluded.contains(getItemAt(index));
	}

	/** makes every item selectable again */
	public void restoreItems() {
		excluded.clear();
		repaint();
	}

	/** greys out the item; the current selection is kept even when it is the excluded item */
	public void excludeItem(String item) {
		excluded.add(item);
		repaint();
	}

	/** an excluded item is refused and the selection stays as it was */
	@Override
	public void setSelectedItem(Object item) {
		// excluded is still null while JComboBox's own constructor runs
		if (item != null && excluded != null && excluded.contains(item) && !item.equals(getSelectedItem()))
			return;
		super.setSelectedItem(item);
	}
}
