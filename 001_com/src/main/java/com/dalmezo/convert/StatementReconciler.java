/*
 * Decides whether a statement's parsed credit and debit columns are in the expected order (1),
 * reversed (-1) or undetermined (0), and writes a reconciliation message explaining the verdict.
 * The reconcile method first sets aside balance entries and paired counterparts. It then scans the
 * remaining transactions, in sorted order, for column descriptors and starting/ending balances.
 * Next it looks for line items whose amounts equal the credit or debit totals and reads the
 * descriptions near them against the credit and debit patterns. A direction proven by the balances
 * overrides one found from the totals. The counts and totals arrays are kept in fields for the
 * describe helpers and are swapped in place for a reversed result.
 */
package com.dalmezo.convert;

import com.dalmezo.common.MessageLogger;
import com.dalmezo.convert.util.FieldMapping;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * A class used to reconcile statements parsed from text.
 */
public final class StatementReconciler {
  /**
   * Index 0 labels the credit side and index 1 the debit side; verboseLabels picks movementTypes
   * over accountTypes.
   */
  private String[] accountTypes = {"credit", "debit"};
  private String[] movementTypes = {"addition", "subtraction"};
  
  private String message = "";
  private String balanceMessage = "";
  private String statementType = "";
  /**
   * Put into messages wherever no matching description item was found for an amount.
   */
  private String placeholderText = "an amount but the description needs to be verified";
  /**
   * Both arrays are the caller's own, indexed 0 for credit and 1 for debit, and are assigned by
   * reconcile; a negative result swaps their entries in place, so the caller sees the swap.
   */
  private int[] counts;
  private double[] totals;
  private NumberFormat numberFormat = Formats.numberFormat;
  private boolean verboseLabels;
  
  /**
   * Returns a direction of 1, -1 or 0 together with the balances array: starting balance, ending
   * balance, and the computed or found ending balance (NaN if none was found). ReconcileResult
   * negates the first two balances when the direction is negative.
   */
  public final ReconcileResult reconcile(MessageLogger messageLogger,
		                           ArrayList txList,
		                           TransactionList balanceTransactions,
		                           StatementPatterns statementPatterns,
		                           ArrayList counterParts,
		                           ColumnFilter[] filters,
		                           int[] counts,
		                           double[] totals,
		                           String statement,
		                           boolean verboseLabels,
		                           ReconcileLogger reconcileLogger) {
	// Only indices 0 (credit) and 1 (debit) are read below, always as index and 1-index.
	Pattern[] patterns = {statementPatterns.creditPattern, statementPatterns.debitPattern, statementPatterns.totalPattern};
    double[] balances = {0d, 0d, Double.NaN};
    // Returns before any field, count, total or message is touched.
    if ("Invst".equalsIgnoreCase(statement)) return new ReconcileResult(this, 0, balances);
    this.counts = counts;
    this.totals = totals;
    this.verboseLabels = verboseLabels;
    String prefix = "Statement reconciliation: ";
    // Statement names longer than three characters get a type-specific prefix from FieldMapping.
    if (statement != null && statement.length() > 3) {
      statementType = FieldMapping.statementName(statement);
      prefix = "Reconciled as a " + statementType + " statement. ";
    }
    // Transactions behind non-balance entries are flagged as reconciled so the unpaired list below
    // leaves them out.
    for (TransactionEntry entry : (Iterable<TransactionEntry>) balanceTransactions) if (entry.type != "balance") entry.tx.reconciled = true;
    // Each counterpart of a pair is also excluded, and the pair's own transaction is reset before
    // being rescanned.
    for (Iterator it = counterParts.iterator();  it.hasNext(); ) {
      TransactionPair pair = (TransactionPair)it.next();
      pair.counterpart.reconciled = true;
      pair.tx.reset();
    }
    // The TreeSet drops duplicates and sorts by the transactions' natural order; later neighbour
    // lookups depend on list positions in this order.
    Set reconciledTransactionSet = new TreeSet();
    for (Transaction tx : (ArrayList<Transaction>) txList) if (!tx.reconciled) reconciledTransactionSet.add(tx);
    List unpairedTxList = new ArrayList(reconciledTransactionSet);
    // Each of these two-slot arrays is indexed 0 for credit and 1 for debit.
    LineItem[] crdbTotalItems = new LineItem[2];
    LineItem[] side2TotalItems = new LineItem[2];
    LineItem[] columnHeaders = new LineItem[2];
    LineItem[] columnDescriptors = new LineItem[2];
    LineItem[] balanceItems = new LineItem[2];
    LineItem totalsLineItem = null;
    Transaction[] crdbTotalTransactions = new Transaction[2];
    Transaction[] columnDescriptorTransactions = new Transaction[2];
    ArrayList balanceTransactionList = new ArrayList();
    // result comes from the totals, balanceDirection from the balances, and totalDirection from
    // the description of a single found total.
    int result = 0;
    int totalDirection = 0;
    int balanceDirection = 0;
    // First pass: looks for the column descriptors and balances, ending early once one transaction
    // holds both descriptors.
    for (Iterator txIt = unpairedTxList.iterator();  txIt.hasNext(); ) {
      Transaction tx = (Transaction)txIt.next();
      tx.compute();   
      // If we already show a column header order...
      if (columnHeaders[0] != null && columnHeaders[1] != null) {
		boolean matchedHeader = false;
		for (LineItem li : (TreeSet<LineItem>) tx.lineItems) {
          for (int index = 0; index < 2; ++index) {
            if (li.sameAmount(columnHeaders[index], false)) {
          	  matchedHeader = true;
              String check = columnHeaders[index].description + " " + li.description;
              if (statementPatterns.columnPatterns[index].matcher(check).find()) columnDescriptors[index] = li;
            }
          }
        }
        // Both descriptors in the same transaction settle the first pass at once.
        if (columnDescriptors[0] != null && columnDescriptors[1] != null) {
          columnDescriptorTransactions[0] = columnDescriptorTransactions[1] = tx;
          break;
        }
        // An amount matched but the descriptors did not both pass, so the header pair is discarded
        // and must be found again.
        if (matchedHeader) columnHeaders[1] = columnHeaders[0] = null;
      }
      for (int index = 0; index < 2; ++index) {
        // The debit side is searched only after a credit descriptor transaction exists.
        if (balanceItems[index] == null && tx.hasColumnMatch(statementPatterns.columnPatterns[index]) && (index != 1 || columnDescriptorTransactions[0] != null)) {
          boolean skipForA = false;
          for (LineItem li : (TreeSet<LineItem>) tx.lineItems) {        
            // Keeps the debit side from reusing the item already chosen as the credit descriptor.
            if (index == 1 && li == columnDescriptors[0]) continue;
            // A short candidate (under 45 characters) that matches the column pattern becomes the
            // descriptor, and skipping is cleared so a following balance item can be taken.
            if (li.candidate && li.description.length() < 45 && li.matches(statementPatterns.columnPatterns[index])) {
              columnDescriptorTransactions[index] = tx;
              columnDescriptors[index] = li;
              skipForA = false;
            }
            else
            if (columnDescriptors[index] != null && !skipForA) {
              // If we find a different text item invalidate match...
              if (li.candidate && !li.description.contains("date")) {
                // Any later text item other than a date ends the descriptor's reach, so no balance
                // item after it is taken for this side.
                skipForA = true;
              }
              else 
              if (li.balance && balanceItems[index] == null) balanceItems[index] = li;
            }
          }
        }
      }
      // Headers are sought only while no descriptor exists and the transaction matches both header
      // patterns; items with more than one tag are ignored.
      if (columnDescriptors[0] == null && columnDescriptors[1] == null &&
         tx.hasColumnMatch(statementPatterns.creditHeaderPattern) && tx.hasColumnMatch(statementPatterns.debitHeaderPattern)) {
        for (LineItem li : (TreeSet<LineItem>) tx.lineItems) {
          if (li.tags.size() > 1) continue;
          if (li.matches(statementPatterns.creditHeaderPattern)) columnHeaders[0] = li;
          if (li.matches(statementPatterns.debitHeaderPattern)) columnHeaders[1] = li;
        }
        // Headers count only as a complete pair.
        if (columnHeaders[0] == null || columnHeaders[1] == null) columnHeaders[1] = columnHeaders[0] = null;
      }
      // A balance-pattern transaction is kept as a balance candidate only if some line item
      // carries a marked tag.
      if (tx.hasColumnMatch(statementPatterns.balancePattern)) {
        boolean hasMarkedTag = false;
        for (LineItem li : (TreeSet<LineItem>) tx.lineItems) {
          for (Iterator tagIt = li.tags.iterator();  tagIt.hasNext(); ) {
            ItemTag tag = (ItemTag)tagIt.next();
            if (tag.marked) {
              hasMarkedTag = true;
              break;
            }
          }
          if (hasMarkedTag) {
            balanceTransactionList.add(tx);
            break;
          }
        }
      }
      if (columnDescriptorTransactions[0] != null && columnDescriptorTransactions[0] == columnDescriptorTransactions[1]) break;
    }
    // Fallback when no descriptors were found: exactly two balance candidates whose dates differ
    // by less than ten day windows are taken as start and end. For example, with a dayWindow of 3
    // the gap must be under 30.
    if (columnDescriptorTransactions[0] == null && columnDescriptorTransactions[1] == null && balanceTransactionList.size() == 2 &&
       (((Transaction)balanceTransactionList.get(1)).date - ((Transaction)balanceTransactionList.get(0)).date) < 10.0F*((Transaction)balanceTransactionList.get(0)).dayWindow) {
      for (int index = 0; index < 2; ++index) {
        for (LineItem li : (TreeSet<LineItem>) ((Transaction)balanceTransactionList.get(index)).lineItems) {
          // Only short items (under 40 characters) qualify as descriptors; within a transaction
          // the last matching item wins.
          if (li.candidate && li.description.length() < 40 && li.matches(statementPatterns.balancePattern)) columnDescriptors[index] = li;
          if (li.balanceLabel) balanceItems[index] = li;
        }
        if (columnDescriptors[index] != null) columnDescriptorTransactions[index] =
          (Transaction)balanceTransactionList.get(index);
      }
    }
    if (columnDescriptorTransactions[0] != null && columnDescriptorTransactions[1] != null) {
      for (int index = 0; index < 2; ++index) {
        // A missing balance is searched in up to three following transactions by nearest match to
        // the descriptor. For example, a descriptor at index 4 checks indices 5, 6 and 7.
        if (columnDescriptorTransactions[index] != null && balanceItems[index] == null) {
          int foundIndex = unpairedTxList.indexOf(columnDescriptorTransactions[index]);
          for (
            int index2 = foundIndex + 1;
            index2 < unpairedTxList.size() && index2 <= foundIndex + 3;
            ++index2) {
            Transaction tx = (Transaction)unpairedTxList.get(index2);
            balanceItems[index] = tx.findMatch(columnDescriptors[index], MatchMode.NEAREST);
            if (balanceItems[index] != null) break;
          }
        }
      }
      if (balanceItems[0] != null && balanceItems[1] != null) {
        for (int index = 0; index < 2; ++index) {
          balanceItems[index].compute();
          balances[index] = balanceItems[index].amount;
        }
        reconcileLogger.info("\nFound balances " + balances[0] + ", " + balances[1]);
        // Set so in case we build a balance next
        balances[2] = balances[1];
        // Credit-card statements flip the sign of both balances so that the same arithmetic
        // applies.
        int balanceMultiplier = "CCard".equalsIgnoreCase(statement) ? -1 : 1;
        // Direction 1 means start + |credits| - |debits| = end, and -1 means the reverse. Example:
        // start 100, totals 50 and 20, end 130 gives 100+50-20-130 = 0, so 1; an end of 70 gives
        // 100-50+20-70 = 0, so -1.
        if (approxEquals(balances[0]*balanceMultiplier + Math.abs(totals[0]) - Math.abs(totals[1]) - balances[1]*balanceMultiplier, 0.00)) {
          balanceDirection = 1;
        }
        else 
        if (approxEquals(balances[0]*balanceMultiplier - Math.abs(totals[0]) + Math.abs(totals[1]) - balances[1]*balanceMultiplier, 0.00)) {
          balanceDirection = -1;
        }
        if (balanceDirection == 0) {
          // Neither direction fits, so the expected ending balance under the normal order is
          // stored; it is multiplied back by the multiplier when printed.
          balances[2] = balances[0]*balanceMultiplier + Math.abs(totals[0]) - Math.abs(totals[1]);
          balanceMessage =
            prefix
            + "\n Starting Balance of "
            + numberFormat.format(balances[0])
            + "\n"
            + describeTotals(0)
            + " computed Ending Balance of "
            + numberFormat.format(balances[2]*balanceMultiplier)
            + " but statement Ending Balance is "
            + numberFormat.format(balances[1])
            + ".";
          messageLogger.addBalanceNote(balanceMessage);
        }
        else {
          // Stored only; it replaces the totals-based message further down because
          // balanceDirection takes precedence.
          balanceMessage =
            prefix
            + "\n Starting Balance of "
            + numberFormat.format(balances[0])
            + "\n"
            + describeTotals(balanceDirection)
            + " matched statement Ending Balance of "
            + numberFormat.format(balances[1])
            + ".  OK!";
        }
      }
    }
    // Second pass: the first nonzero balance or subtotal item per side whose amount equals that
    // side's total (sign ignored) is recorded. One item can claim both sides if the two totals are
    // equal.
    for (Iterator txIt = unpairedTxList.iterator();  txIt.hasNext(); ) {
      Transaction tx = (Transaction)txIt.next();
      if (tx.hasTotals || tx.hasSubtotals) {
        for (LineItem lineItem : (TreeSet<LineItem>) tx.lineItems) {
          if (lineItem.balance || lineItem.subtotal) {
            lineItem.compute();
            for (int index = 0; index < 2; ++index) {
              if (crdbTotalTransactions[index] == null && !approxEquals(lineItem.amount, 0) && approxEquals(lineItem.amount, totals[index])) {
                crdbTotalTransactions[index] = tx;
                crdbTotalItems[index] = lineItem;
              }
            }
          }
        }
      }
    }
    for (int index = 0; index < 2; ++index) {
      if (crdbTotalItems[index] != null) {
        reconcileLogger.detail("Found crdb total " + crdbTotalItems[index] + " on " + crdbTotalTransactions[index]);
      }
    }
    if (crdbTotalTransactions[0] != null && crdbTotalTransactions[0].equals(crdbTotalTransactions[1])) {
      // Results have the credit and debit totals in the same transaction line...
      if (totals[0] > 0 && totals[1] > 0 && filters[0] != null && filters[1] != null) {
        if (filters[0].matches(crdbTotalItems[0], 1) && filters[1].matches(crdbTotalItems[1], 1)) {
          result = 1;
        }
        else
        if (filters[1].matches(crdbTotalItems[0], 1) && filters[0].matches(crdbTotalItems[1], 1)) {
          result = -1;
        }
      }
      // Otherwise, the candidate item directly before each total item is classified: its own
      // side's pattern gives 1, the other side's gives -1 and fills the opposite slot.
      if (result == 0) {
        int[] crdbMatches = new int[2];
        int[] fallbackMatches = new int[2];
        LineItem fallbackMatchLineItem = null;
        LineItem prevLineItem = null;
        for (LineItem li : (TreeSet<LineItem>) crdbTotalTransactions[0].lineItems) {
          for (int index = 0; index < 2; ++index) {
            if (li.equals(crdbTotalItems[index])) {
              if (prevLineItem != null) {
				if (prevLineItem.matches(patterns[index])) {
                  crdbMatches[index] = 1;
                  side2TotalItems[index] = prevLineItem;
                }
                else
				if (prevLineItem.matches(patterns[1-index])) {
                  crdbMatches[index] = -1;
                  side2TotalItems[1-index] = prevLineItem;
                }
              }
            }
          }
          // The reset runs before the assignment, so an item that is both a total and a candidate
          // still becomes the previous item.
          if (li.balance || li.total || li.subtotal) prevLineItem = null;
          if (li.candidate) prevLineItem = li;
	    } 
	    // If both sides are not yet confirmed, the search walks back to the nearest earlier
	    // transaction with at least three items, stopping at index 0. It classifies items close to
	    // the total items the same way, using the fallback pattern as a last resort.
	    if (!(crdbMatches[0] > 0 && crdbMatches[1] > 0) && unpairedTxList.indexOf(crdbTotalTransactions[0]) > 0) {
	      int index = unpairedTxList.indexOf(crdbTotalTransactions[0]);
	      Transaction tx;
	      do {
	        index--;
	        tx = (Transaction)unpairedTxList.get(index);
	      } while (index > 0 && tx.lineItems.size() < 3);
	      for (LineItem li : (TreeSet<LineItem>) tx.lineItems) {
	        for (int lineIndex = 0; lineIndex < 2; ++lineIndex) {
	          if (li.closeTo(crdbTotalItems[lineIndex], 3)) {
	            if (patterns[lineIndex].matcher(li.description).find()) {
	              crdbMatches[lineIndex] = 1;
	              side2TotalItems[lineIndex] = li;
	            }
	            else
	            if (patterns[1-lineIndex].matcher(li.description).find()) {
	              crdbMatches[lineIndex] = -1;
	              side2TotalItems[1-lineIndex] = li;
	            }
	            else
	            if (statementPatterns.fallbackPattern.matcher(li.description).find()) {
	              fallbackMatches[lineIndex] = 1;
	              fallbackMatchLineItem = li;
	            }
	          }
	        }
	      }
	    }
        // A fallback match agrees with either direction; the normal order is tested first, so two
        // fallback matches give 1.
        if ((crdbMatches[0] > 0 || fallbackMatches[0] > 0) && (crdbMatches[1] > 0 || fallbackMatches[1] > 0)) {
          result = 1;
        }
        else
        if ((crdbMatches[0] < 0 || fallbackMatches[0] > 0) && (crdbMatches[1] < 0 || fallbackMatches[1] > 0)) {
          result = -1;
        }
        // The fallback item goes into whichever slot a reversed match on the other side left
        // empty.
        if (crdbMatches[0] == 0 && fallbackMatches[0] == 1) {
          int index = crdbMatches[1] < 0 ? 1 : 0;
          side2TotalItems[index] = fallbackMatchLineItem;
        }
        if (crdbMatches[1] == 0 && fallbackMatches[1] == 1) {
          int index = crdbMatches[0] < 0 ? 0 : 1;
          side2TotalItems[index] = fallbackMatchLineItem;
        }
      }
      else {
        // Reached only when the filters already decided the direction.
        message = prefix
         + "Credit and Debit column totals matched \n"
         + describeTotals(result)
         + " OK!";
      }
      // Filled only if nothing above set the message.
      if (message.length() == 0) {
        message =
          prefix
          + "\n"
          + describeCreditSide(result)
          + " matched "
          + (side2TotalItems[0] != null ? ("'" + side2TotalItems[0].text + "'") : placeholderText)
          + "\n"
          + describeDebitSide(result)
          + " matched "
          + (side2TotalItems[1] != null ? ("'" + side2TotalItems[1].text + "'") : placeholderText)
          + "\n "
          + (result != 0 ? "OK!" : "Descriptions need verification");
      }
    }
    else
	if (crdbTotalTransactions[0] != null && crdbTotalTransactions[1] != null) {
      // Totals in different transactions: each transaction is searched for its own side's pattern,
      // and the last match wins. If both are found the result is 1; otherwise the swapped patterns
      // are tried for -1.
      for (LineItem li : (TreeSet<LineItem>) crdbTotalTransactions[0].lineItems) {
	    if (li.matches(patterns[0])) side2TotalItems[0] = li;
      }
      for (LineItem li : (TreeSet<LineItem>) crdbTotalTransactions[1].lineItems) {
	    if (li.matches(patterns[1])) side2TotalItems[1] = li;
      }
      // If that doesn't reconcile then maybe the columns are reversed.
      if (side2TotalItems[0] == null || side2TotalItems[1] == null) {
        side2TotalItems[1] = side2TotalItems[0] = null;
        for (LineItem li : (TreeSet<LineItem>) crdbTotalTransactions[0].lineItems) {
	      if (li.matches(patterns[1])) side2TotalItems[1] = li;
        }
        for (LineItem li : (TreeSet<LineItem>) crdbTotalTransactions[1].lineItems) {
	      if (li.matches(patterns[0])) side2TotalItems[0] = li;
        }
        if (side2TotalItems[0] != null && side2TotalItems[1] != null) result = -1;
      }
      else {
        result = 1;
      }
      if (result != 0) {
        message =
          prefix
          + "\n"
          + describeCreditSide(result)
          + " matched '"
          + side2TotalItems[0].text
          + "'\n"
          + describeDebitSide(result)
          + " matched '"
          + side2TotalItems[1].text
          + "'\n OK!";
      }
      else {
        // Neither order fits, so the result stays 0 and each transaction's fallback item, if any,
        // is shown for verification.
        side2TotalItems[0] = crdbTotalTransactions[0].findFallback();
        side2TotalItems[1] = crdbTotalTransactions[1].findFallback();
        message =
          prefix
          + "\n"
          + describeCreditSide(result)
          + " need verification"
          + (side2TotalItems[0] == null ? "" : (" with '" + side2TotalItems[0].text + "'"))
          + "\n"
          + describeDebitSide(result)
          + " need verification"
          + (side2TotalItems[1] == null ? "" : (" with '" + side2TotalItems[1].text + "'"))
          + "\n";
      }
    }
    else
    if (crdbTotalTransactions[0] != null || crdbTotalTransactions[1] != null) {
      // Only one total was found; side is the index it was found for.
      int side = crdbTotalTransactions[0] != null ? 0 : 1;
      Transaction tx = crdbTotalTransactions[side];
      int index = unpairedTxList.indexOf(tx);
      // The total's transaction must have an earlier neighbour to serve as a summary line.
      if (index > 0) {
        List descriptors = new ArrayList();
        List descriptorItems = new ArrayList();
        int txLookupIndex = 1;

        Transaction summaryTx = (Transaction)unpairedTxList.get(index - txLookupIndex);
        // Steps back past transactions with fewer than two items, at most four places. For
        // example, from index 10 it checks 9, 8, 7 and 6.
        while (summaryTx.lineItems.size() < 2 && txLookupIndex++ <= 3 && (index - txLookupIndex) >= 0) {
          summaryTx = (Transaction)unpairedTxList.get((index - txLookupIndex));
        }
        // If the summary line names either column, the other balance items in the total's
        // transaction are collected as absolute amounts for pairing.
        if (summaryTx.hasColumnMatch(patterns[side]) ||
            summaryTx.hasColumnMatch(patterns[1-side])) {
          for (LineItem sibling : (TreeSet<LineItem>) tx.lineItems) {
            if (sibling.balance && !sibling.equals(crdbTotalItems[side])) {
              sibling.compute();
              descriptors.add(Double.valueOf(Math.abs(sibling.amount)));
              descriptorItems.add(sibling);
            }
          }
          if (descriptors.size() >= 2) {
            boolean paired = false;
            for (Iterator it = descriptors.iterator();  it.hasNext() && !paired; ) {
              Double value = (Double)it.next();
              for (Iterator jt = descriptors.iterator();  jt.hasNext(); ) {
                Double value2 = (Double) jt.next();
                // Two different values whose sum equals the other side's total count as a pair, so
                // two equal amounts never pair. Example: an other-side total of 300 pairs 100 with
                // 200.
                if (!value.equals(value2) &&
                    approxEquals(value.doubleValue() + value2.doubleValue(), totals[1-side])) {
                  paired = true;
          	      // The total's own label on the summary line decides the direction from its
          	      // description.
          	      totalsLineItem = summaryTx.findMatch(crdbTotalItems[side], MatchMode.EXACT);
          	      if (totalsLineItem != null) {
          	        if (patterns[side].matcher(totalsLineItem.description).find()) {
                      totalDirection = 1;
                    }
          	        else
          	        if (patterns[1-side].matcher(totalsLineItem.description).find()) {
                      totalDirection = -1;
                    }
          		    // indexOf returns the first equal amount, which ties each value to its
          		    // earliest item.
          		    LineItem d1 = summaryTx.findMatch((LineItem)descriptorItems.get(descriptors.indexOf(value)), MatchMode.EXACT);
          		    LineItem d2 = summaryTx.findMatch((LineItem)descriptorItems.get(descriptors.indexOf(value2)), MatchMode.EXACT);
          		    if (totalDirection != 0) {
                      message =
                        prefix
                        + "\n"
                        + describeSide(side, 0)
                        + " match statement total for '"
                        + (totalsLineItem != null ? totalsLineItem.text : "")
                        + "'.\n"
                        + describeSide(1 - side, 0)
                        + " match sum of "
                        + (d1 == null ? placeholderText : ("'" + d1.text + "'"))
                        + " and "
                        + (d2 == null ? placeholderText : ("'" + d2.text + "'"))
                        + " - likely OK!";
                    }
          		  }
                  break;
                }
              }
            }
            // No pair was found and no message exists yet, so a placeholder message asks for
            // manual checking.
            if (!paired && message.length() == 0) {
              message =
                prefix
                + "\n"
                + describeSide(side, 0)
                + " match statement total for "
                + placeholderText
                + "\n"
                + describeSide(1 - side, 0)
                + " needs manual verification.\n";
            }
          }
        }
      }
      // See if the total line matches one of the description codes
      for (LineItem li : (TreeSet<LineItem>) tx.lineItems) {
        // The last item in the total's transaction whose description matches either pattern sets
        // the label and direction; this scan runs whatever the block above found.
        if (patterns[side].matcher(li.description).find()) {
          totalsLineItem = li;
          totalDirection = 1;
        }
        else
        if (patterns[1-side].matcher(li.description).find()) {
          totalsLineItem = li;
          totalDirection = -1;
        }
      }
      // Look for a line with a matching pair...
      if (totalsLineItem != null) {
		List descriptors = new ArrayList();
		List descriptorItems = new ArrayList();
		List descriptorTransactions = new ArrayList();
        // Searches transactions from five before to four after the total's transaction, excluding
        // it, for the nearest item matching the total's amount.
        int index1 = unpairedTxList.indexOf(tx);
        int index2 = Math.max(0, index1 - 5);
        int endIndex = Math.min(unpairedTxList.size(), index1 + 5);
        for (int txIndex = index2; txIndex < endIndex; ++txIndex) {
          Transaction txFound = (Transaction)unpairedTxList.get(txIndex);
          txFound.compute();
          if (txFound.hasTotals && !txFound.equals(crdbTotalTransactions[side])) {
            LineItem sibling = txFound.findMatch(crdbTotalItems[side], MatchMode.NEAREST);
            if (sibling != null) {
              sibling.compute();
              descriptors.add(Double.valueOf(Math.abs(sibling.amount)));
              descriptorItems.add(sibling);
              descriptorTransactions.add(txFound);
            }
          }
        }
        if (descriptors.size() >= 2) {
          boolean paired = false;
          for (Iterator it = descriptors.iterator();  it.hasNext() && !paired; ) {
            Double value = (Double)it.next();
            for (Iterator jt = descriptors.iterator();  jt.hasNext(); ) {
              Double value2 = (Double)jt.next();
              // Same pairing rule as above. On success the result takes totalDirection, and each
              // pair's transaction is searched for the label's exact counterpart.
              if (!value.equals(value2) && approxEquals(value.doubleValue() + value2.doubleValue(), totals[1-side])) {
                paired = true;
                int idx1 = descriptors.indexOf(value);
                int idx2 = descriptors.indexOf(value2);
                Transaction tx1 = (Transaction)descriptorTransactions.get(idx1);
                Transaction tx2 = (Transaction)descriptorTransactions.get(idx2);
                LineItem d1 = tx1.findMatch(totalsLineItem, MatchMode.EXACT);
                LineItem d2 = tx2.findMatch(totalsLineItem, MatchMode.EXACT);
                if (totalDirection != 0) {
                  message =
                    prefix
                    + "\n"
                    + describeSide(side, 0)
                    + " match statement total for '"
                    + totalsLineItem.text
                    + "'.\n"
                    + describeSide(1 - side, 0)
                    + " match sum of "
                    + (d1 == null ? placeholderText : ("'" + d1.text + "'"))
                    + " and "
                    + (d2 == null ? placeholderText : ("'" + d2.text + "'"))
                    + "\n  "
                    + (d1 != null && d2 != null ? "Likely OK!" : "needs verification.")
                    + "\n";
                  result = totalDirection;
                }
                break;
              }
            }
          }
        }
        // Still no message, so one is written naming the total's label and asking for manual
        // verification of the other side.
        if (message.length() == 0) {
          message =
            prefix
            + "\n"
            + describeSide(side, 0)
            + " match statement total for '"
            + totalsLineItem.text
            + "'\n"
            + describeSide(1 - side, 0)
            + " need manual verification.\n";
        }
      }
    }
    // The direction we want conflicts with what we found for the balances.
    if (balanceDirection != 0 && result != 0 && balanceDirection+result == 0) {
      result = 0;
      message = "Conflicting reconcile information found.";
    }
    // A direction proven by the balances takes precedence over anything found from the totals.
    if (balanceDirection != 0) {
      result = balanceDirection;
      message = balanceMessage;
    }
    // If the results are reversed then reverse the counts for the debits and credits.
	int temp;
    // A reversed result swaps the caller's credit and debit counts and totals.
    if (result < 0) {
	  temp = counts[0];
	  counts[0] = counts[1];
	  counts[1] = temp;
	  double temp2 = totals[0];
	  totals[0] = totals[1];
	  totals[1] = temp2;
    }
    if (message.length() == 0) {
	  message =
		describeTotals(result)
        + "Account totals need to be manually reconciled.";
    }
    // Lines mentioning verification or manual work go to the verification list; all others are
    // plain messages.
    for (String line : message.split("\n")) {
      if (line.contains("verif") || line.contains("manual")) {
        messageLogger.addVerification(line);
      }
      else {
	    messageLogger.addMessage(line);
      }
    }
    reconcileLogger.info("Returning " + result + "\n" + message);
    return new ReconcileResult(this, result, balances);
  }
  
  /**
   * Compares magnitudes within half a cent, ignoring sign: -12.50 and 12.50 are equal, and a value
   * counts as zero when its magnitude is under 0.005.
   */
  private static boolean approxEquals(double target1, double target2) {
    if (Math.abs(Math.abs(target1) - Math.abs(target2)) < .005d) return true;
    return false;
  }
  
  /**
   * Describes the given side (0 for the first, otherwise the second).  The second
   * argument is not used.
   */
  private String describeSide(int side, int compared) {
	if (side == 0) return describeCreditSide(0);
	return describeDebitSide(0);
  }
  
  /**
   * Joins the credit and debit descriptions, each followed by a newline.
   */
  private String describeTotals(int result) {
    return describeCreditSide(result) + "\n" + describeDebitSide(result) + "\n";
  }
  
  /**
   * A negative result makes index 1 the credit side. The label gets an "s" unless the count is 1,
   * and the total is shown only when the count is positive, giving for example 3 credits totaling
   * the formatted amount.
   */
  private String describeCreditSide(int result) {
	int index = result < 0 ? 1 : 0;
	return "   " + counts[index] + " " + (verboseLabels ? movementTypes[0] : accountTypes[0])
	  + (counts[index] == 1 ? "" : "s")
	  + (counts[index] > 0 ? (" totaling " + numberFormat.format(totals[index])) : "");
  }
  
  /**
   * Mirrors the credit side on the opposite index, so a negative result describes index 0 as
   * debits.
   */
  private String describeDebitSide(int result) {
	int index = result < 0 ? 1 : 0;
	return "   " + counts[1-index] + " " + (verboseLabels ? movementTypes[1] : accountTypes[1])
	  + (counts[1-index] == 1 ? "" : "s")
	  + (counts[1-index] > 0 ? (" totaling " + numberFormat.format(totals[1-index])) : "");
  }
}
