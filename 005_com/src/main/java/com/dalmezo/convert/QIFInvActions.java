/*
 * Resolves investment action keywords to Action records. The static block runs once, when the
 * class loads. It walks the shared actions list and maps several spellings of each action to its
 * position in that list. lookup then turns a key back into the Action through that position.
 */
package com.dalmezo.convert;

import java.util.HashMap;
import java.util.List;

public class QIFInvActions  {
	public static List<Action> actions = new ActionList();

	public static HashMap<String, Integer> actionmap = new HashMap<String, Integer>(150);
	
	
	public static int F_BUY = 1;
	public static int F_SELL = 2;
	// index every action by its name, case variants, "X" variants and display text
	static	{
		// i is the list position of a, so actions.get(i) returns it. When two actions share a key,
		// put overwrites, so the later action wins.
		int i = 0;
		for (Action a : actions) {
			actionmap.put(a.action, i);
			actionmap.put(a.action.toLowerCase(), i);
			actionmap.put(a.action.toUpperCase(), i);
			if (a.xoption) {
				actionmap.put(a.action + "X", i);
				actionmap.put(a.action.toUpperCase() + "X", i);
				actionmap.put(a.action.toLowerCase() + "x", i);
			}
			actionmap.put(a.display, i);

			i++;
		}
	}	  
	
	public static Action lookup(String key) {
		// A key shorter than three characters gives null without touching the map, and a null key
		// throws NullPointerException here.
		if (key.length() < 3)
			return null;
		
		Integer n = actionmap.get(key);
		if (n == null) 
			return null;
		else
			return actions.get(n);
	}

	public static class Action implements Comparable<Action> {
		public String action;
		public String OFX;
		public boolean cash;
		public boolean stock;
		public boolean quantity;
		public boolean xoption;
		public boolean xfer;
		public int cfactor;
		public int sfactor;
		public boolean units;
		public int ufactor;	
		public String display;
		
		public Action(String action, String OFX,
				boolean cash, boolean stock, boolean quantity, boolean xoption, boolean xfer,
				int cfactor, int sfactor, boolean units, int ufactor, String display)
		{
			this.action = action;
			this.OFX = OFX;
			this.cash = cash;
			this.stock = stock;		
			this.xoption = xoption;
			this.xfer = xfer;
			this.quantity = quantity;
			this.cfactor = cfactor;
			this.sfactor = sfactor;
			this.units = units;
			this.ufactor = ufactor;
			this.display = display;
		}
		/**
		 * Every other field stays at its Java default: null strings, false flags and zero factors.
		 */
		public Action(String name) { action = name; }
		

		/**
		 * Orders by the action name alone, case-sensitively; no other field takes part.
		 */
		public int compareTo(Action a) { 
			return action.compareTo(a.action);
		}
	    
	}

}
