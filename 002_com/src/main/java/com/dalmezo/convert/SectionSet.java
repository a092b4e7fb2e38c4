/*
 * Collects the sections found among a statement's rows into a TreeSet ordered by the minX of each
 * section's first row, and decides what kind each one is. buildSections walks the rows once,
 * keeping pending title and header rows, opening a section at the next row flagged hasSubtotal,
 * and then merging each new section into an existing one, adding it, or dropping it. attachChecks,
 * finalizeSections and adoptBounds then adjust types, merge neighbours and move bounds. The has*
 * flags are state shared across these passes: buildSections and finalizeSections write them, and
 * guessSectionType reads hasChecks. The short methods at the end forward to the main ones under
 * other names.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.util.StatusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Ordered set of the sections (credits, debits, transactions, checks ...) found on a statement.
 */

public final class SectionSet implements Iterable
 {
    /**
     * Set in buildSections from the sections it keeps or adds; finalizeSections may set hasDebits
     * or clear hasDebits and hasCredits.
     */
    boolean hasTrans, // true if we've seen some transactions detected yet
    			    hasDebits,
    			    hasCredits,
    			    hasChecks,
    			    hasFees;
	private StatusListener	formatter;
	/**
	 *  Group transactions into sections, each with a header and trailer.
	 */
	TreeSet sections = new TreeSet();
	private BaseParser log;
	/**
	 * needsResolve starts true and is cleared by refreshFlags once both a credits and a debits
	 * section exist.
	 */
	private boolean needsResolve = true,
			    hasSavings;
	private float pageHeight, pageWidth;
	/**
	 * Account sections that buildSections linked to at least one section through Section.anchor.
	 */
	private TreeSet anchors = new TreeSet();
	/**
	 *  Account sections; each section is anchored to the last one above it.
	 */
	private ArrayList accountSections = new ArrayList();
	private BankStatementPatterns keywords;
	private ColumnFinder config;
	private ParserSettings settings;

	
	/**
	 * height and width feed the position and spacing thresholds used in buildSections.
	 */
	public SectionSet(StatusListener formatter, BaseParser log, ColumnFinder config, BankStatementPatterns keywords, float height, float width, ParserSettings settngs) {
		this.formatter = formatter;
		this.log = log;
		this.pageHeight = height;
		this.pageWidth = width;
		this.config = config;
		this.keywords = keywords;
		this.settings = settngs;
	}
	
	/**
	 * Recomputes the savings and resolve flags from the current sections.
	 */
	public final void refreshFlags() {
		// These locals shadow the fields of the same names, so only hasSavings and needsResolve
		// change here.
		boolean 	hasCredits = 	false,
					hasDebits = 	false,
					hasTrans = 		false;
			
    	for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
            Section s;
    		if ((s = (Section) iterator.next()).type.equals("credits")) 
    			hasCredits = true;
    		if (s.type.equals("debits")) 
    			hasDebits = true;
    		if (s.type.equals("trans")) 
    			hasTrans = true;
    		// A "sav" section counts as savings only if no credits, debits or trans section
    		// precedes it in set order; hasSavings is never set back to false.
    		if (s.type.equals("sav") && !hasCredits && !hasDebits && !hasTrans)
    			hasSavings = true;
    	}
    	
    	if (hasCredits && hasDebits)
    		this.needsResolve = false;
	}
	

    /**
     * Makes one pass over rows to build candidate sections, then filters the existing set by row
     * range, merges or adds the candidates, and finally forces or removes trans sections depending
     * on which kinds survived.
     */
    public final void buildSections(ArrayList rows, TreeSet anchorSet, ArrayList textColumns, ArrayList currencyColumns, Row endRow, boolean repeatedColumns) {

    	// each section of rows has a header and trailer and is a debit/credit etc
    	ArrayList 	trans = 		new ArrayList();

        // anchorRow is a row that starts an existing section, tempSecondTotal a title candidate,
        // headerRow a column header candidate, tempTotals and preHeader the latest row added to a
        // section, and prevRow the row before the current one.
        Row headerRow = null,
      		anchorRow = null,
      		tempSecondTotal = null,
      		tempTotals = null,
      		preHeader = null,
      		prevRow = null;

        // Carried from row to row; an empty string means the kind must be worked out from the
        // title or header.
        String	type = "";

        // Starting at -1 makes the first row count as a page change and clear all pending rows.
        int     prevPage = -1;

        boolean reset = false;  // drops the pending title and header rows

        Section section = null,
      		sec = null;
              
		// Seeds an account section from the first row, so the anchor loop below always has one to
		// link to; rows must therefore not be empty.
		if (this.accountSections.size() == 0) {
       		 this.accountSections.add(new Section(this, (Row)rows.get(0), "acct"));
        }
		
       
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Row row;
			
			// Rows without hasSubtotal only update the pending title and header state; break
			// rowCheck skips straight to the prevPage and prevRow bookkeeping.
			rowCheck:
			if (!(row = (Row)it.next()).hasSubtotal) {
				// footer rows only count in the upper half of the first page
				if (row.hasFooter && (!(row.minX % 1000f < pageHeight * 0.5) || (row.pageIndex != 0)))
					break rowCheck;

				// A row that is the first row of an existing section takes on that section's type,
				// and clearing sec stops the next section from reusing the last one built here.
				for (Iterator i = sections.iterator(); i.hasNext();) {
					Section existing;
					if ((existing = (Section) i.next()).firstRow.equals(row)) {
						anchorRow = row;
						type = existing.type;
						sec = null;
					}
				}

				// a dated amount row in a checks section ends the pending rows
				if (type == "checks" && row.hasCurrency && row.hasDate) {
					reset = true;
				}

				// A row with two or more quantities drops any pending title or header.
				if (row.quantityCount >= 2) {
					reset = true;
				}

				anchorSearch:
				if (anchorRow == null) {
					// type is cleared only when no existing section's first row is pending.
					type = "";

					// look for a section title row: a single centred cell, or a dated row
					// with a wide gap between its two cells
					if (row.cells.size() == 1 || row.cells.size() == 2 && row.isNearDate() && ((TextCell)row.cells.last()).left - ((TextCell)row.cells.first()).right > (pageWidth * .25)) {
						// Margins from the page edges: with avgCharWidth 5, both must exceed 40
						// and differ by less than 20, so margins of 100 and 115 pass and 100 and
						// 130 do not.
						float bFromLeft 					= ((TextCell)row.cells.first()).left - row.pageInfo.minX,
					      		bFromRight 					= row.pageInfo.maxX - ((TextCell)row.cells.last()).right;
						boolean repeatedCellsMightBeEvenlySpaced 	= (bFromLeft > row.avgCharWidth * 8f) && 
																	  (bFromRight > row.avgCharWidth * 8f) && 
																	  (Math.abs(bFromLeft - bFromRight) < row.avgCharWidth * 4f);

						// repeated columns -- either evenly spaced or start with date
						if ((repeatedCellsMightBeEvenlySpaced || !repeatedColumns && row.isNearDate()) && 
								!row.matchesDescription(this.keywords.totalsPattern) && 
								row.minX % 1000f < (pageHeight * 0.95) && 
								(prevRow == null || row.minX - prevRow.minX > 2f * row.maxFontSize)) {
							// Reached only for rows that don't match the totals pattern, whose
							// minX modulo 1000 is under 95% of pageHeight, and whose minX exceeds
							// prevRow's by more than twice maxFontSize (with maxFontSize 10, a gap
							// above 20); breaking out skips the header test.
							tempSecondTotal = row;
							break anchorSearch;
						}
					}

					// otherwise look for a column header row
					if (!row.hasCurrency && !row.hasDate && row.cells.size() >= 3 && row.matchesDescription(this.keywords.datePattern) && !row.matchesDescription(this.keywords.notePattern)) {
						// count1 counts cells over 15 characters, count2 flags any cell over 40,
						// and count3 and count4 flag a cell fitting some text or currency column.
						int count1 = 0,
							count2 = 0,
							count3 = 0,
							count4 = 0;

						// possible header, will accept if it matches our column configuration
						for (Iterator it1 = row.cells.iterator(); it1.hasNext();) {
							TextCell cell;
							if ((cell = (TextCell)it1.next()).text.length() > 15)
								count1++;
							if (cell.text.length() > 40) 
								count2 = 1;
							
							for (Iterator it2 = textColumns.iterator(); it2.hasNext();)
								if ((((Column)it2.next())).fitsWithin(cell, 1)) 
									count3 = 1;

							for (Iterator it3 = currencyColumns.iterator(); it3.hasNext();) 
								if (((Column)it3.next()).fitsWithin(cell, 1)) 
									count4 = 1;
						}

						// Accepted as a header only with at most one long cell, no very long cell,
						// and at least one text-column and one currency-column match.
						if (count1 <= 1 && count2 == 0 && count3 != 0 && count4 != 0) {
							headerRow = row;
						}
					}

				}

				// A page change clears every pending title, header and anchor row.
				if (row.pageIndex != prevPage) {
					reset = true;
				}

				if (reset) {
					headerRow = null;
					tempSecondTotal = null;
					anchorRow = null;
					reset = false;
				}

				// close sections
				if (section != null && (anchorRow != null || tempSecondTotal != null || headerRow != null)) {
					// A new pending title, header or anchor closes the open section and sets its
					// lastRow to the last row added, overriding what addRow tracked.
					section.lastRow = tempTotals;
					section = null;
				}
				
			} else {

				// Rows flagged hasSubtotal always join a section, and one is opened first if none
				// is open.
				if (section == null) {
					if (anchorRow != null) 
						tempSecondTotal = anchorRow;
					
					// Without a header seen above, findAnchorRow searches up to 11 rows back (21
					// when settings are locked) for a row matching the anchor columns.
					if (headerRow == null)
						headerRow = findAnchorRow(row, rows, anchorSet, null);

					// Continues the previous section built here when the title text matches or,
					// with no title, when the header texts match.
					if (sec != null && (tempSecondTotal != null && sec.firstRow.text.equals(tempSecondTotal.text) || tempSecondTotal == null && headerRow != null && sec.headerRow != null && sec.headerRow.text.equals(headerRow.text))) {
						section = sec;
					} else {

						// look for credit/debit/checks in header
						if (type.length() == 0) {
							// This block runs only when type is still empty; titles test
							// creditPattern and debitPattern, headers the end patterns.
							boolean plus = false,
								    mins = false;

							if (tempSecondTotal != null) {
								tempSecondTotal.buildDescription();
								for (Iterator cellIt = tempSecondTotal.cells.iterator(); cellIt.hasNext();) {
									TextCell c;
									if ((c = (TextCell)cellIt.next()).matchesPattern(this.keywords.creditPattern)) {
		        						plus = true;
									} else if (c.matchesPattern(this.keywords.debitPattern)) {
		        						mins = true;
		        					}
		        				}
		        				
		        				// Exactly one match decides the type; both or neither gives
		        				// "trans", so a title matching both patterns yields "trans".
		        				if ((plus ^ mins) == false) 
		        					type = "trans";
		        				else if (plus) 
		        					type = "credits";
		        				else if (mins) 
		        					type = "debits";
							}

							// Reached only without a title, since the title branch always sets
							// type, so plus and mins start false here.
							if (type.length() == 0 && headerRow != null) {
								headerRow.buildDescription();
								for (Iterator cellIt = headerRow.cells.iterator(); cellIt.hasNext();) {
									TextCell c;
									if ((c = (TextCell)cellIt.next()).matchesPattern(this.keywords.creditEndPattern)) {
		        						plus = true;
		        					} else if (c.matchesPattern(this.keywords.debitEndPattern)) {
		        						mins = true;
		        					}

		        				}
								if (currencyColumns.size() >= 2) {
									type = "trans";
								}
		        				// With one currency column and only a credit match the type is
		        				// "credits"; with two or more columns, or with both matches, it is
		        				// "trans"; with neither match it stays empty and becomes "trans"
		        				// below.
		        				if (currencyColumns.size() < 2 && (!plus || !mins)) {
		        					if (plus) 
		        						type = "credits";
		        					else if (mins) 
		        						type = "debits";
		        				} else {
		        					type = "trans";
		        				}
		        			}

		        			if (type.length() == 0) {
		        				type = "trans";
		        			}
						}

						// The section's first row is the title if any, else the header, else the
						// current row itself.
						section = new Section(this, tempSecondTotal != null ? tempSecondTotal : (headerRow != null ? headerRow : row), type);
						section.headerRow = headerRow;
						trans.add(section);
						sec = section;

					}

				}

				// Clearing the pending rows after every section row means the next title or header
				// closes this section.
				headerRow = null;
				tempSecondTotal = null;
				anchorRow = null;
				preHeader = tempTotals = row;
				
				// section is non-null here: it was either still open or just reused or created
				// above.
				section.addRow(row);
				
			}

			prevPage = row.pageIndex;
			prevRow = row;
		}

		log.translate("\n==> Transaction sections from transaction rows:");
		
		for (Iterator it = trans.iterator(); it.hasNext();) {
			Section s;
			log.localize((s = (Section)it.next()).type + ": " + s.toString());
		}			
		log.translate("");
		// The flags are rebuilt only from existing sections that pass the range check below.
		hasTrans = false;
		hasDebits = false;
		hasCredits = false;

		for (Iterator it = sections.iterator(); it.hasNext();) {
			section = (Section)it.next();
			for (Iterator it2 = accountSections.iterator(); it2.hasNext();) {
				Section account;
				// Links each section to the last account section, in list order, whose first row's
				// minX is not above its own; a section above every account links to the first one.
				if (section.firstRow.minX >= (account = (Section)it2.next()).firstRow.minX) {
		    		section.anchor = account;
				}
		    	if (section.firstRow.minX < account.firstRow.minX) {
		    		if (section.anchor == null) {
						section.anchor = account;
		    		}
		    		break;
		    	}
			}
		    // The account's lastRow follows its sections, so it ends with the last one processed.
		    section.anchor.lastRow = section.lastRow;
		    anchors.add(section.anchor);
		    
			// A "sav" section is removed when no credits, debits or trans section has been kept
			// earlier in this loop.
			if (section.type.equals("sav") && !hasCredits && !hasDebits && !hasTrans) {
			    it.remove();
			} else if (section.type == "credits" || section.type == "debits" || section.type == "trans") {
		    	// Keeps sections whose first row index lies between 15 rows before endRow and
		    	// preHeader; with endRow at 40 and preHeader at 120, indexes 25 to 120 survive.
		    	if (rows.indexOf(section.firstRow) < rows.indexOf(endRow) - 15 || rows.indexOf(section.firstRow) > rows.indexOf(preHeader)) {
			    	log.localize("Removing section outside range (" + rows.indexOf(section.firstRow) + " vs " + rows.indexOf(endRow) + "-" + rows.indexOf(preHeader) + ") " + section.toString());
			    	it.remove();
			    } else {
		    		hasCredits |= section.type == "credits";
		    		hasDebits  |= section.type == "debits";
		    		hasTrans   |= section.type == "trans";
		    		hasFees    |= section.type == "fees";
			    }
			}
		}


		Column 	columnA = null, 
				columnB = null;
		
		boolean shouldAddCurrencyColumns = true;
		
		// shouldAddCurrencyColumns is cleared when a single amount column, optionally followed by
		// a signed one, already carries credit markers, or when two unmarked amount columns are
		// both non-empty and together hold config.rowCount items.
		if (currencyColumns.size() == 1 || currencyColumns.size() == 2 && ((Column)currencyColumns.get(1)).hasSign) {
	    	columnA = (Column)currencyColumns.get(0);
	    	if ((columnA.hasCr || columnA.hasCredit)) 
	    		shouldAddCurrencyColumns = false;

		} else if (currencyColumns.size() == 2 || (currencyColumns.size() == 3 && ((Column)currencyColumns.get(2)).hasSign)) {
	    	columnA = (Column)currencyColumns.get(0);
	    	columnB = (Column)currencyColumns.get(1);
	    	if (!columnA.hasCr && !columnA.hasCredit && !columnB.hasCr && !columnB.hasCredit) {
				int a = columnA.items.size(), b = columnB.items.size();
				if (a > 0 & b > 0 && a + b == config.rowCount) {
		    		shouldAddCurrencyColumns = false;
				}
	    	}
		}

		for (Iterator it = trans.iterator(); it.hasNext();) {
			Section newGuy,
					scannedSection = null;
	    
			int preventSection = 0,
			    matchedExisting = 0;  // true if a previous section exists
			
			// scannedSection becomes the last existing section, in set order, whose first row
			// index is not beyond the new section's.
			int newGuyI = rows.indexOf((newGuy = (Section)it.next()).firstRow);
	      
	      	for (Iterator i = sections.iterator(); i.hasNext();) {
	      		Section existingGuy;
	        	if (rows.indexOf((existingGuy = (Section) i.next()).firstRow) > newGuyI)
	        		break;
	        	scannedSection = existingGuy;
	      	}

	      	// With no existing section before it, a new section of the same type as the first one
	      	// is merged into that one.
	      	if (scannedSection == null && sections.size() > 0 && ((Section)sections.first()).type.equals(newGuy.type)) {
	      		matchedExisting = 1;
	      		((Section)sections.first()).merge(newGuy);
	      	}else if (scannedSection != null && scannedSection.rows.size() > 0 && (scannedSection.type == newGuy.type || (scannedSection.type.equals("credits") || scannedSection.type.equals("debits") || scannedSection.type.equals("fees")) && ((Row)scannedSection.rows.get(0)).equals(newGuy.rows.get(0)))) {
		  		// Merged into the preceding section when the types match, or when that section is
		  		// credits, debits or fees and both start with the same row.
		  		matchedExisting = 1;
		  		scannedSection.merge(newGuy);
	      	}else if ((newGuy.type == "credits" && !hasCredits) || (newGuy.type == "debits") || (newGuy.type == "trans" && !hasTrans)) {
		  		preventSection = 1;
	      	} else if (scannedSection != null && scannedSection.rows.contains(newGuy.rows.get(0))) {
		  		// Otherwise a preceding section that already holds the new section's first row
		  		// absorbs it.
		  		matchedExisting = 1;
		  		scannedSection.merge(newGuy);
	      	} else if (newGuy.type == "trans" && hasCredits && hasDebits) {
		  		// Sets preventSection back to 0, so such a trans section is neither added nor
		  		// merged and is only logged.
		  		preventSection = 0;
	      	}

	      	// if this is a transaction block, but we have an account, assume a dup and don't allow
	      	if ((hasTrans || (hasDebits && hasCredits)) && newGuy.type.equals("sav") || newGuy.type.equals("acct")) {
		 		log.translate("Rejected because another account " + newGuy.type + ": " + newGuy.toString());
		 		matchedExisting = 1;
		 		preventSection = 0;
	      	}

	      	// Merged sections leave the trans list; sections neither added nor merged stay in it
	      	// and are only logged.
	      	if (matchedExisting != 0)
	        	it.remove();

	      	// Updating the flags on each addition makes a later credits or trans candidate fall
	      	// through the check above.
	      	if (preventSection != 0) {
	        	hasCredits |= newGuy.type == "credits";
	        	hasDebits |= newGuy.type == "debits";
	        	hasTrans |= newGuy.type == "trans";
	        	
	        	log.translate("Adding " + newGuy.type + ": " + newGuy.toString());
	        	sections.add(newGuy);
	      	} else if (matchedExisting == 0) {
	    	  	log.localize("Unused Trans section " + newGuy.toString());
	      	}
	      	
		}


		int lastIndex;
		
    	// Applies when there is no trans section and not both credits and debits, there is a
    	// credits section or more than one currency column or the first column carries credit
    	// markers, and endRow occurs after the first row.
    	if (!hasTrans && !(hasCredits && hasDebits) &&
    			(hasCredits || currencyColumns.size() > 1 || ((Column)currencyColumns.get(0)).hasCredit || ((Column)currencyColumns.get(0)).hasCr) && 
    			((lastIndex = rows.lastIndexOf(endRow)) > 0))
        {

	       // Every credits and debits section is dropped and replaced by one empty trans section
	       // starting at the row before endRow; the flags are left unchanged.
	       for (Iterator it = sections.iterator(); it.hasNext();)
	        {
	           sec = (Section)it.next();
	           if (sec.type == "credits" || sec.type == "debits")
	              it.remove();
	        }
	        log.translate("Forcing a transaction section because only had " + (hasCredits ? "credits" : "debits") + ", currency cols: " + currencyColumns.size() + ", plus/mins " + (!((Column)currencyColumns.get(0)).hasCredit && !((Column)currencyColumns.get(0)).hasCr ? "false" : "true") + ", checks: " + hasChecks);
	        sections.add(new Section(this, (Row)rows.get(lastIndex-1), "trans"));
        }

    	// With all three kinds present, a trans section is dropped if it is empty or follows any
    	// credits, debits or fees section, unless it has rows and comes right after a checks
    	// section.
    	if (hasTrans && hasCredits && hasDebits)
        {
           int ctr = 0;
           sec = null;
           for (Iterator it = sections.iterator(); it.hasNext();)
           {
              Section s = (Section)it.next();
              if (s.type == "debits" || s.type == "credits" || s.type == "fees") ctr = 1;
              if (s.type == "trans" && (ctr != 0 || s.rows.size() == 0))
              {
                 // kill it since we have other chunks, but not if it follows a checks section
                 log.translate("Removing superflous transaction section " + s.toString() + "...previous was " + (sec == null ? "null" : sec.type + "."));
                 if (!(s.rows.size() > 0 && sec != null && sec.type == "checks"))
                    it.remove();
              }
              sec = s;
           }
        }

        if (hasTrans && hasCredits ^ hasDebits)
        {
           log.translate("Had transaction section with only one of credits/debits");
        }
        logSections("Sections after resolving transaction sections");
     }

     /**
      * Attaches found checks to the checks section and merges adjacent sections of the same type.
      */
     final void attachChecks(ArrayList accounts, Row endRow) {
    	// Without check matches every checks section is dropped.
    	if (accounts.size() == 0) { 
        	for (Iterator it = sections.iterator(); it.hasNext();) {
           		if ("checks".equals(((Section)it.next()).type)) {
              		it.remove();
           		}
           	}
    	}

    	// s ends as the last checks section in set order.
    	Section s = null;
    	for (Iterator it = sections.iterator(); it.hasNext();) {
           Section candidate;
           if ((candidate = (Section)it.next()).type.equals("checks")) 
              s = candidate;
    	}
    	
        if (accounts.size() > 0) { 
           for (Iterator it = accounts.iterator(); it.hasNext();) {
              CheckMatch t;
              log.translate("Checks found: " + (t = (CheckMatch)it.next()).toString());
           }
           if (s != null) {
              // The checks section is stretched to end at endRow.
              s.lastRow = endRow;
           }
        }
        else 
           if (s != null)
              s.type = "debits";

        // Merges each run of neighbouring sections of one type into its first section; s stays on
        // that kept section, so three neighbouring debits sections become one.
        s = null;
        for (Iterator it = sections.iterator(); it.hasNext();) {
           Section section = (Section)it.next();
           if (s != null && section.type.equals(s.type)) {
              s.merge(section);
              it.remove();
           } else {
        	  s = section;
           }
        }

        // refreshFlags runs after the merges so hasSavings and needsResolve reflect the reduced
        // set.
        refreshFlags();
        logSections("Section titles collasped");
     }


     /**
      * Clear out empty sections
      */
    final void finalizeSections(ArrayList rows, ArrayList accounts) {
       // kill credits/debit/trans sections with no rows
       Section section = null;
       // tType holds the types of the first two non-empty credits, debits or trans sections, and
       // tSize counts their rows.
       String[] tType = new String[2];
       int tSize = 0,
          ctr = 0;

       if (sections.size() > 0) {
    	   for (Iterator it = sections.iterator(); it.hasNext();) {
    		  Section s;

    		  if (!("credits".equals((s = (Section)it.next()).type)) && 
        	      !("debits".equals(s.type)) && 
        	      !("trans".equals(s.type))) {
    			  continue;
    		  }
    		  
		      // Non-empty sections are counted, an empty credits section is counted but kept when
		      // there are check matches, and any other empty one is removed.
		      if (s.rows.size() > 0) {
		         if (ctr < 2)
		            tType[ctr] = s.type;
		         tSize += s.rows.size();
		          section = s;
		         ctr++;
		      }else if ("credits".equals(s.type) && accounts.size() > 0) {
		         ctr++;
		      }else {
		         it.remove();
		      }
    	   }

	       // When exactly two were counted and together they cover every row, a credits-then-trans
	       // pair turns the trans section into debits; with 30 and 50 rows out of 80, the second
	       // becomes debits.
	       if (ctr == 2 && tSize == rows.size()) {
	    	   if ("credits".equals(tType[0]) && "trans".equals(tType[1])) {
	    		   section.type = "debits";
	    	   }
	    	   hasDebits = true;
	       }

       }
       
       // With fewer than two sections left, hasDebits and hasCredits are both cleared.
       if (sections.size() < 2) {
           hasDebits = hasCredits = false;
       }
       
       logSections("Final Sections");
    }

    /**
     * When exactly one section remains and its first row holds an amount or a date, both its first
     * and header rows move to endRow.
     */
    final void adoptBounds(Row endRow) {		 
		Section section;
        if (sections.size() == 1 && (((section = (Section)sections.first()).firstRow.hasCurrency || (section).firstRow.hasDate))) {
	       section.headerRow = endRow;
	       section.firstRow = endRow;
	    }
	 }
    
	 /**
	  * Guess a transaction type based on the sections above the row and the given hint
	  */
	 final String guessSectionType(String hint, Row row) {
		// mode becomes the type of the last section, in set order, whose first row's minX is not
		// above row's; the local flags cover only sections visited so far.
		String mode = ""; 

		boolean hasCredits = false,
			 hasDebits = false,
			 hasTrans = false,
			 hasChecks = false,
			 hasSav = false;
		
		for (Iterator it = sections.iterator(); it.hasNext();) {
			Section t;
			if ((t = (Section)it.next()).type.equals("credits"))
				hasCredits = true;
	    	if ((t).type.equals("debits"))
	    		hasDebits = true;
	    	if (t.type.equals("trans")) 
	    		hasTrans = true;
	    	if (t.type.equals("checks"))
	            hasChecks = true; 
	    	if (t.type.equals("sav") && !hasCredits && !hasDebits && !hasTrans) 
	    		hasSav = true;
		
	    	if (row.minX >= t.firstRow.minX) {
	    		// A trans section after both credits and debits doesn't replace a credits or
	    		// debits mode.
	    		if (t.type == "trans" && hasCredits && hasDebits && (mode == "credits" || mode == "debits"))
	    			continue;
	    		mode = t.type;
	    		// A "sav" section seen before any credits, debits or trans section is treated as
	    		// "trans".
	    		if (t.type == "sav" && hasSav)
	    			mode = "trans";
	    		// A "sav" or "brok" section is returned at once when credits, debits or trans came
	    		// before it.
	    		if ((hasCredits || hasDebits || hasTrans) && ("sav".equals(mode) || "brok".equals(mode))) {
	    			return mode;
	    		}
	    	}
	    }
		
	    // The hint wins when it is non-empty, there is no trans section and not both credits and
	    // debits, and the hasChecks field, not the local, is false or neither credits nor debits
	    // exist; this.hasChecks refers to the field, not the local.
	    if (hint.length() > 0 && (!hasCredits || !hasDebits) && (!this.hasChecks || !hasCredits) && (!this.hasChecks || !hasDebits) && !hasTrans) {
	    	if ((hasCredits || hasDebits) && mode.equals("balance"))
	    		return mode;
	    	return hint;
	    }
		 
	    return mode;
	}

	/**
	 * Adds row to last section which comes before it.
	 */
	final Section appendToPreviousSection(Row row) {
		Section section = null,
				s = null;
		
		// Picks the last non-checks section, in set order, whose first row's minX is strictly
		// below row's; if none qualifies, nothing is added and null is returned.
		for (Iterator it = sections.iterator(); it.hasNext();) {
			if ((s = (Section)it.next()).type != "checks" && row.minX > s.firstRow.minX) {
				section = s;
			}
		}
		if (section != null)
			section.addRow(row);
		
		return section;
	}

	/**
	 * Searches upward from the row for the row whose description cells best fit the given
	 * columns, such as a column header row.
	 */

	final Row findAnchorRow(Row row, ArrayList rows, TreeSet cols, Column ephemeralColumn)
	{
	   Row s = null,
		       t;
	   int max = 0, ctr, n;
	   // If row is not in rows, ri is -1, the loop never runs, and null is returned.
	   int ri = rows.indexOf(row);

	   // Scans at most 11 rows above (21 when locked): with ri 30, ai runs from 29 down to 19.
	   rowSearch: for (int ai = ri - 1; ai >= 0 && ai > ri - (this.settings.locked ? 22 : 12); ai--)
	   {
	      // Stops at a row with four or more quantities, or at a dated or amount row once the best
	      // match covers three or more columns.
	      if ((t = (Row)rows.get(ai)).quantityCount >= 4 || (t.hasCurrency || t.hasDate) && max >= 3)
	         break; // don't obliterate a date/currency row above
	      if (t.matchesDescription(keywords.notePattern)) continue;
	      ctr = 0;

	      // count the columns holding a description cell; a row with an amount is skipped
	      for (Iterator it = cols.iterator(); it.hasNext();)
	      {
	         Column c= (Column)it.next();
	         for (Iterator it2 = t.cells.iterator(); it2.hasNext();)
	         {
	            TextCell tc = (TextCell)it2.next();
	            // A currency cell, or with an ephemeral column one starting left of its right
	            // edge, disqualifies the whole row.
	            if (tc.isCurrency && (ephemeralColumn == null || tc.left < ephemeralColumn.right)) continue rowSearch;
	            	 if (c.fitsWithin(tc, 0) && tc.isDescription) {
	            		ctr++;
	            		break;
	            	 }
	            }
	      }
	      // The score is capped by the row's cell count, and a strict > keeps the nearest row on
	      // ties.
	      if ((n = Math.min(t.cells.size(), ctr)) > max) {
	    	  max = n;
	    	  s = t;
	      }
	      // A row matching every column ends the search; with an empty column set the first row
	      // examined ends it with no result.
	      if (n >= cols.size())
	    	  return s;
	   }
	   
	   return s;
	}
	
	/**
	 * Remove section at current row.
	 */
	final void removeSectionFor(Row row) {
		// Removes every section whose first row equals row.
		for (Iterator it = sections.iterator(); it.hasNext();) {
			if (((Section)it.next()).firstRow.equals(row))
				it.remove();
		}
	}
	
	final void logSections(String message) {
		log.translate("\n======> " + message + "\n" + this.toString()+ "\n");
	}
	
	@Override
	public final String toString() {
		String s = "";
		for (Iterator it = sections.iterator(); it.hasNext();) {
			Section sec;
			s += (sec = (Section)it.next()).type + ": " + sec.toString();
		}
		return s;
	}
		
	@Override
	public final Iterator iterator() {
		// This is the set's own iterator, so its remove deletes sections from the set.
		return sections.iterator();
	}
	
	final boolean addSection(Section s) {
		// Returns false without adding when a section with an equal first-row minX, to within 1,
		// is already present.
		return sections.add(s);
	}
	
	final int sectionCount() {
	    return sections.size();
	}
	
	final Section lastSection() {
		// Throws NoSuchElementException when there are no sections, as does first.
		return (Section)sections.last();
	}
	

	//=================================================================================
	// other names used by the statement column finder

	final int size() {
		return sectionCount();
	}

	final Section first() {
		return (Section) sections.first();
	}

	final boolean add(Section s) {
		return addSection(s);
	}

	final void consolidate() {
		refreshFlags();
	}

	final void dump(String message) {
		logSections(message);
	}

	final String sectionOf(String hint, Row row) {
		return guessSectionType(hint, row);
	}

	final String classify(String hint, Row row) {
		return guessSectionType(hint, row);
	}

	final void assignRows(ArrayList rows, TreeSet anchorSet, ArrayList textColumns, ArrayList currencyColumns, Row endRow, boolean repeatedColumns) {
		buildSections(rows, anchorSet, textColumns, currencyColumns, endRow, repeatedColumns);
	}

	final void setChecks(ArrayList accounts, Row endRow) {
		attachChecks(accounts, endRow);
	}

	final Row findHeaderRow(Row row, ArrayList rows, TreeSet cols, Column ephemeralColumn) {
		return findAnchorRow(row, rows, cols, ephemeralColumn);
	}

	final void setHeader(Row endRow) {
		adoptBounds(endRow);
	}

	final void applyCredits(ArrayList rows, ArrayList accounts) {
		finalizeSections(rows, accounts);
	}

	// a margin title row starts its section afresh
	final void addTitleRow(Row row) {
		removeSectionFor(row);
	}

}
