/*
 * Decides whether a statement's credit and debit totals agree with the printed page and, if they
 * do, whether the two columns are in the expected order or swapped. It first looks for the
 * starting and ending balances and checks them against the totals. It then finds cells whose
 * values equal the credit and debit totals and reads the captions around those cells to decide
 * which column is which. A nonzero balance result replaces the column result. When the columns are
 * found reversed, the caller's count and total arrays are swapped in place, and the message is
 * sent to the status listener one line at a time.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.util.StatusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Per-call state lives in fields: reconcile stores counts, totals and additionMode before any of
 * the describe helpers read them, and it builds message and balanceMessage as it goes.
 */
public final class Reconciler {

    /**
     * Label words for index 0 and index 1 of counts and totals. Index 0 is always described as
     * credits and index 1 as debits.
     */
    private String[] creditDebitWords = {"credit", "debit"};
    /**
     * Labels used in place of credit and debit when additionMode is set.
     */
    private String[] additionSubtractionWords = {"addition", "subtraction"};
    /**
     * Copied from reconcile's additionFormat argument; it picks which word pair the describe
     * helpers print.
     */
    private boolean additionMode;
    /**
     * Starts empty and is not cleared by reconcile. The length checks below use it to tell whether
     * a column result has already written a message.
     */
    private String message = "";
    /**
     * Holds the balance-check message. It replaces message only when the balance check gives a
     * nonzero status.
     */
    private String balanceMessage = "";
    /**
     * Written from the display account type when the type is longer than three characters; nothing
     * else in this class reads it.
     */
    private String statementType = "";
    /**
     * Printed in place of a caption when no caption cell was found next to a matched amount.
     */
    private String placeholderText = "an amount but the description needs to be verified";
    private NumberFormat amountFormat = StatementColumnFinder.currencyFormat;
    /**
     * These are the caller's arrays, not copies, so the swap near the end of reconcile changes the
     * caller's data.
     */
    private int[] counts;
    private double[] totals;

    /**
     * Determines the reconcile status and balance of the current account.
     * Reconcile status:
     *   > 0  : reconciled correctly
     *    0   : totals need manual reconcile
     *   <0  : columns may be in reverse, but it finally reconciles correctly
     *   Balance: the first element is the start balance (if known) and the second is the end balance (if known) of the account;
     *   the third is the ending balance calculated from the totals when the balances don't reconcile.
     */
    public final ReconcileResult reconcile(StatusListener statusListener, ArrayList<Row> allRows, SectionSet statementSections,
                                     BankStatementPatterns bankPatterns, ArrayList<CheckMatch> checkList, Column[] statementColumns,
                                     int[] count, double[] total, String type, boolean additionFormat, BaseParser parser) {
        // Index 0 matches credit captions and index 1 matches debit captions, the same order as
        // totals. Index 2 is never read in this method.
        Pattern[] creditDebitPatterns = {bankPatterns.creditPattern, bankPatterns.debitPattern, bankPatterns.feesInterestPattern};
        // Start balance, end balance, and the calculated end balance. NaN stays in the third slot
        // unless both balances are found.
        double[] balances = {0, 0, Double.NaN};
        // Investment statements return status 0 before any field is set, so the helpers that read
        // counts and totals are not reached on this path.
        if ("Invst".equalsIgnoreCase(type)) // don't try to reconcile Investment
            return new ReconcileResult(this, 0, balances);

        // Stored so the describe helpers and the final swap can work on the caller's arrays.
        counts = count;
        totals = total;
        additionMode = additionFormat;
        // Replaced by a typed prefix only when the type has more than three characters. Null or
        // short types keep this generic text.
        String reconcileResultMessage = "Statement reconciliation: ";    //standard prefix if there is a null or very short type
        if (null != type && type.length() > 3)
            reconcileResultMessage = "Reconciled as a " + (statementType = AccountSettings.toDisplayAccountType(type)) + " statement. ";

        // Setting hasSign on a section's first row removes it from reconcileRows below, so section
        // captions cannot be taken as totals or balances.
        for (Section mainSection : (Iterable<Section>) statementSections) { // mark any section rows so we don't use them.
            if (mainSection.type != "balance")
                mainSection.firstRow.hasSign = true;
        }
        // Rows already matched to checks are marked the same way, which keeps them out of the
        // candidate rows.
        for (CheckMatch check : checkList) {  // mark any matching rows so we don't accidently match them to the debits column.
            check.statement.hasSign = true;
            check.payeeItem.getValue();
        }
        // The TreeSet orders rows by Row's natural ordering and drops duplicates. The list copy
        // then gives index access for the searches that look at nearby rows.
        TreeSet<Row> reconcileRows = new TreeSet<>();
        for (Row unmatchedRow : allRows)
            if (!unmatchedRow.hasSign) reconcileRows.add(unmatchedRow);
        ArrayList<Row> reconcileRowList = new ArrayList<>(reconcileRows);

        // In every two-slot array here, index 0 is the start balance or the credit side and index
        // 1 is the end balance or the debit side. Value cells act as captions or anchors, and
        // balanceBalance cells hold the currency amounts.
        TextCell[] debitCreditTotalCells = new TextCell[2], debitCreditCaptionCells = new TextCell[2],
                balanceHeaderCells = new TextCell[2], balanceValueCells = new TextCell[2], balanceBalanceCells = new TextCell[2];
        TextCell statementTotalCell = null;
        Row[] totalRows = new Row[2], balanceValueRows = new Row[2];
        ArrayList<Row> balanceBalanceRows = new ArrayList<>();
        // The status values use the same scale as the result: 1 means matched, -1 means matched
        // with the columns reversed, and 0 means unknown. descriptionStatus is also reused later
        // as a loop index and as a row offset.
        int i, reconcileStatus = 0, captionStatus = 0, balanceStatus = 0, descriptionStatus;
        // This single pass looks for balance captions and amounts in three ways: under a header
        // row, on a captioned row, or on two "as of" rows. It stops early once both captions are
        // found on one row.
        for (Row rr : reconcileRowList) {
            rr.buildDescription();
            // Runs only after an earlier row supplied both single-word start and end header cells.
            // Here it looks for cells lying under those headers.
            if (null != balanceHeaderCells[0] && null != balanceHeaderCells[1]) {
                boolean headerOverlapped = false;
                for (TextCell possibleBalance : rr.cells) {
                    for (i = 0; i < 2; i++) {
                        if (possibleBalance.mostlyOverlaps(balanceHeaderCells[i], false)) {
                            headerOverlapped = true;
                            // The header text and the candidate cell text are joined with a space
                            // and tested together against the boundary pattern for that side.
                            if (bankPatterns.balanceBoundaryPatterns[i].matcher(balanceHeaderCells[i].lowerOutput + " " + possibleBalance.lowerOutput).find())
                                balanceValueCells[i] = possibleBalance;
                        }
                    }
                }
                // When both cells are found under the headers, the row serves as both caption
                // rows, and the amounts are searched for in the following rows.
                if (null != balanceValueCells[0] && null != balanceValueCells[1]) {
                    balanceValueRows[0] = balanceValueRows[1] = rr;
                    break;
                }
                // Only the first row that lies under the headers gets a chance. If that row fails,
                // the headers are dropped.
                if (headerOverlapped)
                    balanceHeaderCells[1] = balanceHeaderCells[0] = null;
            }
            // The end balance (index 1) is searched only after a start caption row exists, so an
            // end caption seen first is ignored.
            for (descriptionStatus = 0; descriptionStatus < 2; descriptionStatus++)
                if (null == balanceBalanceCells[descriptionStatus]
                        && rr.matchesDescription(bankPatterns.balanceBoundaryPatterns[descriptionStatus])
                        && (descriptionStatus != 1 || null != balanceValueRows[0])) {  //Start row must already be found to search for End
                    boolean continuedCaption = false;
                    for (TextCell balanceText : rr.cells) {  // get each starting value from this row
                        // When start and end sit on the same row, this skips the start caption so
                        // it cannot also become the end caption.
                        if (descriptionStatus == 1 && balanceText == balanceValueCells[0])
                            continue;
                        // Descriptions of 45 characters or more are treated as prose rather than
                        // captions. A new caption clears continuedCaption, so the next currency
                        // cell can become its amount.
                        if (balanceText.isDescription && balanceText.lowerOutput.length() < 45 &&
                                balanceText.matchesPattern(bankPatterns.balanceBoundaryPatterns[descriptionStatus])) {
                                balanceValueRows[descriptionStatus] = rr;
                                balanceValueCells[descriptionStatus] = balanceText;
                                continuedCaption = false;
                                continue;
                        }
                        if (null != balanceValueCells[descriptionStatus] && !continuedCaption){
                            // A non-date description after the caption blocks the later cells of
                            // this row from being taken as the amount, until another caption
                            // appears.
                            if (balanceText.isDescription && !balanceText.lowerOutput.contains("date")) {   // another description follows the caption
                                continuedCaption = true;
                                continue;
                            }
                            // Only the first currency cell after the caption is kept for each
                            // side.
                            if (balanceText.isCurrency && null == balanceBalanceCells[descriptionStatus])
                                balanceBalanceCells[descriptionStatus] = balanceText;
                        }
                    }
                }
            if (null == balanceValueCells[0] && null == balanceValueCells[1]) {
                // A header row has to contain both a start word and an end word. Only cells of at
                // most one word can become headers.
                if (rr.matchesDescription(bankPatterns.balanceStartWordPattern) && rr.matchesDescription(bankPatterns.balanceEndWordPattern)) {
                    for (TextCell cell : rr.cells)  // get each starting value from this row
                        if (cell.words.size() <= 1) {
                            if (cell.matchesPattern(bankPatterns.balanceStartWordPattern))
                                balanceHeaderCells[0] = cell;
                            if (cell.matchesPattern(bankPatterns.balanceEndWordPattern))
                                balanceHeaderCells[1] = cell;
                        }
                    // Headers are kept only as a pair, so the under-header search above never runs
                    // with just one of them.
                    if (null == balanceHeaderCells[0] || null == balanceHeaderCells[1])
                        balanceHeaderCells[1] = balanceHeaderCells[0] = null;
                }
            }
             // Rows that match "as of" and contain at least one flagged word are collected as
             // possible two-row balance captions. The labelled break stops after the first flagged
             // word, so each row is added at most once.
             if (rr.matchesDescription(bankPatterns.balanceAsOfPattern)) {
                 findFlaggedWord:
                 for (TextCell balanceStartCell : rr.cells) {
                     for (TextWord balanceWord : (TreeSet<TextWord>) balanceStartCell.words) {
                         if (balanceWord.isFlagged) {
                             balanceBalanceRows.add(rr);
                             break findFlaggedWord;
                         }
                     }
                 }
             }
            // Both captions were found on one row, so further rows are not scanned.
            if (null != balanceValueRows[0] && balanceValueRows[0] == balanceValueRows[1]) {
                break;   // found both balances on same row
            }
        }
        // The balance captions are on two separate rows
        if (null == balanceValueRows[0] && null == balanceValueRows[1] && balanceBalanceRows.size() == 2 &&
                (balanceBalanceRows.get(1).minX - balanceBalanceRows.get(0).minX) < 10f * balanceBalanceRows.get(1).maxCellSize) {
                    for (descriptionStatus = 0; descriptionStatus < 2; descriptionStatus++) {
                        for (TextCell balanceText : balanceBalanceRows.get(descriptionStatus).cells) {
                            // Only descriptions under 40 characters count as captions. For the
                            // amount, the last cell with currency on the row is the one kept.
                            if (balanceText.isDescription && balanceText.lowerOutput.length() < 40 && balanceText.matchesPattern(bankPatterns.balanceAsOfPattern))
                                    balanceValueCells[descriptionStatus] = balanceText;
                            if (balanceText.hasCurrency)
                                balanceBalanceCells[descriptionStatus] = balanceText;
                        }
                        // Only for the start row: when it has a caption but no amount and its
                        // largest cell size is under 4, a single-cell currency row just above it
                        // in allRows supplies the amount.
                        if (0 == descriptionStatus && null != balanceValueCells[0] && null == balanceBalanceCells[0] &&
                                balanceBalanceRows.get(0).maxCellSize < 4f) { // check if balance is on prior line
                            Row prior = allRows.get(allRows.indexOf(balanceBalanceRows.get(0)) - 1);
                            if (prior.cells.size() == 1 && prior.hasCurrency)
                                    balanceBalanceCells[0] = prior.cells.first();
                        }
                        // A caption row is recorded only when a caption cell was found on it,
                        // which controls whether the amount search below runs.
                        if (null != balanceValueCells[descriptionStatus])
                            balanceValueRows[descriptionStatus] = balanceBalanceRows.get(descriptionStatus);
                    }

        }
        // Look for the cells near the balance values to get the balances
        if (null != balanceValueRows[0] && null != balanceValueRows[1]) {
            for (int direction = 0; direction < 2; direction++)
                if (null != balanceValueRows[direction] &&  null == balanceBalanceCells[direction]) {
                    for (int lastRow = reconcileRowList.indexOf(balanceValueRows[direction]), nextRow = lastRow + 1;
                         nextRow < reconcileRowList.size() && nextRow <= lastRow + 3; nextRow++)
                        if (null != (balanceBalanceCells[direction] =
                                reconcileRowList.get(nextRow).findBestCell(balanceValueCells[direction], PageTextAnalyzer.MATCH_CURRENCY)))
                            break;
                }
            if (null != balanceBalanceCells[0] && null != balanceBalanceCells[1]) {
                for (int direction = 0; direction < 2; direction++) {
                    // plainText() is called before value is read, the same order used at every
                    // value read in this method.
                    balanceBalanceCells[direction].plainText();
                    balances[direction] = balanceBalanceCells[direction].value;
                }
                parser.translate("\nFound balances " + balances[0] + ", " + balances[1]);
                balances[2] = balances[1]; // assume the balances reconcile
                // Credit card balances are negated before the check. For example, a card with
                // start 100, credits 50, debits 30 and end 80 gives -100 + 50 - 30 + 80 = 0, which
                // is a match.
                int sign = "CCard".equalsIgnoreCase(type) ? -1 : 1;
                // Example for a normal account: start 100, credits 50, debits 30, end 120 gives
                // 100 + 50 - 30 - 120 = 0, so the status is 1. If the end were 80, only the
                // swapped form matches: 100 - 50 + 30 - 80 = 0, so the status is -1.
                if (amountsMatch(balances[0] * sign + Math.abs(totals[0]) - Math.abs(totals[1]) - balances[1] * sign, 0f))
                    balanceStatus = 1;
                else if (amountsMatch(balances[0] * sign - Math.abs(totals[0]) + Math.abs(totals[1]) - balances[1] * sign, 0f))
                    balanceStatus = -1;
                if (0 == balanceStatus) {
                    // With start 100, credits 50, debits 30 and end 95, neither form matches, and
                    // the third slot becomes 120 while slot 1 keeps the printed 95.
                    balances[2] = balances[0] * sign + Math.abs(totals[0]) - Math.abs(totals[1]); // balances don't reconcile; keep the calculated ending balance
                    balanceMessage = reconcileResultMessage + "\n Starting Balance of " + amountFormat.format(balances[0]) + "\n" +
                            totalsSummary(balanceStatus) + " did not match statement Ending Balance of " +
                            amountFormat.format(balances[1]) + ".";
                    statusListener.onInfo(balanceMessage);
                }  else
                    balanceMessage = reconcileResultMessage + "\n Starting Balance of " + amountFormat.format(balances[0]) + "\n" +
                            totalsSummary(balanceStatus) + " matched statement Ending Balance of " +
                            amountFormat.format(balances[1]) + ".  OK!";
            }
        }
        // Finds the first cell in row order whose value equals each total. Zero values are
        // skipped. Because amountsMatch ignores sign, -50.00 matches a total of 50.00, and when
        // both totals are equal one cell can fill both sides.
        for (Row verificationRow : reconcileRowList) { // find the cells matching the credit and debit totals
            if (verificationRow.hasCurrency || verificationRow.hasQuantity) {
                for (TextCell valueTextCell : verificationRow.cells) {
                    if (valueTextCell.isCurrency || valueTextCell.isQuantity) { // check if contains credit/debit total
                        valueTextCell.plainText();
                        for (int s = 0; s < 2; s++) { // first check reconciled Values to see if fits Credit or Debit
                            if (null == totalRows[s] && !amountsMatch(valueTextCell.value,0) && amountsMatch(valueTextCell.value, totals[s])) {
                                debitCreditTotalCells[s] = valueTextCell;  // first match
                                totalRows[s] = verificationRow;
                            }
                        }
                    }
                }
            }
        }
        for (int s = 0; s < 2; s++)
            if (debitCreditTotalCells[s] != null)
                parser.localize("Found crdb total " + debitCreditTotalCells[s] + " on " + totalRows[s]);
        // Case one: both totals are on the same row. The order of checks is column positions
        // first, then nearby captions, then a header row above.
        if (totalRows[0] != null && totalRows[0].equals(totalRows[1])) {// search for the two columns on that row
            // Both totals must be positive and both column definitions known. Status is 1 if each
            // total lies in its own column and -1 if each lies in the other column.
            if (totals[0] > 0f && totals[1] > 0f && statementColumns[0] != null && statementColumns[1] != null) { // don't use if both totals not reported
                if (statementColumns[0].fitsWithin(debitCreditTotalCells[0], 1) && statementColumns[1].fitsWithin(debitCreditTotalCells[1], 1))
                    reconcileStatus = 1;
                else if (statementColumns[1].fitsWithin(debitCreditTotalCells[0], 1) && statementColumns[0].fitsWithin(debitCreditTotalCells[1], 1))
                    reconcileStatus = -1;
            }
            if (reconcileStatus == 0) {
                int[] otherMatch = new int[2];
                int[] transactionMatch = new int[2];
                TextCell description = null, debitCreditTransactionCell = null;
                // Walks the cells left to right. Each total is paired with the nearest description
                // before it that has no currency, date or quantity cell in between. The check runs
                // before the update, so a description cell never pairs with itself.
                for (TextCell valueTextCell : totalRows[0].cells) {
                    for (i = 0; i < 2; i++) {
                        if (valueTextCell.equals(debitCreditTotalCells[i]) && description != null) {
                            if (description.matchesPattern(creditDebitPatterns[i])) { // check that both reconcile on same side
                                otherMatch[i] = 1;
                                debitCreditCaptionCells[i] = description;
                            } else if (description.matchesPattern(creditDebitPatterns[1 - i])) {
                                otherMatch[i] = -1;
                                debitCreditCaptionCells[1 - i] = description;
                            }
                        }
                    }
                    if (valueTextCell.isCurrency || valueTextCell.isDate || valueTextCell.isQuantity)
                        description = null;
                    if (valueTextCell.isDescription)
                        description = valueTextCell;
                }
                // If either side is still not confirmed, search backward from the total row for
                // the nearest row with at least three cells and treat it as a column header. The
                // walk stops at row 0 even if that row has fewer cells.
                if ((otherMatch[0] <= 0 || otherMatch[1] <= 0) && reconcileRowList.indexOf(totalRows[0]) > 0) {
                    int priorRow = reconcileRowList.indexOf(totalRows[0]);
                    Row candidateRow;
                    do  {
                        candidateRow = reconcileRowList.get(--priorRow);
                    } while (priorRow > 0 && candidateRow.cells.size() < 3);  //find the most recent column header
                    for (TextCell valueTextCell : candidateRow.cells) { // this candidate row starts with header data
                        for (i = 0; i < 2; i++) {
                            // Only header cells that overlap a total cell, using the overlapsBy
                            // tolerance of 3, are checked for credit, debit or transaction
                            // wording.
                            if (valueTextCell.overlapsBy(debitCreditTotalCells[i], 3)) {
                                if (creditDebitPatterns[i].matcher(valueTextCell.lowerOutput).find()) {
                                    otherMatch[i] = 1;
                                    debitCreditCaptionCells[i] = valueTextCell;
                                } else if (creditDebitPatterns[1 - i].matcher(valueTextCell.lowerOutput).find()) {
                                    otherMatch[i] = -1;
                                    debitCreditCaptionCells[1 - i] = valueTextCell;
                                } else if (bankPatterns.transactionPattern.matcher(valueTextCell.lowerOutput).find()) {
                                    transactionMatch[i] = 1;
                                    debitCreditTransactionCell = valueTextCell;
                                }
                            }
                        }
                    }
                }
                // A generic transaction header counts for either reading, and the direct order is
                // tried first. For example, otherMatch {1, 0} with transactionMatch {0, 1} gives
                // 1, while otherMatch {-1, 0} with transactionMatch {0, 1} gives -1.
                if ((otherMatch[0] > 0 || transactionMatch[0] > 0) && (otherMatch[1] > 0 || transactionMatch[1] > 0))  //verify this by the two columns type
                    reconcileStatus = 1;
                else if ((otherMatch[0] < 0 || transactionMatch[0] > 0) && (otherMatch[1] < 0 || transactionMatch[1] > 0))  //count unspecified as opposite match
                    reconcileStatus = -1;
                // A transaction header that stood in for a side is shown as that side's caption.
                // It goes into slot 1 when the other side was found reversed, and into slot 0
                // otherwise.
                if (otherMatch[0] == 0 && transactionMatch[0] == 1)
                    debitCreditCaptionCells[otherMatch[1] < 0 ? 1 : 0] = debitCreditTransactionCell;
                if (otherMatch[1] == 0 && transactionMatch[1] == 1)
                    debitCreditCaptionCells[otherMatch[0] < 0 ? 0 : 1] = debitCreditTransactionCell;
            } else
                message = reconcileResultMessage + "Credit and Debit column totals matched \n"
                        + totalsSummary(reconcileStatus) + " OK!";
            // Reached only when the column-position check did not already write a message. The
            // message lists each side with its caption, or the placeholder text.
            if (message.length() == 0)
                message = reconcileResultMessage + "\n" + describeFirstColumn(reconcileStatus) + " matched " +
                        (debitCreditCaptionCells[0] == null ? placeholderText : "'" + debitCreditCaptionCells[0].text + "'") +
                        "\n" + describeSecondColumn(reconcileStatus) + " matched " +
                        (debitCreditCaptionCells[1] == null ? placeholderText : "'" + debitCreditCaptionCells[1].text + "'") +
                        "\n " + (reconcileStatus != 0 ? "OK!" : "Descriptions need verification");
        }  // both totals on the same row
        else if (null != totalRows[0] && null != totalRows[1]) {   // totals on two different rows; check each row's captions
            // Case two: the totals are on different rows. Each row is first searched for its own
            // side's caption, and when several cells match, the last one wins.
            for (TextCell valueTextCell : totalRows[0].cells) {
                if (valueTextCell.matchesPattern(creditDebitPatterns[0]))
                    debitCreditCaptionCells[0] = valueTextCell;
            }
            for (TextCell valueTextCell : totalRows[1].cells) {
                if (valueTextCell.matchesPattern(creditDebitPatterns[1]))
                    debitCreditCaptionCells[1] = valueTextCell;
            }
            // Unless both direct captions are found, both slots are cleared and the captions are
            // tried crosswise. Status is -1 only if both crosswise captions are found.
            if (debitCreditCaptionCells[0] == null || debitCreditCaptionCells[1] == null) { // try the captions the other way around
                debitCreditCaptionCells[1] = debitCreditCaptionCells[0] = null;
                for (TextCell valueTextCell : totalRows[0].cells) {
                    if (valueTextCell.matchesPattern(creditDebitPatterns[1]))
                        debitCreditCaptionCells[1] = valueTextCell;
                }
                for (TextCell valueTextCell : totalRows[1].cells) {
                    if (valueTextCell.matchesPattern(creditDebitPatterns[0]))
                        debitCreditCaptionCells[0] = valueTextCell;
                }
                if (debitCreditCaptionCells[0] != null && debitCreditCaptionCells[1]!= null)
                    reconcileStatus = -1;
            }
            else
                reconcileStatus = 1;
            if (reconcileStatus != 0)
                message = reconcileResultMessage + "\n" + describeFirstColumn(reconcileStatus) + " matched '" + debitCreditCaptionCells[0].text + "'\n" +
                        describeSecondColumn(reconcileStatus) + " matched '" + debitCreditCaptionCells[1].text + "'\n OK!";
            else {
                // With no caption match, findPivotCell supplies a cell from each total row to name
                // in the verification message.
                debitCreditCaptionCells[0] = totalRows[0].findPivotCell();
                debitCreditCaptionCells[1] = totalRows[1].findPivotCell();
                message = reconcileResultMessage + "\n" + describeFirstColumn(reconcileStatus) + " need verification" +
                        (debitCreditCaptionCells[0] == null ? "" : " with '" + debitCreditCaptionCells[0].text + "'") +
                        "\n" + describeSecondColumn(reconcileStatus) + " need verification" +
                        (debitCreditCaptionCells[1] == null ? "" : " with '" + debitCreditCaptionCells[1].text + "'") + "\n";
            }
        } else if (null != totalRows[0] || null != totalRows[1]) { // only one of the totals found
            // Case three: only one total was found. direction is the side that was found, and 1 -
            // direction is the side to rebuild as a sum of two other amounts.
            int direction = (null != totalRows[0]) ? 0 : 1;
            Row totalRow = totalRows[direction];
            // i keeps the total row's index for the nearby-row scan below. When the row is first
            // in the list, the prior-row search is skipped.
            if ((i = reconcileRowList.indexOf(totalRow)) > 0) {
                ArrayList<Double> amounts = new ArrayList<>();
                ArrayList<TextCell> amountCells = new ArrayList<>();
                Row priorRow;
                // descriptionStatus is reused here as a backward offset.
                descriptionStatus   = 1;  // back up to 3 lines looking for a line containing at least 2 cells
                while ((priorRow = reconcileRowList.get(i - descriptionStatus)).cells.size() < 2 &&  descriptionStatus++ <= 3 && i - descriptionStatus >= 0);
                if (priorRow.matchesDescription(creditDebitPatterns[direction]) || priorRow.matchesDescription(creditDebitPatterns[1-direction])) {
                    for (TextCell possibleAmount : totalRow.cells) {
                        // The other currency cells on the total row are collected as absolute
                        // values, excluding the matched total itself.
                        if ((possibleAmount.isCurrency) && !possibleAmount.equals(debitCreditTotalCells[direction])) {
                            possibleAmount.plainText();
                            amounts.add(Math.abs(possibleAmount.value));
                            amountCells.add(possibleAmount);
                        }
                    }
                    if (amounts.size() >= 2) {
                        boolean pairFound = false;
                        tryPriorAmounts:
                        for (Double one : amounts) {
                            for (Double other : amounts) {
                                // Looks for two different values whose sum equals the missing
                                // side's total. For example, {120, 180, 75} against 300 pairs 120
                                // and 180. Equal values never pair, so 50 + 50 cannot match 100.
                                // The first pair found ends the search.
                                if (!one.equals(other) && amountsMatch(one + other, totals[1 - direction])) {
                                    pairFound = true;
                                    if (null != (statementTotalCell =
                                            priorRow.findBestCell(debitCreditTotalCells[direction], PageTextAnalyzer.MATCH_DESCRIPTION))) {
                                        // The caption aligned with the total decides the
                                        // direction, and captionStatus carries it into the
                                        // nearby-row search below. This block writes only a
                                        // message and never sets reconcileStatus.
                                        if (creditDebitPatterns[direction].matcher(statementTotalCell.lowerOutput).find())
                                            captionStatus = 1;
                                        else if (creditDebitPatterns[1 - direction].matcher(statementTotalCell.lowerOutput).find())
                                            captionStatus = -1;
                                        // indexOf returns the first position of each value, which
                                        // finds that value's cell because only distinct values are
                                        // paired.
                                        debitCreditCaptionCells[0] = priorRow.findBestCell(amountCells.get(amounts.indexOf(one)), PageTextAnalyzer.MATCH_DESCRIPTION);
                                        debitCreditCaptionCells[1] = priorRow.findBestCell(amountCells.get(amounts.indexOf(other)), PageTextAnalyzer.MATCH_DESCRIPTION);
                                        if (captionStatus != 0)
                                            message = reconcileResultMessage + "\n" + sideLabel(direction) + " match statement total for '" +
                                                    (null == statementTotalCell ? "" : statementTotalCell.text) +
                                                    "'." + "\n" + sideLabel(1 - direction) + " match sum of " +
                                                    (null != debitCreditCaptionCells[0] ? "'" + debitCreditCaptionCells[0].text + "'" : placeholderText) +
                                                    " and " +
                                                    (null != debitCreditCaptionCells[1] ? "'" + debitCreditCaptionCells[1].text + "'" : placeholderText) +
                                                    " - likely OK!";
                                    }
                                    break tryPriorAmounts;
                                }
                            }
                        }
                        if (!pairFound && message.length() == 0)
                            message = reconcileResultMessage + "\n" + sideLabel(direction) + " match statement total for " +
                                    placeholderText + "\n" + sideLabel(1 - direction) + " needs manual verification.\n";
                    }
                }
            }
            // The caption on the total row itself replaces any caption found above. The last
            // matching cell on the row decides captionStatus.
            for (TextCell statementCaption : totalRow.cells) {
                if // find the caption naming the total
                    (creditDebitPatterns[direction].matcher(statementCaption.lowerOutput).find()) {
                    statementTotalCell = statementCaption;
                    captionStatus = 1;
                }
                else if (creditDebitPatterns[1 - direction].matcher(statementCaption.lowerOutput).find()) {
                    statementTotalCell = statementCaption;
                    captionStatus = -1;
                }
            }
            if (null != statementTotalCell) {
                // check for pairs of nearby values which match summary
                ArrayList<Double> amounts = new ArrayList<>();
                ArrayList<TextCell> amountCells = new ArrayList<>();
                ArrayList<Row> amountRows = new ArrayList<>();
                // Scans from five rows before the total row up to four rows after it, clamped to
                // the list. A total row at index 7 scans rows 2 to 11.
                int first = Math.max(0, i - 5), last = Math.min(reconcileRowList.size(), i + 5);
                TextCell target;
                for (int scanNearbyRows = first; scanNearbyRows < last; scanNearbyRows++) {
                    Row rowX = reconcileRowList.get(scanNearbyRows);
                    rowX.buildDescription();
                    // From each other currency row, only the cell best aligned with the total is
                    // collected, so the amounts come from the same column.
                    if (rowX.hasCurrency && !rowX.equals(totalRows[direction]) &&
                            null != (target = rowX.findBestCell(debitCreditTotalCells[direction], PageTextAnalyzer.MATCH_CURRENCY))) {
                        target.plainText();
                        amounts.add(Math.abs(target.value));
                        amountCells.add(target);
                        amountRows.add(rowX);
                    }
                }
                if (amounts.size() >= 2) {
                    tryNearbyAmounts:
                    for (Double one : amounts) {
                        for (Double other : amounts) {
                            // This uses the same distinct-pair sum test as above. Only here does a
                            // caption direction become the reconcile status.
                            if (!one.equals(other) && amountsMatch(one + other, totals[1 - direction])) {
                                // i and descriptionStatus are reused as the positions of the
                                // paired amounts in the parallel lists.
                                i = amounts.indexOf(one);
                                descriptionStatus = amounts.indexOf(other);
                                debitCreditCaptionCells[0] = amountRows.get(i).findBestCell(statementTotalCell, PageTextAnalyzer.MATCH_DESCRIPTION);
                                debitCreditCaptionCells[1] = amountRows.get(descriptionStatus).findBestCell(statementTotalCell, PageTextAnalyzer.MATCH_DESCRIPTION);
                                if (captionStatus != 0) {
                                    message = reconcileResultMessage + "\n" + sideLabel(direction) + " match statement total for '" +
                                            statementTotalCell.text + "'.\n" +
                                            sideLabel(1 - direction) + " match sum of " +
                                            (null != debitCreditCaptionCells[0] ? "'" + debitCreditCaptionCells[0].text + "'" : placeholderText) + " and " +
                                            (null != debitCreditCaptionCells[1] ? "'" + debitCreditCaptionCells[1].text + "'" : placeholderText) +
                                            "\n  " + ((null != debitCreditCaptionCells[0] && null != debitCreditCaptionCells[1]) ? "Likely OK!" : "needs verification.") +
                                            "\n";
                                    reconcileStatus = captionStatus;
                                }
                                break tryNearbyAmounts;
                            }
                        }
                    }
                }
                // When no pair was written up, the message says the other side needs manual
                // verification.
                if (message.length() == 0)
                    message = reconcileResultMessage + "\n" + sideLabel(direction) + " match statement total for '" +
                            statementTotalCell.text + "'\n" +
                            sideLabel(1 - direction) + " need manual verification.\n";
            }
        } //end search individual rows
        // A balance result of 1 and a column result of -1, or the reverse, is treated as a
        // conflict.
        if (balanceStatus != 0 && reconcileStatus != 0 && balanceStatus + reconcileStatus == 0) {
            reconcileStatus = 0; //reject if balance and crdb results conflict
            message = "Conflicting reconcile information found.";
        }
        // A nonzero balance result replaces the status and message from the column checks,
        // including after a conflict has been recorded.
        if (balanceStatus != 0) {
            reconcileStatus = balanceStatus;
            message = balanceMessage;
        }
        // For reversed columns, counts and totals are swapped in the caller's arrays. The
        // ReconcileResult constructor also negates the start and end balances when the status is
        // negative.
        if (reconcileStatus < 0) {
            int tempCount = counts[0];
            counts[0] = counts[1];
            counts[1] = tempCount;
            double tempTotal = totals[0];
            totals[0] = totals[1];
            totals[1] = tempTotal;
        }
        // If no step wrote a message, the fallback lists both totals and asks for a manual
        // reconcile.
        if (message.length() == 0)
            message = totalsSummary(reconcileStatus) + "Account totals need to be manually reconciled.";
        // Each line of the message is reported separately. Lines that mention "verif" or "manual"
        // go to onDetail, and every other line goes to onFailure.
        for (String line : message.split("\n")) {
            if (!line.contains("verif")  && !line.contains("manual"))
                statusListener.onFailure(line);
            else
                statusListener.onDetail(line);
        }
        parser.translate("Returning " + reconcileStatus + "\n" + message);
        return new ReconcileResult(this, reconcileStatus, balances);
    }

    /**
     * Compares magnitudes within half a cent, so sign is ignored: -12.344 matches 12.34, since the
     * gap is 0.004. Against an expected value of 0, this tests whether |actual| is below 0.005.
     */
    private static boolean amountsMatch(double actual, double expected) {
        return Math.abs(Math.abs(actual) - Math.abs(expected)) < 0.005;
    }

    /**
     * Passes status 0, so the label always uses counts and totals at the given index without any
     * swap.
     */
    private String sideLabel(int subscript) {
        return subscript == 0 ? describeFirstColumn(0) : describeSecondColumn(0);
    }
    /**
     * Both lines end with a newline, so the text can be placed straight into a multi-line message.
     */
    private String totalsSummary(int status) {
           return describeFirstColumn(status) + "\n" + describeSecondColumn(status) + "\n";
    }

    /**
     * For a negative status this shows index 1's count and total under the first word. Example:
     * counts {3, 1} and status -1 give "   1 credit totaling" followed by totals[1]. A count of 1
     * drops the plural "s", and a count of 0 drops the "totaling" part.
     */
    private String describeFirstColumn(int status) {
        int column = status < 0 ? 1 : 0;
        return "   " + counts[column] + " " + (additionMode ? additionSubtractionWords[0] : creditDebitWords[0]) + (counts[column] == 1 ? "" : "s") +
            ((counts[column] > 0) ? " totaling " + amountFormat.format(totals[column]) : "");
    }

    /**
     * This mirrors describeFirstColumn using the other index. For status 0 it describes index 1
     * with the second word.
     */
    private String describeSecondColumn(int status) {
        int column = status < 0 ? 1 : 0;
        return "   " + counts[1-column] + " " + (additionMode ? additionSubtractionWords[1] : creditDebitWords[1]) + (counts[1-column] == 1 ? "" : "s") +
                ((counts[1-column] > 0) ? " totaling " + amountFormat.format(totals[1-column]) : "");
    }

}
