/*
 * Resolves action text to an ActionType by exact key in a map that is filled once from ActionList,
 * where every key maps to its entry's list position.
 */
package com.dalmezo.convert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ActionLookup {
	private static List actionList = new ActionList();
	private static HashMap actionIndex = new HashMap(150);

	static {
		int i = 0;
		Iterator it = actionList.iterator();
		while (it.hasNext()) {
			ActionType action = (ActionType) it.next();
			actionIndex.put(action.name, i);
			actionIndex.put(action.name.toLowerCase(), i);
			actionIndex.put(action.name.toUpperCase(), i);
			if (action.hasTotal) {
				actionIndex.put(action.name + "X", i);
				actionIndex.put(action.name.toUpperCase() + "X", i);
				actionIndex.put(action.name.toLowerCase() + "x", i);
			}
			actionIndex.put(action.description, i);
			i++;
		}
	}

	/**
	 * Returns null for text under three characters or with no exact key. For example, "buyx" finds
	 * Buy because Buy has hasTotal, while "bUY" finds nothing.
	 */
	public static ActionType findAction(String text) {
		if (text.length() < 3) {
			return null;
		}
		Integer index = (Integer) actionIndex.get(text);
		if (index == null) {
			return null;
		}
		return (ActionType) actionList.get(index);
	}
}
