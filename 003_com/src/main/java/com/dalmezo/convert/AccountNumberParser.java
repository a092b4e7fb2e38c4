package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dalmezo.convert.util.AccountOwners;

/** Scans the rows of a statement for the web address of the bank, the block of owner names above the header and the most
 * likely account number, and keeps them for later retrieval.
 * */

public final class AccountNumberParser
{
  private String bankUrlFallback = "", bankUrl = "", accountNumber = "";
  private ArrayList ownerNames = new ArrayList();  // list of name strings; sometimes more than one person.
  private ArrayList ownerCandidates = new ArrayList();  // cells collected for the current owner block
  private boolean ownerSectionDone = false;
  private StatementPatterns settings;
  private static Pattern accountWordPattern = Pattern.compile("\\b(account|a/c)\\b"), numberWordPattern = Pattern.compile("\\b(number|no)\\b");
  
  static Pattern accountNumberPattern;
  
  static
  	{	accountNumberPattern = Pattern.compile("(\\b|@)(?<ac>(\\d[\\- ]\\d{4,16}|[xX]{3,8}[\\- @]?([xX]{3,8}[\\- ]?)?\\d{3,8}|[xX]{6,8}[\\- ]?\\d{2,8}|(\\d{2,6}[\\- ])?\\d{4,8}[\\- ]\\d{4,8}([\\- ]\\d{2,8})?|(\\d{2,6}[\\- ])?\\d{5,8}([\\- ]\\d{2,8})?|[\\dxX*]{4}[\\- ][\\dxX*]{4}[\\- ][\\dxX*]{4}[\\- ]\\d{4}|\\d{4,18}))\\b");
  	}
  
  private static String excludedSitesRegex = ".*(www\\.finra\\.org|www\\.sipc\\.org|www\\.fscs\\.org\\.uk).*";  // rows matching this are not searched for the bank's web address.
  private static Pattern phonePattern = Pattern.compile("^(\\+?1[-. ])?\\d{3}[-. ]\\d{3}[-. ]\\d{4}$");

  /** Finds the web address of the bank, the owner names and the best scoring account number among the rows, and logs them.
   * Owner names and account numbers are only searched for above the header row.
   * @param accountHeader the header row of the statement.
   * @param t hidden text of the statement; a number found there is preferred unless a better one is found.
   * */
  public final void parseRows(ArrayList rows, Row accountHeader, StatementPatterns s, float nominalRowHeight,
                         float pageWidth, float pageHeight, Logger2 logger, ParsedText t)
  {
    settings = s;
    int sumRowGaps = 0;
    Cell lastLabelCell = null, labelCell = null;
    String bestNumber = "";
    boolean afterHeader = false;
    int bestHits = 0;
    // Hidden text of two or more characters starts with 100 hits. A cell scores at most 5, and the
    // account number scan below skips every cell once the best score reaches 4, so that hidden
    // text is always kept.
    if (t != null && t.getHiddenText().length() >= 2)
    	{ bestNumber = t.getHiddenText();
    	  bestHits = 100;
    	}
    for (Iterator i = rows.iterator(); i.hasNext(); )
      { Row row = (Row) i.next();

        // Within a few close rows, a label from the row above may still apply.
        if (row.gapAbove < row.medianHeight * 14 && sumRowGaps++ <= 3)
          { lastLabelCell = labelCell; labelCell = null; }
        else
          { sumRowGaps = 0; lastLabelCell = null; labelCell = null; }

        if (row.equals(accountHeader) || row.isHeader)
          afterHeader = true;
        
        // Find the bank or fund web address.
      if (!row.isHeader)
	      { Matcher m = s.wwwDomainPattern.matcher(row.plainText);
	        // The first www address wins, but not from rows naming the excluded sites. A plain
	        // domain is kept only as a fallback while no www address is known.
	        if (bankUrl.length() == 0 && m.find() && !row.plainText.matches(excludedSitesRegex))
	          bankUrl = m.group(1);

	        if (bankUrl.length() == 0 && bankUrlFallback.length() == 0)
		        { m = s.domainPattern.matcher(row.text);
		          if (m.find())
		            bankUrlFallback = m.group(1);
		        }
	      }
      
      if (!afterHeader)
	      { boolean endOwnerBlock = false;
	      
	      // Owner names are looked for only in rows whose top lies between 9% and 50% of the page
	      // height.
	      if (!ownerSectionDone)
	      	{ if (row.top > pageHeight * .09 && row.top < pageHeight * .50)
		          { // A big gap after the previous candidate ends the owner block.
		            // The distance is measured from the top of the last candidate. With no
		            // candidates it is measured from 0, which usually calls finishOwnerBlock on an
		            // empty list; that only resets the list.
		            float previousBottom = ownerCandidates.size() > 0 ? ((Cell) ownerCandidates.get(ownerCandidates.size() - 1)).top : 0;
		            if (row.top - previousBottom > row.height * 2)
		              finishOwnerBlock();
		            
		            Cell startingCell;
		            // A candidate line must start left of mid-page, be bold, start in the left
		            // third, end before three quarters of the width, and be no more than 2 below
		            // the nominal row height.
		            if ((startingCell = (Cell) row.cells.first()).left < pageWidth * .5f)
  	            	{ if (startingCell.bold && startingCell.left < pageWidth * .33f && startingCell.right < pageWidth * .75f && startingCell.height >= nominalRowHeight - 2)
  	            	  { Cell precedingCell = startingCell;
  		              for (Iterator k = row.cells.iterator(); k.hasNext(); )
  		                { Cell c = (Cell) k.next();
  		                  if (c.equals(startingCell))
  		                    continue;
  		                  // Merge cells of the same height that follow closely on the same line.
  		                  if (c.left - startingCell.right < (precedingCell.spaceWidth * 5) && Math.abs(startingCell.height - c.height) < 1)
  		                    startingCell.mergeFrom(c, 1);
  		                  precedingCell = c;
  		                }
            
  		              if (startingCell.right < pageWidth * .75f)
  		                { if (ownerCandidates.size() > 0)
  		                    { // Candidates of one block start at the same left edge.
  		                      // The left edges must agree within one space width, or the line ends
  		                      // the block.
  		                      if (Math.abs(startingCell.left - ((Cell) ownerCandidates.get(0)).left) < startingCell.spaceWidth * 1)
  		                        ownerCandidates.add(startingCell);
  		                      else
  		                        endOwnerBlock = true;
  		                    }
  		                  else
  		                    ownerCandidates.add(startingCell);
		                  }
		                else
			                endOwnerBlock = true;
	      	      }
		            else
			            endOwnerBlock = true;
		            }
		          } 
		        else
		          endOwnerBlock = true;
	      	}
	      
      if (endOwnerBlock && ownerCandidates.size() > 0)
        finishOwnerBlock();

      // Find the account number.
      for (Iterator j = row.cells.iterator(); j.hasNext(); )
        { Cell cell = (Cell) j.next();  

          // Underlined cells and cells with more than 6 positions are skipped, and so is every
          // cell once a score of 4 is reached.
          if (cell.underlined || cell.positions.size() > 6 || bestHits >= 4)
            continue;

          if (accountWordPattern.matcher(cell.plainText).find())
            labelCell = cell;

          Matcher m;
          if ((m = accountNumberPattern.matcher(cell.text)).find() && !phonePattern.matcher(cell.text).find())
            { int hits = 0;
              String group = m.group("ac").trim(), full;
              
              // A number that looks like an amount followed by a label is less likely an account number.
              if (group.matches(s.amountDigitsRegex) && s.labelledAmountEndPattern.matcher(cell.text).find())
                hits--;
              
              // Dashes and spaces are dropped, so "12-3456 789" becomes "123456789". That has 9
              // digits and earns both length points.
              full = group.replaceAll("[\\- ]", "");                   
              
              if (labelCell == null && lastLabelCell != null && lastLabelCell.isNear(cell, 4)) // consider one a few lines above
                labelCell = lastLabelCell;

              if (labelCell != null)
              	{ hits++;
              		if (numberWordPattern.matcher(labelCell.plainText).find()) hits++;
                }
              
            	// For example, 12 digits under an "account number" label score 1 + 1 + 1 + 1 = 4,
            	// which ends the search.
            	if (full.length() >= 8)
                  {	hits++; }
            	if (full.length() <= 16)
                  {	hits++; }
              
              // Seeing the current best number again strengthens it.
              if (full.equals(bestNumber))
		          	{ bestHits++;
              		hits++;
		          	}
              
              // A strictly higher score is needed, so on a tie the earlier number stays.
              if (hits > bestHits)
                { bestHits = hits;
                  bestNumber = full;
                }
            }
        }
	      }
      }
    if (bankUrl.length() == 0)
    	bankUrl = bankUrlFallback;
    if (bankUrl.length() > 0)
    	logger.logInfo("Bank Url: " + bankUrl);
    // A number kept from an earlier call is not replaced.
    if (accountNumber.length() == 0)
      accountNumber = bestNumber;

    logger.logInfo("Got account number: " + accountNumber);
    for (Iterator i = ownerNames.iterator(); i.hasNext(); )
      logger.logInfo("Owner: " + (String) i.next());
  }
  
  /**
   * Returns the account number found for the statement.
   * */
  final String getAccountNumber() { return accountNumber; }

  
  /** Ends a potential owner name block.  A block of at least three candidates becomes the list of owner names; if its last
   * line ends in a labelled amount, no further owner blocks are searched. */
  private void finishOwnerBlock() 
  	{	if (ownerCandidates.size() >= 3)
    	{ Cell tail = (Cell) ownerCandidates.get(ownerCandidates.size() - 1);
      	// The upper-cased last line is tested, so that the amount label matches regardless of
      	// case.
      	if (settings.labelledAmountEndPattern.matcher(tail.text.toUpperCase()).find())
      		ownerSectionDone = true;
     		ownerNames = new ArrayList();
     		for (Iterator j = ownerCandidates.iterator(); j.hasNext(); ) ownerNames.add(((Cell) j.next()).text);
    	}
		ownerCandidates = new ArrayList();
	}
  
  
  /** Fills in the owner names of the result from the owner block: the first line is skipped, the middle lines are owner
   * names, and the custodian is taken from the last line.
   * */
  public final void splitOwnerName(AccountOwners result)
  	{	int qSerial = 0;
   		// Index 0 is skipped and the last index sets the custodian. Of the lines between, the
   		// first two fill the primary and secondary owner, and only if those are still null. With
   		// two names only the custodian is set.
   		for (Iterator j = ownerNames.iterator(); j.hasNext(); qSerial++)
   			{	String name = (String) j.next();
   				if (qSerial == 0) continue;
   				if (qSerial == ownerNames.size() - 1)
   					{	if (name.contains(","))
   							{	int dComma = name.indexOf(",");
   								// Only the text before the first comma becomes the custodian.
   								result.custodian = name.substring(0, dComma);
   								name = name.substring(dComma + 1).trim();
   							}
   						else
   							result.custodian = null;
   						String[] nameWords;
              // Without a comma, when the last of more than two words is an amount, all but the
              // last two words become the custodian. For example, "A B C 12" gives "A B".
              if ((nameWords = name.split("[ ]")).length >= 2 && nameWords[nameWords.length - 1].matches(settings.amountDigitsRegex))
                { if (nameWords.length > 2 && result.custodian == null) {
                    result.custodian = nameWords[0];
                    for (int q = 1; q < nameWords.length - 2; q++)
                      result.custodian += (" " + nameWords[q]);
                  }
                }
   					}
   				else if (result.primaryOwner == null) result.primaryOwner = name; else if (result.secondaryOwner == null) result.secondaryOwner = name;
   			}
  	}
}
