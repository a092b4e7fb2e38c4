/*
 * Holds one run of statement rows of a single kind, together with its first, header and last rows,
 * and merges runs into sorted, duplicate-free row lists. Sections sort by the minX of their first
 * row, which orders the TreeSet kept by SectionSet.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A section, such as transaction block, with debits, credits etc.
 */
final class Section implements Comparable, Comparator {

    /**
     * Account section this one falls under; SectionSet.buildSections sets it and copies this
     * section's lastRow onto it.
     */
    Section anchor;
    
    /**
     * Kind tag such as "credits", "debits", "trans", "checks", "sav" or "acct", read throughout
     * SectionSet.
     */
    String type;
    
    /**
     * firstRow must be non-null, since compareTo, compare and toString read it; lastRow may stay
     * null.
     */
    Row firstRow,
        headerRow,
    	lastRow;
      
    ArrayList rows;
    
    private SectionSet owner;

    
    public Section(SectionSet owner, Row row, String type) {
    	this.owner = owner;
        this.rows = new ArrayList();
        this.firstRow = row;
        this.type = type;
     }

    // merges the other section's rows and keeps the earliest first and header rows
	public final void merge(Section s) {
		// The TreeSet sorts the combined rows by Row's natural ordering and drops any row that
		// compares equal to one already present.
		TreeSet merged = new TreeSet(rows);
		for (Iterator it = s.rows.iterator(); it.hasNext();)
			merged.add(it.next());
		this.rows = new ArrayList(merged);
		// lastRow becomes the greatest row in that ordering, or null when neither section had
		// rows.
		this.lastRow = merged.size() > 0 ?  (Row)merged.last() : null;
		
    	if (s.firstRow != null  && (firstRow == null 	  || s.firstRow.firstLine < firstRow.firstLine))
    		firstRow = s.firstRow;
    	if (s.headerRow != null && (headerRow == null || s.headerRow.firstLine < headerRow.firstLine)) 
    		headerRow = s.headerRow;
	}
	
	public final void addRow(Row row) {
		// lastRow tracks the row with the highest firstLine even when rows arrive out of order,
		// while rows keeps insertion order.
		if (lastRow == null || row.firstLine > lastRow.firstLine) 
			lastRow = row;

		rows.add(row);
	}
	
	@Override
	public final int compareTo(Object s) {
		// The minX difference is truncated to int, so first rows less than 1 apart compare as
		// equal and a TreeSet keeps only the first such section added.
		return (int)(this.firstRow.minX - ((Section)s).firstRow.minX);
	}
	
	@Override
	public final int compare(Object a, Object b) {
		return (int)(((Section)a).firstRow.minX - ((Section)b).firstRow.minX);
	}
	
	@Override
	public final String toString() {
		return  new StringBuilder("Section [").append(rows.size()).append("] ").append(type)
			    .append(", at ")
			    .append(PageTextAnalyzer.oneDecimalFormat.format(firstRow.maxX))
			    .append(", ")
			    .append(firstRow.text)
			    .append(lastRow != null ? new StringBuilder().append("\n      to ").append(lastRow) : "\n")
			    .toString();
	}

}
