/*
 * Converts the detected column layout and parsed rows into exported transaction lines and a
 * Statement summary. buildResult names each output column from header text and column traits, then
 * picks one of three ways to sign amounts: section types, a credit/debit column pair, or the sign
 * already in a single amount column. It writes deposit items first, then each transaction row with
 * up to three wrapped lines and a matched cheque number, then unmatched cheques and fees, and
 * finally reconciles the counts and totals. The private helpers share the headerValues mapping
 * that buildResult sets, the hasSign marks on rows, the running date range and the low-confidence
 * count.
 */
package com.dalmezo.convert;

import com.dalmezo.ocr.WordOCR;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.StatusListener;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class StatementParser extends StatementColumnFinder {
   /**
    * Prefix patterns read by stripPrefixes at indexes 0 to 9.
    */
   private Pattern[] patterns2;
   /**
    * Starts at 2099-12-31 and is lowered by acceptDate to any earlier date, so after parsing it
    * holds the earliest accepted date.
    */
   private DateValue maxDate;
   /**
    * Starts at 1950-01-01 and is raised by acceptDate to any later date, so after parsing it holds
    * the latest accepted date.
    */
   private DateValue minDate;
   /**
    * Created in buildResult only when final rows exist; while it stays null, fillResult is
    * skipped.
    */
   private AccountNumberExtractor accountNumberExtractor;
   /**
    * Set when the section tracker saw a credit section plus a debit or fee section; cleared again
    * when amount signs contradict the section types.
    */
   private boolean haveDCSections;
   /**
    * Number of output lines that received an OCR marker column; it is only ever increased, in
    * appendOcrSuffix.
    */
   private int lowConfidenceCount;

   /**
    * The prefix array replaces the default array, and stripPrefixes reads indexes 0 to 9, so
    * prefix needs at least ten entries.
    */
   public StatementParser(BaseParser prev, ProgressCallback callback, StatusListener listener, OutputStream out, ParserSettings settings, BankStatementPatterns patterns, Pattern[] prefix, String[] switches) {
      super(prev, callback, listener, out, settings, patterns, switches);
      this.patterns2 = new Pattern[10];
      this.maxDate = new DateValue(2099, 12, 31);
      this.minDate = new DateValue(1950, 1, 1);
      this.patterns2 = prefix;
   }

   /**
    * possibleOcrRows lists the first lines of rows that may be offered as uncertain entries; the
    * counts and indexes feed log messages and fields of the returned Statement; accountMatch goes
    * to the account number extractor.
    */
   public final Statement buildResult(ArrayList possibleOcrRows, int statementCount, int statementIndex, int accountCount, int accountIndex, AccountMatch accountMatch) {
      boolean haveDebitCredit = false;
      boolean valueSignMatters = false;
      if (this.sectionTracker.hasCredits && (this.sectionTracker.hasDebits || this.sectionTracker.hasFees)) {
         this.haveDCSections = true;
      }

      int balanceCol = -1;
      int dateCol = -1;
      int date2Col = -1;
      int amountCol = -1;
      int creditCol = -1;
      int debitCol = -1;
      int descCol = -1;
      int typeCol = -1;
      int chequeCol = -1;
      int i = 0;
      int firstAmount = -1;
      int nsfCount = 0;
      int memoCol;
      // With no detected columns a fixed layout is used (date 0, description 1, amount 2, memo 3);
      // otherwise the memo column is placed just after the last detected column.
      if (this.wordRows.size() == 0) {
         dateCol = 0;
         descCol = 1;
         amountCol = 2;
         memoCol = 3;
      } else {
         memoCol = this.wordRows.size();
      }

      // A cheque-number column follows the memo only when cheque items exist. Example: five
      // detected columns with cheques give memo 5, cheque 6 and colCount 7.
      if (this.amountLayouts.size() > 0) {
         chequeCol = memoCol + 1;
      }

      int colCount = Math.max(memoCol, chequeCol) + 1;
      Column firstAmountColumn = null;
      Column creditColumn = null;
      Column debitColumn = null;
      Column descColumn = null;
      String[] colName = new String[colCount];
      if (chequeCol > 0) {
         colName[chequeCol] = "Number";
      }

      colName[memoCol] = "Memo";
      // The description column is called "Payee & Memo" when wrapped lines are merged into it,
      // since the memo then stays empty for them.
      String descName = this.reporter.combineLines ? "Payee & Memo" : "Payee";

      for (Column column : (ArrayList<Column>) this.wordRows) {
         String headerText = "";
         if (this.headerRow != null) {
            // Every header cell whose index equals this column is appended, after currency tags
            // such as "(USD)" or "($)" are removed.
            for (TextCell cell : (TreeSet<TextCell>) this.headerRow.cells) {
               if (cell.index == i) {
                  headerText = headerText + cell.outputText.replaceAll("(\\([A-Z$\u00a3\u20ac\u00a5]{1,3}\\))", "").trim();
               }
            }
         }

         // Non-letters become spaces so the header patterns match plain lowercase words.
         String headerKey = headerText.toLowerCase().replaceAll("[^a-z ]", " ").trim();

         // The first date column is named Date; a second one is only recorded and is later named
         // "Column N".
         if (column.isDate) {
            if (dateCol < 0) {
               colName[i] = "Date";
               dateCol = i;
            } else if (date2Col < 0) {
               date2Col = i;
            }
         } else if (column.isCurrency && !"Invst".equalsIgnoreCase(this.reporter.getAccountType()) && this.currencyColumns.contains(column) && column.hasNoPercent) {
            boolean grossMatch = this.patterns.grossFeePattern.matcher(headerKey).find();
            boolean balMatch = this.patterns.balancePattern.matcher(headerKey).find();
            // The first qualifying currency column becomes both the amount column and the anchor
            // for pairing later columns as credits or debits.
            if (firstAmount < 0) {
               // A column carrying both credit and debit markers, or the only currency column,
               // serves as both sides.
               if (column.hasCredit && column.hasDebit || this.currencyColumns.size() == 1) {
                  debitColumn = column;
                  creditColumn = column;
               }

               firstAmount = i;
               amountCol = i;
               firstAmountColumn = column;
               // When the header names a gross fee, balance, debit or credit value, the header
               // text is kept as the name; otherwise it is "Amount".
               boolean tot = false;
               if (!grossMatch && !balMatch) {
                  if (this.patterns.debitEndPattern.matcher(headerKey).find()) {
                     tot = true;
                     debitColumn = column;
                     debitCol = i;
                  } else if (this.patterns.creditEndPattern.matcher(headerKey).find()) {
                     tot = true;
                     creditColumn = column;
                     creditCol = i;
                  }
               } else {
                  tot = true;
               }

               if (tot) {
                  colName[i] = headerText;
               } else {
                  colName[i] = "Amount";
               }
            }

            // These checks apply to every currency column, the first included, and may rename what
            // the first-column block just set.
            if (grossMatch) {
               colName[i] = headerText;
            } else if (i != firstAmount && balanceCol < 0 && balMatch) {
               balanceCol = i;
               colName[i] = "Balance";
            } else if (this.currencyColumns.size() > 1 && this.patterns.creditEndPattern.matcher(headerKey).find()) {
               colName[i] = "Credits";
               creditColumn = column;
               creditCol = i;
               if (i != firstAmount && debitColumn == null) {
                  colName[firstAmount] = "Debits";
                  debitColumn = firstAmountColumn;
                  debitCol = firstAmount;
               }

               if (creditColumn != null && debitColumn != null) {
                  haveDebitCredit = true;
               }
            } else if (this.currencyColumns.size() > 1 && this.patterns.debitEndPattern.matcher(headerKey).find()) {
               colName[i] = "Debits";
               debitColumn = column;
               debitCol = i;
               if (i != firstAmount && creditColumn == null) {
                  colName[firstAmount] = "Credits";
                  creditColumn = firstAmountColumn;
                  creditCol = firstAmount;
               }

               if (creditColumn != null && debitColumn != null) {
                  haveDebitCredit = true;
               }
            } else if (this.patterns.netPattern.matcher(headerKey).find()) {
               amountCol = i;
            }

            // A later currency column that is not the balance is paired by row counts. Example:
            // first column 40 rows, this one 12, date column 52; the counts add up, so each dated
            // row holds exactly one of the two amounts.
            if (i != firstAmount && i != balanceCol && !haveDebitCredit) {
               if (firstAmountColumn.rows.size() + column.rows.size() == ((Column) this.dateColumns.get(0)).rows.size()) {
                  boolean fix = false;
                  // When both marker flags differ between the two columns, the flag is set only if
                  // the first column carries the credit marker.
                  if (firstAmountColumn.hasCredit ^ column.hasCredit && firstAmountColumn.hasDebit ^ column.hasDebit) {
                     if (firstAmountColumn.hasCredit) {
                        fix = true;
                     }
                  } else if (!firstAmountColumn.hasCredit && !column.hasCredit) {
                     // With neither column marked as credit, section types of this column's rows
                     // vote: more credits rows make this column Credits.
                     if (this.haveDCSections) {
                        int credits = 0;
                        int debits = 0;
                        for (Row row : (ArrayList<Row>) column.rows) {
                           String type = this.sectionTracker.guessSectionType("trans", row);
                           if (type.equals("credits")) {
                              ++credits;
                           } else if (type.equals("debits")) {
                              ++debits;
                           }
                        }

                        if (credits > debits) {
                           fix = true;
                        }
                     } else if (firstAmountColumn.rows.size() > column.rows.size()) {
                        fix = true;
                     }
                  }

                  // When set, the first column becomes Debits and this one Credits; otherwise the
                  // roles are reversed.
                  if (fix) {
                     colName[firstAmount] = "Debits";
                     colName[i] = "Credits";
                     creditColumn = column;
                     creditCol = i;
                     debitColumn = firstAmountColumn;
                     debitCol = firstAmount;
                  } else {
                     colName[firstAmount] = "Credits";
                     colName[i] = "Debits";
                     debitColumn = column;
                     debitCol = i;
                     creditColumn = firstAmountColumn;
                     creditCol = firstAmount;
                  }

                  haveDebitCredit = true;
               } else if (firstAmountColumn.rows.size() + column.rows.size() > ((Column) this.dateColumns.get(0)).rows.size()) {
                  if (this.patterns.amountPattern.matcher(headerKey).find()) {
                     colName[amountCol] = "";
                     amountCol = i;
                     colName[i] = "Amount";
                  } else {
                     this.settings.translate("** Cannot figure out column config");
                  }
               }
            }
         } else if (this.patterns.checkNumberPattern.matcher(headerKey).find()) {
            colName[i] = "Number";
            if (descCol < 0) {
               descCol = i;
            }
         } else if (this.patterns.referenceIdPattern.matcher(headerKey).find()) {
            colName[i] = "Transaction ID";
         } else if ((column.right - column.left) / column.charWidth > 17.0F) {
            // With no current description, 100 forces the switch. Example: current 30 rows, new 33
            // rows and wider gives 3 extra rows and a switch.
            int maxCount = descColumn == null ? 100 : column.rows.size() - descColumn.rows.size();
            if (descColumn == null || descColumn.isRefno || maxCount > 5 || maxCount >= 0 && column.width() > descColumn.width()) {
               descCol = i;
               descColumn = column;
            }
         } else if ((float) column.dateMatchCount / column.rows.size() > 0.66F && typeCol < 0) {
            colName[i] = "Type";
            typeCol = i;
         } else if (headerText.length() > 4) {
            colName[i] = StringUtils.capitalize(headerText);
         }

         // A column flagged as description is used only if nothing else was chosen.
         if (column.isDescription && descCol < 0) {
            descCol = i;
         }

         ++i;
      }

      // The description name overrides any name given earlier in the loop, such as Number.
      if (descCol >= 0) {
         colName[descCol] = descName;
      }

      this.settings.localize("Balance Col " + (balanceCol < 0 ? " none\n" : ((Column) this.wordRows.get(balanceCol)).toString()));

      // Unnamed columns, including a second date column and a replaced amount column, get a role
      // name or a generic "Column" name.
      for (int col = 0; col < colName.length; ++col) {
         if (colName[col] == null || colName[col].length() == 0) {
            if (col == dateCol) {
               colName[col] = "Date";
            } else if (col == descCol) {
               colName[col] = descName;
            } else if (col == amountCol) {
               colName[col] = "Amount";
            } else {
               colName[col] = "Column " + BaseParser.formatCode(col);
            }
         }
      }

      // Checks whether the single amount column's signs agree with the section types before
      // trusting the sections.
      if (this.haveDCSections && this.currencyColumns.size() == 1 + (balanceCol >= 0 ? 1 : 0)) {
         int creditPos = 0;
         int debitNonNeg = 0;
         int debitNeg = 0;
         int creditNeg = 0;
         // Cells are matched by the index of the first currency column among all detected columns.
         int amountIndex = this.wordRows.indexOf(this.currencyColumns.get(0));
         for (Row row : (ArrayList<Row>) this.finalColumns) {
            for (TextCell cell : (TreeSet<TextCell>) row.cells) {
               if (cell.index == amountIndex) {
                  cell.formatText((Column) this.currencyColumns.get(0));
                  String type = this.sectionTracker.guessSectionType("trans", row);
                  if ("debits".equals(type) && cell.value < 0.0D) {
                     ++debitNeg;
                  }

                  if ("debits".equals(type) && cell.value >= 0.0D) {
                     ++debitNonNeg;
                  }

                  if ("credits".equals(type) && cell.value < 0.0D) {
                     ++creditNeg;
                  }

                  if ("credits".equals(type) && cell.value > 0.0D) {
                     ++creditPos;
                  }
               }
            }
         }

         // Exactly one negative value among more than ten positive credits and ten non-negative
         // debits is treated as a stray, and sections stay. Example: 15 debits, 12 credits, one
         // negative credit.
         if (debitNonNeg > 10 && creditPos > 10 && debitNeg + creditNeg == 1) {
            creditNeg = 0;
            debitNeg = 0;
            valueSignMatters = true;
         }

         // A section holding both signs means sections cannot decide the sign, so they are
         // dropped.
         if (debitNeg > 0 && debitNonNeg > 0 || creditNeg > 0 && creditPos > 0) {
            this.haveDCSections = false;
         }
      }

      boolean singleDebitColumn = false;
      // A single amount column without credit or CR markers is treated as debit-only.
      if (!this.haveDCSections && this.currencyColumns.size() == 1 + (balanceCol >= 0 ? 1 : 0)) {
         Column amountColumn = (Column) this.currencyColumns.get(0);
         if (!amountColumn.hasCredit && !amountColumn.hasCr) {
            // Sections whose first row names a cheque are typed as debits when both cheque and
            // debit sections exist on a non-credit-card statement.
            if (this.sectionTracker.hasChecks && this.sectionTracker.hasDebits && !this.isCreditCardStatement) {
               this.settings.translate("Transaction section with only a debits section ");
               for (Section section : (Iterable<Section>) this.sectionTracker) {
                  if (section.firstRow.matchesDescription(this.patterns.checkWordPattern)) {
                     section.type = "debits";
                  }
               }
            }

            singleDebitColumn = true;
         }
      }

      if (this.progress != null) {
         // Reports 90 percent of the page range. Example: pages 10 to 20 report 19.
         this.progress.reportProgress((int) ((this.lastPage - this.firstPage) * 0.9 + this.firstPage));
      }

      int debitCount = 0;
      int creditCount = 0;
      int invstCount = 0;
      int possibleCount = 0;
      int unidentifiedCount = 0;
      this.settings.translate("\n====> Final output ");
      double totalCredits = 0.0D;
      double totalDebits = 0.0D;
      // One amount column means one currency column besides an optional balance, or no credit or
      // debit column found; output is then signed.
      boolean oneAmountColumn = this.currencyColumns.size() == 1 + (balanceCol >= 0 ? 1 : 0) || creditCol < 0 && debitCol < 0;
      boolean signedOutput = oneAmountColumn;
      this.headerValues = new int[colCount];
      // descOut and dateOut index headerValues, so a date column must be known here; the
      // description falls back to the date column.
      if (descCol < 0) {
         descCol = dateCol;
      }

      // Sign adjustment needs a first currency column without CR markers and either without credit
      // markers or with a trusted sign; an empty currency list also qualifies.
      boolean adjustSign = this.currencyColumns.size() == 0 || (!((Column) this.currencyColumns.get(0)).hasCredit || valueSignMatters) && !((Column) this.currencyColumns.get(0)).hasCr;
      // Fixed columns map every source column onto the default header: date 0, description 1,
      // amounts 2, memo 3, cheque 4, type 5; balance and the rest get -1 and are dropped.
      if (this.reporter.fixedCols) {
         colName = Statement.defaultHeader.split(",");

         for (int col = 0; col < colCount; ++col) {
            this.headerValues[col] = -1;
         }

         // If the description fell back to the date column, the second assignment wins and that
         // column maps to 1.
         this.headerValues[dateCol] = 0;
         this.headerValues[descCol] = 1;
         if (amountCol >= 0) {
            this.headerValues[amountCol] = 2;
         }

         if (debitCol >= 0) {
            this.headerValues[debitCol] = 2;
         }

         if (creditCol >= 0) {
            this.headerValues[creditCol] = 2;
         }

         if (balanceCol >= 0) {
            this.headerValues[balanceCol] = -1;
         }

         if (typeCol >= 0) {
            this.headerValues[typeCol] = 5;
         }

         date2Col = -1;
         memoCol = 3;
         chequeCol = 4;
         colCount = 6;
         signedOutput = true;
      } else {
         // Sign adjustment is kept only for one amount column backed by sections, or by cheque
         // items together with debit sections.
         adjustSign = adjustSign && oneAmountColumn && (this.haveDCSections || this.amountLayouts.size() > 0 && this.sectionTracker.hasDebits);

         for (int col = 0; col < colCount; ++col) {
            this.headerValues[col] = col;
         }
      }

      // Clearing the column indexes makes later classification rely on the minus sign in the
      // amount text.
      if (!adjustSign && oneAmountColumn) {
         debitCol = -1;
         creditCol = -1;
      }

      this.settings.translate("haveDCsections:" + this.haveDCSections + "  haveDCcolumns:" + haveDebitCredit + "  adjsign:" + adjustSign + "  One amount column: " + oneAmountColumn);
      // writeHeader writes any line of cells; here it writes the column names, and it is used the
      // same way for every row.
      this.exporter.writeHeader(colName);
      int descOut = this.headerValues[descCol];
      int dateOut = this.headerValues[dateCol];
      // Deposit items are written as separate credit entries before the table rows, in the credit
      // column for unsigned output when one exists.
      if (this.creditItems.size() > 0 && dateCol >= 0 && amountCol >= 0) {
         int amountOut = this.headerValues[!signedOutput && creditCol >= 0 ? creditCol : amountCol];
         for (DepositMatch item : (ArrayList<DepositMatch>) this.creditItems) {
            // A deposit text of one character or less is replaced by "Deposit".
            String note = item.amount.length() > 1 ? item.amount : "Deposit";
            String[] out = new String[colCount];
            if (this.acceptDate(item.dateItem.date, true)) {
               out[dateOut] = item.dateItem.plainText();
               if (date2Col >= 0) {
                  out[this.headerValues[date2Col]] = item.dateItem.plainText();
               }

               out[amountOut] = item.payeeItem.plainText();
               if (descCol > 0) {
                  out[descOut] = note;
               }

               ++creditCount;
               totalCredits += item.payeeItem.value;
               this.settings.translate(out[dateOut] + ", Deposit " + (descCol >= 0 ? out[descOut] : "") + ", " + out[amountOut]);
               this.log.onDebug("Extracting: " + item.dateItem.text + this.reporter.note + "  " + (adjustSign ? "(CR) " : "") + note + this.reporter.note + " " + item.payeeItem.text);
               item.statement.hasSign = true;
               String[] withOcr = this.appendOcrSuffix(item.payeeItem, amountOut, out);
               this.addRow(item.statement, withOcr);
            }
         }

         this.addSectionBreak(this.exporter);
      }

      // Rows in finalColumns become entries; any other row may still become an uncertain entry at
      // the end of this loop.
      for (Row row : (ArrayList<Row>) this.parsedRows) {
         String[] out = new String[colCount];
         if (this.finalColumns.contains(row)) {
            // Header and hidden rows are skipped without an entry.
            if (!row.equals(this.headerRow) && !row.isHidden) {
               String payeeText = "";
               String dateText = "";
               String amountText = "";
               String signTag = "";
               String dateValue = "";
               String amountValue = "";
               String memo = "";
               boolean hasAmount = false;
               boolean counted = false;
               boolean isDebit = false;
               this.addSectionBreak(this.exporter);
               // The section type drives the sign decisions below for every amount cell in this
               // row.
               String sectionType = this.sectionTracker.guessSectionType("trans", row);
               for (TextCell cell : (TreeSet<TextCell>) row.cells) {
                  // Cells with a negative index belong to no column and are ignored.
                  if (cell.index >= 0) {
                     String text = cell.formatWith(((Column) this.wordRows.get(cell.index)).formatPattern(), (Column) this.wordRows.get(cell.index));
                     int outCol = this.headerValues[cell.index];
                     if (cell.isCurrency) {
                        // Commas are turned into dots unless trimLines is set.
                        if (!this.reporter.trimLines) {
                           text = text.replaceAll(",", ".");
                        }

                        if (cell.index != balanceCol) {
                           hasAmount = true;
                        }

                        // The sign is rebuilt from the section type: any minus is removed, then
                        // added back only for debits.
                        if (adjustSign) {
                           text = text.replace("-", "");
                           // Credits sections, positive values in one-column "trans" sections and
                           // the credit column give credits. Example: a zero value in a "trans"
                           // section matches neither side and stays uncounted.
                           if (!sectionType.equals("credits") && (!oneAmountColumn || !sectionType.equals("trans") || !(cell.value > 0.0D)) && cell.index != creditCol) {
                              if (sectionType.equals("debits") || sectionType.equals("fees") || oneAmountColumn && sectionType.equals("trans") && cell.value < 0.0D || cell.index == debitCol) {
                                 text = "-" + text;
                                 signTag = "(DB) ";
                                 if (!counted) {
                                    ++debitCount;
                                    counted = true;
                                    totalDebits += Math.abs(cell.value);
                                    isDebit = true;
                                 }
                              }
                           } else {
                              signTag = "(CR) ";
                              if (!counted) {
                                 ++creditCount;
                                 counted = true;
                                 totalCredits += cell.value;
                              }
                           }

                           out = this.appendOcrSuffix(cell, cell.index, out);
                        } else if (outCol >= 0 && (balanceCol < 0 || cell.index < balanceCol)) {
                           if (text.contains("-") && cell.index == amountCol || cell.index == debitCol || haveDebitCredit && "Debits".equals(colName[outCol])) {
                              if (!counted) {
                                 ++debitCount;
                                 counted = true;
                                 totalDebits += Math.abs(cell.value);
                                 isDebit = true;
                              }
                           } else if (cell.index != amountCol && (!haveDebitCredit || !"Credits".equals(colName[outCol]))) {
                              if ("Invst".equals(this.reporter.accountType)) {
                                 ++invstCount;
                                 counted = true;
                              }
                           } else if (!counted) {
                              ++creditCount;
                              counted = true;
                              totalCredits += cell.value;
                           }

                           out = this.appendOcrSuffix(cell, cell.index, out);
                        }
                     } else if (cell.isQuantity) {
                        hasAmount = true;
                     } else if (cell.isDate && !this.acceptDate(cell.date, true)) {
                        continue;
                     }

                     // Description text is stripped of known prefixes before output.
                     if (outCol >= 0 && descName.equals(colName[outCol])) {
                        text = this.stripPrefixes(text);
                     }

                     if (outCol >= 0) {
                        out[outCol] = text;
                     }

                     // With fixed columns, description cells without an output slot are kept in
                     // the memo.
                     if (this.reporter.fixedCols && outCol < 0 && cell.isDescription) {
                        memo = memo + (memo.length() > 0 ? " " : "") + text.trim();
                     }

                     // The first date seen in the row supplies the logged and matched date; a
                     // second date column right after the first also fills the main date slot.
                     if (cell.isDate && dateText.length() <= 0) {
                        if (cell.index == date2Col && cell.index == dateCol + 1) {
                           out[this.headerValues[dateCol]] = text;
                        }

                        dateText = cell.text;
                        dateValue = text;
                     }

                     // The payee logged for this row is the raw text of the cell with the longest
                     // output.
                     if (!cell.isDate && !cell.isCurrency && outCol >= 0 && out[outCol].length() > payeeText.length()) {
                        payeeText = cell.text;
                     }

                     // The first amount after an amount is seen becomes the unsigned value used
                     // for cheque matching.
                     if (cell.isCurrency && hasAmount && amountText.length() <= 0) {
                        amountText = cell.text;
                        amountValue = text.replace("-", "").trim();
                     }

                     this.settings.localize(text + ", ");
                  }
               }

               // A row without any amount may still be written as an uncertain entry; the continue
               // moves on to the next row.
               if (!hasAmount && !row.equals(this.headerRow)) {
                  if (this.addPossibleOcrRow(possibleOcrRows, colCount, row)) {
                     ++possibleCount;
                     continue;
                  }

                  this.settings.translate("Row was NOT used");
               } else {
                  // A row with an amount but no credit or debit decision counts as unidentified,
                  // except for investment accounts.
                  if (!counted && !"Invst".equalsIgnoreCase(this.reporter.getAccountType())) {
                     ++unidentifiedCount;
                  }

                  // NSF count covers debits matching the overdraft pattern and rows whose
                  // description matches the NSF pattern.
                  if (isDebit && this.patterns.overdraftPattern.matcher(row.text).find() || row.matchesDescription(this.patterns.nsfPattern)) {
                     ++nsfCount;
                  }

                  // The row's last cell is written into its own column and supplies the date when
                  // no date cell was seen.
                  if (row.lastCell != null) {
                     out[this.headerValues[row.lastCell.index]] = row.lastCell.plainText();
                     if (dateText.length() <= 0) {
                        dateText = row.lastCell.text;
                        dateValue = out[this.headerValues[row.lastCell.index]];
                     }
                  }

                  int index = this.parsedRows.indexOf(row);
                  float bottom = row.bottom;
                  // When the payee leads on the line above, wrapped lines are not collected here;
                  // the previous row is merged further down.
                  if (!this.hasLeadingPayee) {
                     // Pull up to three following lines into this entry as long as they look like wrapped text
                     int offset = 1;
                     continuation:
                     while (offset <= 3 && index + offset < this.parsedRows.size()) {
                        Row next = (Row) this.parsedRows.get(index + offset);
                        // A total line ends collection; in a debit-only layout with trimLines set,
                        // it also makes the next addSectionBreak write a break.
                        if (next.lowerText.contains("total")) {
                           if (singleDebitColumn && ((TextCell) next.cells.first()).lowerText.startsWith("total") && this.reporter.trimLines) {
                              this.hasHeaderRow = true;
                           }
                           break;
                        }

                        // Collection stops at a break, a change in line height beyond 0.5 or a
                        // third of the row's height, a gap over 2.5 line heights, or another
                        // entry. Example: height 10 allows a gap of 25.
                        if (next.isBreak || next.lineHeight - row.lineHeight > 0.5 || Math.abs(row.lineHeight - next.lineHeight) > row.lineHeight / 3.5 || next.top - bottom > row.lineHeight * 2.5 || this.finalColumns.contains(next)) {
                           break;
                        }

                        boolean absorbed = false;
                        for (TextCell cell : (TreeSet<TextCell>) next.cells) {
                           int currencyHits = 0;
                           for (Column column : (ArrayList<Column>) this.wordRows) {
                              // a date or a third amount means the line is an entry of its own
                              if (column.fitsWithin(cell, -1) && (column.isDate || column.isCurrency && currencyHits++ > 1)) {
                                 break continuation;
                              }
                           }

                           // A line with an amount cell more than five character widths away from
                           // the widest column's left edge is taken as an entry.
                           if (currencyHits > 0 && Math.abs(this.widestColumn.left - cell.left) > 5.0F * next.charWidth) {
                              break continuation;
                           }

                           // Only text inside the description column is absorbed. absorbed records
                           // that this line contributed; a line that adds nothing ends the loop.
                           if (this.widestColumn.fitsWithin(cell, 1)) {
                              if (this.reporter.combineLines) {
                                 out[descOut] = (out[descOut] == null ? "" : out[descOut] + " ") + cell.text.trim();
                              } else {
                                 memo = memo + (memo.length() > 0 ? " " : "") + cell.text.trim();
                              }

                              absorbed = true;
                           }
                        }

                        if (!absorbed) {
                           break;
                        }

                        // Absorbed lines are marked so they are not later offered as uncertain
                        // entries.
                        next.hasSign = true;

                        // The gap to the next line is measured from the last absorbed line.
                        bottom = next.bottom;
                        ++offset;
                     }
                  }

                  // Cheque numbers are looked up only for rows outside credit and fee sections.
                  if (!sectionType.equals("credits") && !sectionType.equals("fees")) {
                     for (CheckMatch check : (ArrayList<CheckMatch>) this.amountLayouts) {
                        if (!check.matched && amountValue.equals(check.payeeItem.plainText())) {
                           // A cheque item with the same amount text needs two of three hints: a
                           // cheque word in the description, its own pattern in the row text, the
                           // same date.
                           int score = row.matchesDescription(this.patterns.checkWordPattern) ? 1 : 0;
                           if (check.checkPattern != null && check.checkPattern.matcher(row.text).find()) {
                              ++score;
                           }

                           if (check.onItem != null && dateValue.equals(check.onItem.plainText())) {
                              ++score;
                           }

                           // A description that names a debit or credit and lacks the cheque's own
                           // pattern rules the item out, and the search moves on to the next item.
                           if (score >= 2) {
                              String desc = this.reporter.combineLines ? out[descOut].toLowerCase() : row.lowerText + " " + memo;
                              if (this.patterns.debitCreditPattern.matcher(desc).find() && check.checkPattern != null && !check.checkPattern.matcher(desc).find()) {
                                 continue;
                              }

                              check.matched = true;
                              // The first accepted item is marked matched so it cannot serve
                              // another row; the search stops there.
                              if (check.checkItem != null) {
                                 out[chequeCol] = check.checkItem.plainText();
                              }
                              break;
                           }
                        }
                     }
                  }

                  // With leading payees, a row that closes an entry gets the main text of the
                  // previous parsed row put before its description.
                  if (descCol >= 0 && this.hasLeadingPayee && row.hasClosing) {
                     Row previous = (Row) this.parsedRows.get(index - 1);
                     payeeText = out[descOut] = this.stripPrefixes(String.valueOf(previous.mainCell().text) + (out[descOut] == null ? "" : " " + out[descOut]));
                  }

                  // Memo text from wrapped lines or unmapped description cells goes into the memo
                  // column.
                  if (memo.length() > 0) {
                     out[memoCol] = memo;
                  }

                  this.settings.translate(memo);
                  this.log.onDebug("Extracting: " + dateText + this.reporter.note + "  " + signTag + payeeText + this.reporter.note + " " + amountText);
                  this.addRow(row, out);
                  if (this.reporter.trimLines) {
                     this.settings.report(this.exporter.entryCount, this.exporter);
                  }
               }
            }
            continue;
         }

         if (this.addPossibleOcrRow(possibleOcrRows, colCount, row)) {
            ++possibleCount;
         }
      }

      // Cheque items not matched to any row are written as extra debit entries when date, amount
      // and cheque columns exist.
      boolean allMatched = true;
      for (CheckMatch check : (ArrayList<CheckMatch>) this.amountLayouts) {
         if (!check.matched) {
            allMatched = false;
         }
      }

      if (!allMatched) {
         if (descCol < 0) {
            this.log.onInfo("No description column found");
         }

         if (dateCol >= 0 && amountCol >= 0 && chequeCol >= 0) {
            this.addSectionBreak(this.exporter);
            // Unsigned output with a debit column puts the cheque amount there; otherwise it goes
            // into the amount column, negated when signed.
            int checkOut = this.headerValues[!signedOutput && debitCol >= 0 ? debitCol : amountCol];
            for (CheckMatch check : (ArrayList<CheckMatch>) this.amountLayouts) {
               if (!check.matched && check.onItem != null && this.acceptDate(check.onItem.date, true)) {
                  String[] out = new String[colCount];
                  out[dateOut] = check.onItem.plainText();
                  if (date2Col >= 0) {
                     out[this.headerValues[date2Col]] = check.onItem.plainText();
                  }

                  out[checkOut] = signedOutput ? check.payeeItem.signedText(-1) : check.payeeItem.plainText();
                  out[chequeCol] = check.checkItem != null ? check.checkItem.plainText() : "";
                  if (descCol >= 0) {
                     // The description is built from the cheque number, which is empty when the
                     // item has none.
                     out[descOut] = "Check " + out[chequeCol];
                  }

                  ++debitCount;
                  check.payeeItem.plainText();
                  totalDebits += Math.abs(check.payeeItem.value);
                  this.settings.translate(out[dateOut] + ", Check " + (descCol >= 0 ? out[descOut] : "") + ", " + out[checkOut]);
                  this.log.onDebug("Extracting: " + check.onItem.text + this.reporter.note + (check.checkItem != null ? " Check " + check.checkItem.text : "") + this.reporter.note + " " + check.payeeItem.text);
                  String[] withOcr = this.appendOcrSuffix(check.payeeItem, checkOut, out);
                  this.addRow(check.statement, withOcr);
               }
            }
         }
      }

      // Fee items are written as debit entries after the cheques, each filtered by the date
      // cutoff.
      if (this.feeItems.size() > 0 && dateCol >= 0 && amountCol >= 0) {
         int feeCol = this.headerValues[!signedOutput && debitCol >= 0 ? debitCol : amountCol];
         for (Fee fee : (ArrayList<Fee>) this.feeItems) {
            String[] out = new String[colCount];
            if (this.acceptDate(fee.from.date, true)) {
               out[dateOut] = fee.from.plainText();
               if (date2Col >= 0) {
                  out[this.headerValues[date2Col]] = fee.from.plainText();
               }

               // Fees are negated in signed output except on credit card statements.
               out[feeCol] = signedOutput && !this.isCreditCardStatement ? fee.to.signedText(-1) : fee.to.plainText();
               if (descCol > 0) {
                  out[descOut] = "Fee";
               }

               if (fee.note.length() > 1) {
                  out[memoCol] = fee.note;
               }

               ++debitCount;
               totalDebits += Math.abs(fee.to.value);
               this.settings.translate(out[dateOut] + ", Fee " + (descCol >= 0 ? out[descOut] : "") + ", " + out[feeCol]);
               this.log.onDebug("Extracting: " + fee.from.text + this.reporter.note + "  " + (adjustSign ? "(DB) " : "") + fee.note + this.reporter.note + " " + fee.to.text);
               String[] withOcr = this.appendOcrSuffix(fee.to, feeCol, out);
               this.addRow(fee.rule, withOcr);
            }
         }

         this.addSectionBreak(this.exporter);
      }

      // The account number is searched relative to the first final row, and only when final rows
      // exist.
      if (this.finalColumns.size() > 0) {
         this.accountNumberExtractor = new AccountNumberExtractor();
         this.accountNumberExtractor.extractAccountNumber(this.parsedRows, (Row) this.finalColumns.get(0), this.patterns, this.fontSize, this.pageHeight, this.averageLineHeight, this.settings, accountMatch);
         // The message appears when a number was found or when there are several accounts or
         // statements; positions are shown counting from one.
         if (this.accountNumberExtractor.getAccountNumber().length() > 0 || accountCount > 1 || statementCount > 1) {
            this.log.onSuccess("Finished account number: " + this.accountNumberExtractor.getAccountNumber() + (accountCount > 1 ? " (account " + (accountIndex + 1) + " of " + accountCount + ")" : "") + (statementCount > 1 ? " on statement " + (statementIndex + 1) + " of " + statementCount : "") + ".");
         }
      }

      // The header line is subtracted from the written line count unless there is no header row
      // and the column count differs from three.
      int headerOffset = this.headerRow == null && this.wordRows.size() != 3 ? 0 : 1;
      this.log.onSuccess("Account had " + this.parsedRows.size() + " Lines, " + (this.exporter.transactionCount - headerOffset) + " Entries found.");
      if (this.exporter.transactionCount - headerOffset > 0) {
         // maxDate holds the earliest and minDate the latest accepted date, so the range reads
         // from earliest to latest.
         this.log.onProgress(this.settings.translate("Transactions are dated from " + this.maxDate.toFormattedString(this.reporter.skipLines) + " to " + this.minDate.toFormattedString(this.reporter.skipLines) + "."));
      }

      // Reconciliation receives the credit and debit columns, counts and totals in that order.
      ReconcileResult result = new Reconciler().reconcile(this.log, this.parsedRows, this.sectionTracker, this.patterns, this.amountLayouts, new Column[]{creditColumn, debitColumn}, new int[]{creditCount, debitCount}, new double[]{totalCredits, totalDebits}, this.reporter.getAccountType(), this.reporter.trimLines, this.settings);
      // Notes about uncertain lines and unsigned amounts appear only when reconciliation returns
      // status zero; otherwise the uncertain count is reported as zero.
      if (result.status == 0) {
         if (possibleCount > 0) {
            this.log.onDetail("Found " + possibleCount + " line" + (possibleCount > 1 ? "s" : "") + " that may need to be manually corrected.");
         }

         if (unidentifiedCount > 0) {
            this.log.onDetail(unidentifiedCount + " transactions could not be identified as credit or debit. Verify column identification.");
         } else if (!this.haveDCSections && !haveDebitCredit && !"Invst".equalsIgnoreCase(this.reporter.getAccountType())) {
            this.log.onCaution(this.settings.translate((oneAmountColumn ? "No separate credit/debit sections found" : "Credit/debit columns not identified") + ". Verify plus/minus sign of amounts" + (this.reporter.trimLines ? "." : " and use Switch Signs option if necessary.")));
         }
      } else {
         possibleCount = 0;
      }

      this.log.onInfo("");
      // The preset header, from its second name on, must line up with the detected columns.
      // Example: names "Date", "Payee", "Amount" need colCount 3, a date column first and a
      // currency column third.
      boolean columnsMatched = this.presetHeader != null && colCount == this.presetHeader.length - 1;
      if (columnsMatched) {
         for (int col = 1; col < this.presetHeader.length; ++col) {
            String name = this.presetHeader[col];
            if ("Date".equals(name) && (this.wordRows.size() < col || !((Column) this.wordRows.get(col - 1)).isDate)) {
               columnsMatched = false;
            }

            if (("Amount".equals(name) || "Credits".equals(name) || "Debits".equals(name)) && (this.wordRows.size() < col || !((Column) this.wordRows.get(col - 1)).isCurrency)) {
               columnsMatched = false;
            }
         }
      }

      // A negative status swaps the reported sides, so the first total and count become the
      // debits.
      double totalA = result.status < 0 ? Math.abs(totalDebits) : Math.abs(totalCredits);
      double totalB = result.status < 0 ? Math.abs(totalCredits) : Math.abs(totalDebits);
      int countA = result.status < 0 ? debitCount : creditCount;
      int countB = result.status < 0 ? creditCount : debitCount;
      int entryCount = creditCount + debitCount;
      // With no credits or debits, the entry count falls back to the investment count or the
      // unidentified count.
      if (entryCount == 0) {
         entryCount = "Invst".equals(this.reporter.accountType) ? invstCount : unidentifiedCount;
      }

      DateValue tmax = this.maxDate;
      DateValue tmin = this.minDate;
      // When both dates fall in the same month and the latest is after the 21st, the range widens
      // to the month's end, and also to its start if the earliest is before the 7th. Example: 3rd
      // to 28th becomes the 1st to the 31st.
      if (tmax.getMonth() == tmin.getMonth() && tmin.getDay() > 21) {
         tmin = tmin.endOfMonth();
         if (tmax.getDay() < 7) {
            tmax = tmax.startOfMonth();
         }
      }

      // The third argument is true for a negative reconciliation status, or for an unadjusted
      // single amount column on a credit card statement.
      Statement stmt = new Statement(
              entryCount,
              headerOffset > 0,
              result.status < 0 || !adjustSign && oneAmountColumn && this.isCreditCardStatement,
              columnsMatched,
              result.status != 0,
              totalA,
              totalB,
              countA,
              countB,
              result.balances,
              this.maxDate.getLocalDate(),
              this.minDate.getLocalDate(),
              tmax.getLocalDate(),
              tmin.getLocalDate(),
              null,
              null);
      if (this.accountNumberExtractor != null) {
         this.accountNumberExtractor.fillResult(stmt);
      }

      // The low-confidence total covers every buildResult call on this instance.
      if (!stmt.debitsOnly && this.lowConfidenceCount > 0) {
         stmt.skippedRows = this.lowConfidenceCount;
         this.log.onCaution(this.settings.translate(this.lowConfidenceCount + " low-confidence transaction acount" + (this.lowConfidenceCount > 1 ? "s were" : " was") + " found and should be checked."));
      }

      // The account and statement counts and indexes, the uncertain count and the NSF count are
      // stored in these fields.
      stmt.amountIndex = accountCount;
      stmt.memoIndex = accountIndex;
      stmt.payeeIndex = statementIndex;
      stmt.dateIndex = statementCount;
      stmt.validRows = possibleCount;
      stmt.version = nsfCount;
      stmt.bankName = null;
      stmt.pageCount = 0;
      stmt.categories = null;
      this.settings.translate("NSF Count: " + nsfCount);
      return stmt;
   }

   /**
    * Writes at most one "Section Break" line per time hasHeaderRow is set, because the flag is
    * cleared each call.
    */
   private void addSectionBreak(BaseExporter exporter) {
      if (this.hasHeaderRow) {
         exporter.writeHeader(new String[]{"Section Break"});
      }

      this.hasHeaderRow = false;
   }

   /**
    * For each of the ten patterns found in the lowercased text, as many leading characters as the
    * match is long are cut off and the rest trimmed.
    */
   private String stripPrefixes(String s) {
      for (int i = 0; i < 10; ++i) {
         Matcher m = this.patterns2[i].matcher(s.toLowerCase());
         if (m.find()) {
            s = s.substring(m.group().length()).trim();
         }
      }

      return s;
   }

   /**
    * With checkMinMax set, the date widens the tracked range even when the cutoff then rejects it.
    * Example: a 2 April date against a 31 March cutoff still moves minDate, then returns false.
    */
   protected final boolean acceptDate(DateValue date, boolean checkMinMax) {
      if (checkMinMax) {
         if (date.isBefore(this.maxDate)) {
            this.maxDate = date;
         }

         if (date.isAfter(this.minDate)) {
            this.minDate = date;
         }

         // A date after the inherited numberFormatHelper value only logs a detail message and is
         // not rejected.
         if (date.isAfter(this.numberFormatHelper)) {
            this.log.onDetail("Date is more than 30 days in the future");
         }
      }

      // The cutoff applies only when reporter.date is set; dates on that day are accepted.
      if (this.reporter.date != null && date.isAfter(this.reporter.date)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The row is recorded with the exporter's current transaction count before the line is written.
    */
   private void addRow(Row row, String[] data) {
      super.writeRow(row, this.exporter.transactionCount);
      // Marking the row keeps addPossibleOcrRow from writing it again.
      row.hasSign = true;
      this.exporter.writeHeader(data);
      if (this.reporter.multiline) {
         this.settings.report(this.exporter.entryCount, this.exporter);
      }

   }

   /**
    * Writes a row that was not otherwise used as an uncertain entry, provided its first line is
    * listed and it yields both a date and an amount.
    */
   private boolean addPossibleOcrRow(ArrayList possibleOcrRows, int colCount, Row row) {
      // A null list or an already written row yields false without output.
      if (!row.hasSign && possibleOcrRows != null && possibleOcrRows.contains(row.firstLine)) {
         int coverageCount = 0;
         String[] data = new String[colCount + 1];
         for (TextCell cell : (TreeSet<TextCell>) row.cells) {
            int i = 0;
            for (Column column : (ArrayList<Column>) this.wordRows) {
               if (cell.isInColumn(column)) {
                  coverageCount = this.fillOcrColumn(data, i, column, cell.formatText(column), coverageCount);
                  break;
               }

               if (column.fitsWithin(cell, -1)) {
                  for (TextWord word : (TreeSet<TextWord>) cell.words) {
                     if (word.isWithinColumn(column)) {
                        coverageCount = this.fillOcrColumn(data, i, column, word.text, coverageCount);
                     }
                  }
               }

               ++i;
            }
         }

         // Flags 1 (date) and 2 (amount) must both be set. Example: "03/14" in a date column and
         // "12.50" in a currency column give 3.
         if (coverageCount != 3) {
            return false;
         }

         // The extra slot after the normal columns marks the line with "??".
         data[colCount] = "??";
         this.log.onCaution("Possible transaction: " + (data[0] != null ? " " + data[0] : "") + (data[1] != null ? " " + data[1] : "") + (data[2] != null ? " " + data[2] : ""));
         this.settings.localize("OCR possible " + row);
         this.addRow(row, data);
         return true;
      }

      return false;
   }

   /**
    * Returns coveredFlags with bit 1 for a date column and bit 2 for a currency column, set only
    * on the first text written to a slot and only when it contains a digit.
    */
   private int fillOcrColumn(String[] data, int i, Column column, String txt, int coveredFlags) {
      int header = this.headerValues[i];
      if (header >= 0 && header < this.headerValues.length) {
         if (data[header] == null) {
            data[header] = txt;
            if ((column.isDate || column.isCurrency) && txt.replaceAll("[^0-9]", "").length() > 0) {
               if (column.isDate) {
                  coveredFlags |= 1;
               }

               if (column.isCurrency) {
                  coveredFlags |= 2;
               }
            }
         } else {
            // Further text for an occupied slot is joined with a space and sets no flag.
            data[header] = data[header] + " " + txt;
         }
      }

      return coveredFlags;
   }

   /**
    * Only the first word's OCR result decides whether the cell is flagged.
    */
   private String[] appendOcrSuffix(TextCell cell, int col, String[] output) {
      WordOCR ocr = ((TextWord) cell.words.first()).ocrWord;
      if (ocr != null && ocr.suspsect) {
         String confidence = "";
         for (WordOCR.CharOCR ch : (ArrayList<WordOCR.CharOCR>) (ArrayList) ocr.chars) {
            confidence = confidence + ch.quality + ",";
         }

         // The first flagged cell of an output line adds a trailing "##" slot and counts the line
         // once. Example: six slots become seven holding "##".
         if (output[output.length - 1] == null || !output[output.length - 1].startsWith("##")) {
            output = Arrays.copyOf(output, output.length + 1);
            output[output.length - 1] = "##";
            ++this.lowConfidenceCount;
         }

         // Each flagged cell then appends its column index and "#", so flagged columns 3 and 4
         // give "##3#4#".
         output[output.length - 1] = output[output.length - 1] + col + "#";
         return output;
      }

      return output;
   }

   /**
    * Returns null rather than a column set.
    */
   @Override
   public TreeSet getColumns() {
      return null;
   }
}
