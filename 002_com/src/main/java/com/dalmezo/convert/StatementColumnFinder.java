/*
 * Finds the date, amount and description columns in text rows taken from a PDF bank or card
 * statement, and prepares those rows for export. findColumns runs several passes through
 * ColumnFinder: a zero pass over all rows, optional column splitting, page alignment and row
 * realignment, then moving trailing amounts up to their transaction rows. It then detects section
 * titles into a SectionSet, runs a first pass that uses those sections, and picks up titles
 * written in the left margin. After that it matches check-table layouts, collects deposits and
 * fees, runs a second pass over the transaction rows, and does a final merge that gives each word
 * a column index. dateColumns and currencyColumns are reassigned by every pass and read by
 * hasDateInColumn and hasAmountInColumn, so those helpers see whichever pass ran last. The results
 * are left in fields such as finalColumns, wordRows, parsedRows, amountLayouts, creditItems,
 * feeItems and headerRow, and failures go through reportError.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.util.StatusListener;
import com.dalmezo.util.DateValue;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class StatementColumnFinder extends ConverterBase {
   /**
    * Formats used only to build progress text; "##0.0" turns 12.345 into "12.3", and the two- and
    * three-decimal forms round the same way to more places.
    */
   private static DecimalFormat ONE_DECIMAL = new DecimalFormat("##0.0");
   private static DecimalFormat TWO_DECIMALS = new DecimalFormat("##0.00");
   private static DecimalFormat THREE_DECIMALS = new DecimalFormat("##0.000");
   /**
    * Static, so it is shared by every instance: when findColumns sets a currency from a
    * three-letter exporter code, that currency stays in place for later runs until another valid
    * code replaces it.
    */
   static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
   /**
    * Set at the start of findColumns from the parser. pageHeight also serves as the yardstick for
    * horizontal limits, which are compared against left and right edges as fractions of it (0.2,
    * 0.3, 0.5, 0.65 and so on). averageLineHeight is taken from the parser's space width.
    */
   float pageHeight, averageLineHeight, fontSize;
   /**
    * Allowed font size difference when comparing a word or row with the modal size. It starts at
    * 0.95 and becomes 23% of the modal size when relaxed font matching is on; with a modal size of
    * 10 that is 2.3.
    */
   private float maxSizeDelta = 0.95F;
   /**
    * Modal vertical spacing from the parser; the first row's maxCellSize is set to twice this,
    * because that row has no previous baseline.
    */
   float preferredDy;
   PdfStatementParser parser;
   /**
    * firstPage and lastPage only scale the progress values. With firstPage 4 and lastPage 14, the
    * reports are 5, 6 (4 + 2.5 cast down), 9 and 11 (4 + 7.5 cast down).
    */
   protected int firstPage;
   protected int lastPage;
   /**
    * Index in wordRows of the first description column, or -1 when none is found; it decides
    * whether the widest column is stretched left.
    */
   private int pageIndex;
   /**
    * Column with the greatest width after the final merge; its edges are widened toward its
    * neighbours.
    */
   protected Column widestColumn;
   /**
    * True when the settings' account type equals "CCard" in any case. It turns off the deposit and
    * check-layout scans and is passed to ColumnFinder.
    */
   boolean isCreditCardStatement;
   boolean hasHeaderRow;
   /**
    * Set in the zero pass when a wide description column lies left of the first date column with
    * amount columns on both sides of that date column. It is passed to every getColumnsFromRows
    * call, and it stops currency columns from being merged in the final pass.
    */
   boolean hasLeadingPayee;
   private boolean foundAmountRows;
   /**
    * Replaced by the keywords array in the constructor, so it holds whatever the caller passed,
    * null included.
    */
   String[] presetHeader = new String[0];
   /**
    * Column-heading row placed at index 0 of finalColumns when one is found; the word assignment
    * loop handles it differently from the transaction rows.
    */
   protected Row headerRow;
   BaseExporter exporter;
   /**
    * The next five lists hold Column objects, except finalColumns, which holds Row objects
    * (transaction rows, with the header row first when found) and parsedRows, which is the row
    * list after all rewrites. wordRows ends up holding the trimmed columns in set order, so a
    * word's index points into it.
    */
   ArrayList dateColumns;
   ArrayList currencyColumns;
   ArrayList wordRows;
   ArrayList parsedRows;
   ArrayList finalColumns;
   /**
    * Holds CheckMatch objects. feeItems holds Fee objects and creditItems holds DepositMatch
    * objects.
    */
   ArrayList amountLayouts = new ArrayList<>();
   ArrayList feeItems = new ArrayList<>();
   ArrayList creditItems = new ArrayList<>();
   private ArrayList extraItems = new ArrayList<>();
   /**
    * Section titles found in findColumns; it is created fresh on each call and then answers
    * sectionOf for the deposit, fee and check scans.
    */
   SectionSet sectionTracker;
   /**
    * Shared column builder. Its row count and top row from the latest getColumnsFromRows call feed
    * findDateColumns and the margin title test.
    */
   private ColumnFinder columnFinder;
   protected int[] headerValues;
   /**
    * datePattern matches a whole word made of one capital followed by lowercase letters, such as
    * "Checks", and upperCaseWordPattern matches an all-capital word such as "CHECKS". Together
    * they decide which word may open a margin title group.
    */
   private static Pattern datePattern = Pattern.compile("^([A-Z][a-z]+)$");
   private static Pattern upperCaseWordPattern = Pattern.compile("^[A-Z]+$");
   /**
    * Matches a period that follows a word character and is followed by a space or the end of the
    * text, as in "Inc. Payment".
    */
   static String nonSpacedPeriodRegex = "(?<=\\w)\\.(?= |$)";
   static String punctuationRegex = "[\\'\\,\\.\\:\\-\u0095\u00b7]";
   /**
    * Matches a capital, at least five lowercase letters, an optional space, then a dash or colon,
    * as in "Deposits -".
    */
   static String sectionTitleRegex = "[A-Z][a-z]{5,} ?[-:]";
   // date/amount pairs, up to three per row
   static int[] amountPairLayout = new int[]{PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT};
   // check tables: check number, date and amount in the possible orders
   private static int[] layoutOne = new int[]{-PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT};
   /**
    * Each check layout is four groups of three slots. findColumns walks a match three slots at a
    * time and passes the cells to CheckMatch in the order check number, date, amount, so the index
    * shuffle used for each layout undoes the order written in that layout's array.
    */
   private static int[] layoutTwo = new int[]{-PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE};
   private static int[] layoutThree = new int[]{PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, PageTextAnalyzer.DATE, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT};
   private static int[] layoutFour = new int[]{PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.DATE, PageTextAnalyzer.AMOUNT, -PageTextAnalyzer.CHECK_NUMBER};
   /**
    * This layout has no date slot; its groups yield a CheckMatch with a null date and are read
    * from slot 0 (check number) and slot 1 (amount).
    */
   private static int[] layoutFive = new int[]{PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, 0, PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, 0, PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, 0, PageTextAnalyzer.CHECK_NUMBER, PageTextAnalyzer.AMOUNT, 0};
   static DateValue numberFormatHelper;
   BankStatementPatterns patterns;
   boolean debugEnabled = false;
   /**
    * Account found for this statement; only its full number is used, in the two error messages.
    */
   private AccountMatch accountHolder;
   /**
    * ColumnRange entries for each date and currency word on matched check rows, taken from the
    * first matched cell to the end of the row.
    */
   ArrayList dateItems = new ArrayList<>();
   ArrayList amountItems = new ArrayList<>();
   // the progress callback (ConverterBase.tracker) under the name used here
   ProgressCallback progress;

   static {
      int[][] knownAmountLayouts = {layoutOne, layoutTwo, layoutThree, layoutFour, layoutFive};
      numberFormatHelper = new DateValue().addThirtyDays(30);
   }

   /**
    * Keeps the keyword header and the progress callback, and builds the ColumnFinder once per
    * instance with the credit card flag already decided, so that flag cannot change between calls
    * to findColumns.
    */
   public StatementColumnFinder(BaseParser baseParser, ProgressCallback progress, StatusListener listener, OutputStream stream, ParserSettings parserSettings, BankStatementPatterns bankPatterns, String[] keywords) {
      super(baseParser, progress, listener, stream, parserSettings);
      presetHeader = keywords;
      this.progress = progress;
      ParserSettings settingsCopy = parserSettings;
      isCreditCardStatement = "CCard".equalsIgnoreCase(parserSettings.accountType);
      columnFinder = new ColumnFinder(listener, baseParser, parserSettings, bankPatterns, isCreditCardStatement);
      patterns = bankPatterns;
   }

   /**
    * Main entry. It modifies rows in place: it merges split dates, moves words between rows, adds
    * split-off rows and removes emptied ones. It returns the error Statement when no row has a
    * date or an amount, when the second or final pass finds no date or currency column, or when
    * neither transaction rows nor check matches exist. The first four arguments are stored in
    * fields before any pass runs, because the later steps read them from there.
    */
   public final Statement findColumns(BaseExporter accountInfo, PdfStatementParser parser, ArrayList rows, AccountMatch accountHolder, int firstPage, int lastPage) {
      this.exporter = accountInfo;
      this.parser = parser;
      this.accountHolder = accountHolder;
      // dates read without a year take the statement year (or the year set in the options)
      parser.detectStatementYears(reporter.pdfYear);
      // Must follow detectStatementYears, since it applies the year that call found; pages are
      // rebuilt only after the years are in place.
      parser.applyStatementYear();
      ArrayList pages = parser.rebuildPages(rows);
      this.lastPage = lastPage;
      this.firstPage = firstPage;
      if (accountInfo.currencyCode != null && accountInfo.currencyCode.length() == 3) {
         // The CSV exporter passes its format name ("CSV") as the code, which is no currency.
         try { currencyFormat.setCurrency(Currency.getInstance(accountInfo.currencyCode)); } catch (IllegalArgumentException notCurrency) { }
      }
      pageHeight = parser.getPageHeight();
      // The space width is used as the line-height limit for the top-of-page test on section
      // titles.
      averageLineHeight = parser.getSpaceWidth();
      // Deposit rows must end left of this value, which is half of pageHeight.
      float halfHeight = pageHeight / 2.0F;
      fontSize = parser.getModalFontSize();
      preferredDy = parser.getModalSpacing();
      sectionTracker = new SectionSet(log, settings, columnFinder, patterns, averageLineHeight, pageHeight, reporter);
      if (reporter.relaxedFontMatch) {
         maxSizeDelta = fontSize * 0.23F;
      }
      // The message built here goes to settings.translate together with the font figures just
      // chosen.
      settings.translate("Prefered font size " + ONE_DECIMAL.format(fontSize) + ", max delta from size "
            + TWO_DECIMALS.format(maxSizeDelta) + ", preferred dy " + TWO_DECIMALS.format(preferredDy));
      int dateRowCount = 0;
      int amountRowCount = 0;
      int bothCount = 0;
      Row previous = null;
      // maxCellSize becomes the baseline distance from the previous row in list order. If
      // baselines are 100 and 112, the second row gets 12. The counts that follow decide whether
      // split dates are rejoined and whether any rows are worth scanning.
      for (Row row : (ArrayList<Row>) rows) {
         float dy;
         if (previous != null) {
            dy = row.baseline - previous.baseline;
         } else {
            dy = 2.0F * preferredDy;
         }
         row.maxCellSize = dy;
         previous = row;
         if (row.hasAmount) {
            amountRowCount++;
         }
         if (row.hasDate) {
            dateRowCount++;
         }
         if (row.hasAmount && row.hasDate) {
            bothCount++;
         }
         if (patterns.pncUrlPattern.matcher(row.text).find()) {
            foundAmountRows = true;
         }
      }
      // dates split into separate month and day words are joined again
      if (bothCount == 0 && amountRowCount > 2) {
         for (Row row : (ArrayList<Row>) rows) {
            // Only rows with an amount, no date and at least four words are tried, so the first
            // two words can be a day and a month while the rest holds text and an amount.
            if (row.hasAmount && row.hasText && !row.hasDate && row.words.size() >= 4) {
               TextCell first = (TextCell) row.words.first();
               TextCell second = (TextCell) row.words.higher(first);
               // With US dates on, "03" followed by "15" qualifies (month 01 to 12, then day 00 to
               // 31). With US dates off the order is reversed, so "15" then "03" qualifies. The
               // second word is merged into the first and the row's flags are recomputed.
               if (reporter.readUsDates && first.text.matches("([0][1-9]|[1][0-2])") && second.text.matches("(([0-2]\\d{1})|([3][0,1]{1}))")
                     || !reporter.readUsDates && first.text.matches("(([0-2]\\d{1})|([3][0,1]{1}))")
                     && second.text.matches("([0][1-9]|[1][0-2])")) {
                  first.merge(second, 1);
                  row.update();
               }
            }
         }
      }
      // The run stops only when there are neither dates nor amounts; having just one kind still
      // goes on to column finding.
      if (dateRowCount <= 0 && amountRowCount <= 0) {
         return reportError((String) null);
      }
      log.onProgress(settings.translate("Found " + dateRowCount + " lines with a date, " + amountRowCount
            + " lines with a currency value, " + bothCount + " lines with both."));
      // Progress is reported at 10% of the page span after the row scan.
      if (progress != null) {
         progress.reportProgress((int) ((lastPage - firstPage) * 0.1 + firstPage));
      }
      // The zero pass runs with an empty SectionSet. The final argument matches the pass label in
      // the text that follows it (0, then 1, then 2).
      TreeSet columns = columnFinder.getColumnsFromRows(parser, sectionTracker, rows, hasLeadingPayee, fontSize, pageHeight, averageLineHeight, 0);
      settings.translate("\n====> Columns found on pass 0");
      for (Column column : (TreeSet<Column>) columns) {
         if (column.count() > 0) {
            settings.localize(column.toString());
         }
      }
      // Row count before splitting and alignment; the right-block split below runs only if these
      // steps left the count unchanged.
      int rowCount = rows.size();
      // splitColumns returns null when it changes nothing. Otherwise the pages and the zero pass
      // columns are rebuilt from the new rows, so the later steps never mix old pages with new
      // rows.
      ArrayList splitRows = new ColumnSplitter(log, settings, parser, pages, preferredDy, fontSize).splitColumns(rows, columns);
      if (splitRows != null) {
         rows = splitRows;
         pages = parser.rebuildPages(rows);
         columns = columnFinder.getColumnsFromRows(parser, sectionTracker, rows, hasLeadingPayee, fontSize, pageHeight, averageLineHeight, 0);
         settings.translate("\n====> Columns found on pass zero-a");
         for (Column column : (TreeSet<Column>) columns) {
            if (column.count() > 0) {
               settings.localize(column.toString());
            }
         }
      }
      // A true result means rows were shifted between pages, so the columns are recomputed from
      // the shifted rows.
      if (new PageAligner(settings).shiftAlignedColumns(rows, columns, pages.size())) {
         columns = columnFinder.getColumnsFromRows(parser, sectionTracker, rows, hasLeadingPayee, fontSize, pageHeight, averageLineHeight, 0);
         for (Column column : (TreeSet<Column>) columns) {
            if (column.count() > 0) {
               settings.localize(column.toString());
            }
         }
      }
      // Zero pass date and currency columns. The currency search is given the date columns, and no
      // header row is given at this stage.
      dateColumns = ColumnFinder.findDateColumns(columns, 0, pageHeight, false);
      currencyColumns = columnFinder.findCurrencyColumns(columns, rows, dateColumns, reporter.getAccountType(), null, false);
      settings.translate("\nZero pass dates: " + dateColumns.size());
      for (Column column : (ArrayList<Column>) dateColumns) {
         settings.localize(column.toString());
      }
      settings.translate("Zero pass currency: " + currencyColumns.size());
      for (Column column : (ArrayList<Column>) currencyColumns) {
         settings.localize(column.toString());
      }
      // The steps that follow need at least one date and one currency column; otherwise only a
      // caution is raised and section detection starts on the unaligned rows.
      if (dateColumns.size() != 0 && currencyColumns.size() != 0) {
         rows = new RowAligner().alignRows(settings, columnFinder, rows, fontSize, columns, dateColumns, currencyColumns);
         // A leading payee is checked only when the first date column starts past half of
         // pageHeight, meaning descriptions come before dates.
         if (((Column) dateColumns.get(0)).left > pageHeight * 0.5) {
            Column payeeColumn = null;
            Column dateColumn = null;
            int[] amountColumnCounts = new int[2];
            int[] amountRowCounts = new int[2];
            // Columns are visited in set order. Currency columns seen before the first date column
            // are counted in slot 0 and those after it in slot 1, while the description column
            // with the most rows left of both the first date and the first currency column is
            // chosen as the payee column.
            for (Column column : (TreeSet<Column>) columns) {
               if (column.isDescription && column.rows.size() > 1 && column.left < ((Column) dateColumns.get(0)).left
                     && column.left < ((Column) currencyColumns.get(0)).left
                     && (payeeColumn == null || column.rows.size() > payeeColumn.rows.size())) {
                  payeeColumn = column;
                  continue;
               }
               if (column.isCurrency) {
                  amountColumnCounts[dateColumn == null ? 0 : 1]++;
                  amountRowCounts[dateColumn == null ? 0 : 1] += column.rows.size();
                  continue;
               }
               if (column.equals(dateColumns.get(0))) {
                  dateColumn = column;
               }
            }
            // For example, a payee column with 20 rows that is wider than half of pageHeight
            // qualifies when at least two amount columns with 20 or more rows in total come before
            // the date column and amount columns after it also hold 20 or more rows.
            if (payeeColumn != null && payeeColumn.width() > pageHeight * 0.5 && amountColumnCounts[0] >= 2
                  && amountColumnCounts[1] > 0 && amountRowCounts[0] >= payeeColumn.rows.size()
                  && amountRowCounts[1] >= payeeColumn.rows.size()) {
               hasLeadingPayee = true;
            }
            if (hasLeadingPayee) {
               settings.translate("!! Using Leading Payee");
            }
         }
         // Each row of the date columns and then of the currency columns is added to its own
         // page's row list before the pages are assigned their rows.
         for (int pass = 0; pass < 2; pass++) {
            Iterator iterator = (pass == 0 ? dateColumns : currencyColumns).iterator();
            while (iterator.hasNext()) {
               Column column = (Column) iterator.next();
               for (Row row : (ArrayList<Row>) column.rows) {
                  row.pageInfo.addRow(row);
               }
            }
         }
         for (PdfPage page : (ArrayList<PdfPage>) pages) {
            page.assign(rows);
         }
         for (PdfPage page : (ArrayList<PdfPage>) pages) {
            settings.translate(page.toString());
         }
         // Right edge of the last currency column and left edge of the first date column; they
         // bound the transaction area used to spot an extra block of columns on the right.
         float amountRight = ((Column) currencyColumns.get(currencyColumns.size() - 1)).right;
         float dateLeft = ((Column) dateColumns.get(0)).left;
         // a block of extra columns right of the transactions is moved to a page of its own
         if (dateLeft < pageHeight * 0.2 && (amountRight > pageHeight * 0.65 || amountRight > pageHeight * 0.55
               && dateColumns.size() <= 2 && currencyColumns.size() <= 2) && rowCount == rows.size()) {
            // New pages are collected apart from pages and appended only after the loop, because
            // adding to pages while iterating over it would throw ConcurrentModificationException.
            ArrayList newPages = new ArrayList<>();
            for (PdfPage page : (ArrayList<PdfPage>) pages) {
               newPages.add(page);
               boolean hasCurrency = false;
               // Only the first three pages that hold both a first and a last transaction item are
               // searched for a right-hand block.
               if (page.firstItem != null && page.lastItem != null && page.pageNumber <= 3) {
                  for (Column column : (ArrayList<Column>) currencyColumns) {
                     if (column.pages.contains(page.pageNumber)) {
                        hasCurrency = true;
                     }
                  }
                  if (hasCurrency) {
                     TreeSet extraColumns = new TreeSet<>();
                     ArrayList extraRows = new ArrayList<>();
                     for (Row row : (ArrayList<Row>) rows) {
                        if (row.getPageNumber() == page.pageNumber) {
                           boolean hasExtra = false;
                           // Only rows between the top of the page's first item and the baseline
                           // of its last item are examined.
                           if (!(row.y < page.firstItem.y) && !(row.baseline > page.lastItem.baseline)) {
                              for (TextCell word : (TreeSet<TextCell>) row.words) {
                                 // A word counts as extra when it is a currency, description or
                                 // quantity word starting right of amountRight, or when it is a
                                 // date starting right of the first currency column and more than
                                 // 0.65 of pageHeight past dateLeft.
                                 if ((!word.isCurrency && !word.isDescription && !word.isQuantity || !(word.left > amountRight))
                                       && (!word.isDate || !(word.left > ((Column) currencyColumns.get(0)).right) || !(word.left - dateLeft > 0.65 * pageHeight))) {
                                    continue;
                                 }
                                 hasExtra = true;
                                 boolean added = false;
                                 // An extra word joins the first extra column that strictly
                                 // contains it, or else starts a new one. The Math.min lets
                                 // amountRight only move left, which widens the test for the words
                                 // that follow.
                                 for (Column column : (TreeSet<Column>) extraColumns) {
                                    if (column.contains(word, true)) {
                                       added = true;
                                       column.add(row, word, "xtra");
                                       break;
                                    }
                                 }
                                 if (!added) {
                                    Column column = new Column(parser, row, word, "xtra");
                                    extraColumns.add(column);
                                    amountRight = Math.min(amountRight, column.right);
                                 }
                              }
                              if (hasExtra) {
                                 extraRows.add(row);
                              }
                           }
                        }
                     }
                     // The block is moved when there are 10 or more extra columns, 5 or more with
                     // over 12 rows, or 2 or more with over 18 rows, and the rightmost extra
                     // column is not wide. For example, 3 columns over 19 rows qualify.
                     if ((extraColumns.size() >= 10 || extraColumns.size() >= 5 && extraRows.size() > 12
                           || extraColumns.size() >= 2 && extraRows.size() > 18) && !((Column) extraColumns.last()).isWide) {
                        settings.translate("Extra columns : " + extraColumns.size() + " with " + extraRows.size() + " rows on page " + page.pageNumber);
                        settings.translate("Removing right block on page " + page.pageNumber + ", at "
                              + ONE_DECIMAL.format(((Column) extraColumns.first()).left));
                        // The new page number is the original page count plus the number of pages
                        // collected so far. With 4 pages, a split while handling page 1 gives 5,
                        // and a later split on page 2 gives 7, so every split page gets a distinct
                        // number past the originals.
                        PdfPage newPage = new PdfPage(parser, pages.size() + newPages.size());
                        newPages.add(newPage);
                        for (Row row : (TreeSet<Row>) page.items) {
                           // Each row on the page is cut one unit left of the first extra column,
                           // and the cut-off part is moved down by PAGE_OFFSET for each page
                           // between the two page numbers, so its y falls on the new page. Rows
                           // left with no words are dropped from rows.
                           Row splitRow = row.splitAt(((Column) extraColumns.first()).left - 1.0F, 0.0F, PageTextAnalyzer.PAGE_OFFSET * (newPage.pageNumber - page.pageNumber));
                           if (splitRow != null) {
                              splitRow.pageInfo = newPage;
                              rows.add(splitRow);
                           }
                           if (row.words.size() == 0) {
                              rows.remove(row);
                           }
                        }
                        for (Column column : (TreeSet<Column>) extraColumns) {
                           settings.translate(column.toString());
                        }
                     }
                  }
               }
            }
            // Rows are realigned because splitting changed which words sit on which rows.
            rows = new RowAligner().alignRows(settings, columnFinder, rows, fontSize, columns, dateColumns, currencyColumns);
            for (PdfPage page : (ArrayList<PdfPage>) newPages) {
               pages.add(page);
            }
         }
         // amounts on the line below a transaction are moved up to it, lines without a date may still be transactions
         TreeSet orderedRows = new TreeSet<>(rows);
         Row lastRow = null;
         Row anchorRow = null;
         Row candidateRow = null;
         Row amountAnchor = null;
         boolean keepAnchor = false;
         boolean movedAmount = false;
         boolean implicitDates = false;
         float lastRatio = 0.0F;
         float ratioSum = 0.0F;
         float candidateRatio = 0.0F;
         int rowsSinceAnchor = 0;
         int anchorCount = 0;
         for (Row row : (TreeSet<Row>) orderedRows) {
            // Vertical gap in units of this row's font size: a gap of 15 at font size 10 gives
            // 1.5. It is set to 0 on the first row of each page.
            float dyRatio = lastRow == null ? 0.0F : (row.y - lastRow.y) / row.fontSize;
            if (lastRow == null || lastRow.getPageNumber() != row.getPageNumber()) {
               dyRatio = 0.0F;
               // An anchor is dropped at a page change unless an amount was just moved to it, in
               // which case keepAnchor lets it carry over.
               if (!keepAnchor) {
                  anchorRow = null;
               }
            }
            lastRow = row;
            // Footers, excluded rows and wide text rows are skipped. Once an amount has been
            // moved, a row on another page stays in play only if it has an amount or a date, or
            // its position is within one character width of the anchor's.
            if (!row.hasFooter && !columnFinder.isExcluded(row) && !isWideTextRow(row) && (!movedAmount || row.getPageNumber() == anchorRow.getPageNumber() || row.hasAmount || row.hasDate
                  || !(Math.abs(row.getPosition().floatValue() - anchorRow.getPosition().floatValue()) > row.charWidth))) {
               // Rows without a date in a date column are treated as possible follow-on lines of
               // the anchor; rows with one become the new anchor below.
               if (!hasDateInColumn(row) && !movedAmount) {
                  TextCell firstText = row.getFirstText();
                  TextCell candidateText = candidateRow == null ? null : candidateRow.getFirstText();
                  boolean indented = firstText != null && candidateText != null && firstText.left - candidateText.left > 2.0F * row.charWidth;
                  if (anchorRow != null) {
                     // The counter is tested before it is raised, so the anchor is dropped on the
                     // 13th dateless row after it.
                     if (rowsSinceAnchor++ > 11) {
                        candidateRow = null;
                        amountAnchor = null;
                        anchorRow = null;
                     } else if (anchorRow.equals(amountAnchor) && hasAmountInColumn(row) && candidateRatio < 1.5 && !indented) {
                        candidateRow = null;
                     }
                     // A word that falls in a date column, or a non-currency word that falls in a
                     // currency column, marks a new record, so all anchors are cleared.
                     if (anchorRow != null && (anchorRow.getPageNumber() == row.getPageNumber() || row.hasAmount)) {
                        for (TextCell word : (TreeSet<TextCell>) row.words) {
                           for (Column column : (ArrayList<Column>) dateColumns) {
                              if (column.matches(word, -1)) {
                                 candidateRow = null;
                                 amountAnchor = null;
                                 anchorRow = null;
                              }
                           }
                           if (!word.isCurrency) {
                              for (Column column : (ArrayList<Column>) currencyColumns) {
                                 if (column.matches(word, -1)) {
                                    candidateRow = null;
                                    amountAnchor = null;
                                    anchorRow = null;
                                 }
                              }
                           }
                        }
                     }
                  }
                  if (hasAmountInColumn(row)) {
                     // The anchor already has an amount, so this amount row may be a transaction
                     // that shares the date above. It is accepted when its gap is within 0.2 of
                     // the last gap and it is not indented, or when implicit dates are already in
                     // force: with a last gap of 1.2, a gap of 1.3 passes and 1.5 does not.
                     if (amountAnchor != null && amountAnchor.equals(anchorRow)) {
                        settings.localize("Potential implicit date with dy_ratio " + TWO_DECIMALS.format(dyRatio) + " at " + row.toString());
                        if (Math.abs(dyRatio - lastRatio) < 0.2 && !indented || implicitDates) {
                           amountAnchor = row;
                           anchorRow = row;
                           // Implicit dates take effect only when at least one dateless row lay
                           // between the anchor and this row; the row directly after the anchor
                           // leaves the counter at 1.
                           if (rowsSinceAnchor > 1) {
                              implicitDates = true;
                           }
                           lastRatio = dyRatio;
                           rowsSinceAnchor = 0;
                           candidateRow = null;
                           // The row becomes the new anchor with its date flag cleared, so later
                           // steps treat it as a dateless transaction.
                           row.hasDate = false;
                           continue;
                        }
                        // Otherwise the candidate row, which may be null, takes over as anchor,
                        // and the amount anchor is cleared so the move test below can run.
                        anchorRow = candidateRow;
                        lastRatio = dyRatio;
                        amountAnchor = null;
                     }
                     if (anchorRow != null && amountAnchor == null) {
                        // Average gap between anchors. The anchor count is at least 1 here,
                        // because every path that sets anchorRow to a row also raises the count
                        // first.
                        float averageRatio = ratioSum / anchorCount;
                        // With an average of 1.4, a gap of 1.5 allows the move and 1.7 rejects it.
                        // Averages under 0.9 allow any gap under 2.1, and a row on another page
                        // than the anchor always qualifies.
                        if (dyRatio <= averageRatio + 0.2F || averageRatio < 0.9F && dyRatio < 2.1 || row.getPageNumber() != anchorRow.getPageNumber()) {
                           boolean moved = false;
                           Iterator iterator = row.words.iterator();
                           while (iterator.hasNext()) {
                              TextCell word = (TextCell) iterator.next();
                              // Only currency words near the modal font size that lie in a
                              // currency column (matched with a tolerance of 1) are moved. Other
                              // words stay on their row.
                              if (word.isCurrency && Math.abs(word.fontSize - fontSize) < maxSizeDelta) {
                                 boolean inCurrencyColumn = false;
                                 for (Column column : (ArrayList<Column>) currencyColumns) {
                                    if (column.matches(word, 1)) {
                                       inCurrencyColumn = true;
                                       break;
                                    }
                                 }
                                 if (!inCurrencyColumn) {
                                    continue;
                                 }
                                 // The word is taken out through the iterator before it is added
                                 // to the anchor, so the row's word set is never changed behind
                                 // the loop.
                                 iterator.remove();
                                 // Shifts the word vertically by the anchor's y minus the word's
                                 // own start, so it lines up with the anchor row.
                                 word.shiftBounds(anchorRow.y - word.minStart);
                                 anchorRow.addWord(word);
                                 settings.localize("Moved trailing amount " + word.text + " with dy: " + THREE_DECIMALS.format(dyRatio)
                                       + " vs avgdy:  " + THREE_DECIMALS.format(averageRatio) + " to row " + anchorRow.toString());
                                 moved = true;
                              }
                           }
                           if (moved) {
                              rowsSinceAnchor = 0;
                              movedAmount = true;
                              keepAnchor = true;
                              amountAnchor = anchorRow;
                              anchorRow.update();
                              row.update();
                              // If the anchor's date word is not in the first date column, its
                              // date flag is cleared after the move.
                              if (anchorRow.hasDate && !((Column) dateColumns.get(0)).contains(anchorRow.getDateWord(), true)) {
                                 anchorRow.hasDate = false;
                              }
                              continue;
                           }
                        } else {
                           settings.localize("Rejected row on dy of" + THREE_DECIMALS.format(dyRatio) + "vs avgDy: "
                                 + THREE_DECIMALS.format(averageRatio) + ", " + row.toString());
                        }
                     }
                     // An amount row that gave nothing to an anchor ends any candidate.
                     candidateRow = null;
                     continue;
                  }
                  // A text row spaced within 0.2 of the last gap becomes the candidate; the first
                  // such row is kept and later ones only update candidateRatio.
                  if (anchorRow != null && Math.abs(dyRatio - lastRatio) < 0.2) {
                     candidateRatio = dyRatio;
                     if (candidateRow == null) {
                        candidateRow = row;
                     }
                  }
                  continue;
               }
               // A row with a date in a date column starts a new anchor and resets the counters
               // and the moved flag.
               anchorRow = row;
               amountAnchor = hasAmountInColumn(row) ? row : null;
               lastRatio = dyRatio;
               // When the first anchor sits at a page top with a gap of 0, the second gap replaces
               // it twice over. A second gap of 1.4 makes ratioSum 2.8 over 2 anchors, an average
               // of 1.4.
               ratioSum = anchorCount == 1 && dyRatio > ratioSum ? dyRatio * 2.0F : ratioSum + dyRatio;
               anchorCount++;
               rowsSinceAnchor = 0;
               candidateRow = null;
               movedAmount = false;
            }
         }
         // Rows whose amounts were all moved up are now empty and are removed.
         Iterator iterator = rows.iterator();
         while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            if (row.words.size() == 0) {
               iterator.remove();
            }
         }
      } else {
         // The message names the account when one with a non-empty number is known.
         log.onCaution("Transaction columns were not found "
               + (accountHolder != null && accountHolder.fullNumber().length() > 0
                     ? "for Account " + accountHolder.fullNumber() : "in the PDF statement") + ".");
      }
      if (progress != null) {
         progress.reportProgress((int) ((lastPage - firstPage) * 0.25 + firstPage));
      }
      // First column in set order with at least three rows that starts within 100 units of the
      // left edge; it acts as a second reference for centred titles.
      Column marginColumn = null;
      for (Column column : (TreeSet<Column>) columns) {
         if (marginColumn == null && column.rows.size() >= 3 && column.left < 100.0F) {
            marginColumn = column;
         }
      }
      // section titles
      for (Row row : (ArrayList<Row>) rows) {
         // Only rows with text and no date and no amount can be section titles.
         if (!row.hasText || row.hasDate || row.hasAmount) {
            continue;
         }
         // A single description word in the top band of a page (y modulo PAGE_OFFSET under 95% of
         // averageLineHeight), centred within one character width, is marked bold. With page edges
         // 40 and 572 and a row from 250 to 362, the two margins are both 210, so the row counts
         // as centred.
         if (row.words.size() == 1 && row.y % PageTextAnalyzer.PAGE_OFFSET < averageLineHeight * 0.95 && ((TextCell) row.words.first()).isDescription
               && (Math.abs(row.left - row.pageInfo.left - (row.pageInfo.right - row.right)) < row.charWidth
               || marginColumn != null && Math.abs(row.left - marginColumn.left - (row.pageInfo.right - row.right)) < row.charWidth)) {
            row.maxStyle = PageTextAnalyzer.BOLD_WEIGHT;
         }
         // A row repeating the first section's title text is skipped, so repeated page headings do
         // not add sections.
         if (sectionTracker.size() > 0 && sectionTracker.first().firstRow.text.equals(row.text)) {
            continue;
         }
         boolean credits = false;
         boolean debits = false;
         boolean transactions = false;
         boolean checks = false;
         boolean balance = false;
         boolean pos = false;
         boolean savings = false;
         boolean brokerage = false;
         boolean nsf = false;
         boolean fees = false;
         // Detects a check table header repeated side by side. The word count must be at least 6
         // and leave 0 or 1 when divided by 3, and the remainder gives the number of leading words
         // to skip. With 7 words, words 1 to 3 are compared with words 4 to 6.
         if (row.words.size() >= 6 && row.words.size() % 3 != 2) {
            row.prepare();
            ArrayList wordList = new ArrayList<>(row.words);
            int offset = row.words.size() % 3;
            // a check table header repeated side by side
            if (((TextCell) wordList.get(offset)).text.equals(((TextCell) wordList.get(offset + 3)).text)
                  && ((TextCell) wordList.get(offset + 1)).text.equals(((TextCell) wordList.get(offset + 4)).text)
                  && ((TextCell) wordList.get(offset + 2)).text.equals(((TextCell) wordList.get(offset + 5)).text)) {
               boolean hasDateHeader = false;
               boolean hasAmountHeader = false;
               boolean hasNumberHeader = false;
               for (TextCell word : (ArrayList<TextCell>) wordList) {
                  if (patterns.checkNumberPattern.matcher(word.lowerText).find()) {
                     hasNumberHeader = true;
                  }
                  if (patterns.datePattern.matcher(word.lowerText).find()) {
                     hasDateHeader = true;
                  }
                  if (patterns.amountPattern.matcher(word.lowerText).find()) {
                     hasAmountHeader = true;
                  }
               }
               // The repeated header must contain a check number word, a date word and an amount
               // word before a checks section is added.
               if (hasAmountHeader && hasDateHeader && hasNumberHeader) {
                  sectionTracker.add(new Section(sectionTracker, row, "checks"));
                  sectionTracker.hasChecks = true;
                  continue;
               }
            }
         }
         // Rows that are not bold and are smaller than the modal size are not titles. The allowed
         // shortfall is maxSizeDelta in relaxed mode and 0.01 otherwise.
         if (row.maxStyle < PageTextAnalyzer.BOLD_WEIGHT && row.fontSize < fontSize - (reporter.relaxedFontMatch ? maxSizeDelta : 0.01)) {
            continue;
         }
         row.prepare();
         // These tests use String.matches, so each reporter pattern must match the whole
         // normalized or lowercase text.
         if (row.normalizedText.matches(reporter.creditsPattern)) {
            credits = true;
         }
         if (row.normalizedText.matches(reporter.debitsPattern) || row.lowerText.matches(reporter.chargesPattern)) {
            debits = true;
         }
         if (row.normalizedText.matches(reporter.transPattern)) {
            transactions = true;
         }
         if (row.normalizedText.matches(reporter.balancesPattern)) {
            balance = true;
         }
         if (row.normalizedText.matches(reporter.checksPattern)) {
            checks = true;
         }
         if (row.normalizedText.matches(reporter.positionsPattern)) {
            pos = true;
         }
         // Short or styled rows are also checked against the header patterns on their label: a
         // single word; up to three words whose first and last sizes differ by 2 or more; a size
         // difference of 1 with a gap over 20 character widths; or two words with a heading word,
         // a trailing word starting with "*", or the words spread to the left third and the right
         // quarter.
         if (row.words.size() == 1 || row.words.size() <= 3 && Math.abs(((TextCell) row.words.first()).fontSize - row.getLastWord().fontSize) >= 2.0F
               || Math.abs(((TextCell) row.words.first()).fontSize - row.getLastWord().fontSize) >= 1.0F
               && row.getLastWord().left - ((TextCell) row.words.first()).right > 20.0F * row.charWidth
               || row.words.size() == 2 && (patterns.headingPattern.matcher(row.lowerText).find()
               || ((TextCell) row.words.last()).text.startsWith("*")
               || ((TextCell) row.words.first()).right < pageHeight * 0.33 && ((TextCell) row.words.last()).left > pageHeight * 0.75)) {
            String title = row.label;
            // A leading two-digit number and its whitespace are cut off, so "01 Deposits" is
            // tested as "Deposits".
            if (title.matches("^(\\d\\d\\s).*")) {
               title = title.substring(3);
            }
            if (patterns.checksHeaderPattern.matcher(title).find()) {
               checks = true;
            }
            if (patterns.creditHeaderPattern.matcher(title).find()) {
               credits = true;
            }
            if (patterns.feesHeaderPattern.matcher(title).find()) {
               fees = true;
            }
            // A fees heading suppresses the debit flag, so fee sections are not counted as debits.
            if (!fees && patterns.debitHeaderPattern.matcher(title).find()) {
               debits = true;
            }
            if (patterns.accountPositionsPattern.matcher(title).find()) {
               pos = true;
            }
            // Balance summary headings count only below y 100.
            if (row.y > 100.0F && patterns.balanceSummaryPattern.matcher(title).find()) {
               balance = true;
            }
            if (patterns.activityHeaderPattern.matcher(title).find()) {
               transactions = true;
            }
            if (patterns.unpaidItemsPattern.matcher(title).find()) {
               nsf = true;
            }
            // Brokerage and savings headings are ignored when the row text contains the lowercase
            // word "account". A bare "savings" title, or one that mentions checking, is also not a
            // savings section.
            if (!row.text.contains("account")) {
               if (patterns.brokeragePattern.matcher(title).find()) {
                  brokerage = true;
               }
               if (patterns.savingsAccountPattern.matcher(title).find() && !row.lowerText.equals("savings") && !row.lowerText.contains("checking")) {
                  savings = true;
               }
            }
         }
         // When no heading flag was set, a word-by-word scan runs on rows that are not summaries,
         // are bold or at least modal size plus maxSizeDelta, and have at most 12 words.
         if (!checks && !credits && !debits && !pos && !balance && !savings && !transactions && !fees && !nsf) {
            if (!patterns.summaryPattern.matcher(row.normalizedText).find() && (row.maxStyle >= PageTextAnalyzer.BOLD_WEIGHT || !(row.fontSize < fontSize + maxSizeDelta)) && row.wordCount <= 12) {
               TextCell previousWord = null;
               boolean rejected = false;
               for (TextCell word : (TreeSet<TextCell>) row.words) {
                  // A row is rejected when a word is longer than 62 characters, or when a word in
                  // the right half follows, less than half of pageHeight away, a word ending in
                  // the left half, unless it is a header word.
                  if (word.text.length() > 62 || word.left > pageHeight / 2.0 && previousWord != null
                        && !patterns.headerWordPattern.matcher(word.text).find() && word.left - previousWord.right < pageHeight * 0.5F && previousWord.right < pageHeight / 2.0) {
                     rejected = true;
                     break;
                  }
                  for (String part : (List<String>) word.getWords()) {
                     // Parts with no capital letter are skipped unless the row is bold.
                     if (part.length() - part.replaceAll("[A-Z]", "").length() == 0 && row.maxStyle < PageTextAnalyzer.BOLD_WEIGHT) {
                        continue;
                     }
                     String lowerPart = part.toLowerCase();
                     // Wide text rows add only transaction matches, and balance words count only
                     // in the left half.
                     if (!isWideTextRow(row)) {
                        credits |= patterns.creditPattern.matcher(lowerPart).find();
                        debits |= patterns.debitPattern.matcher(lowerPart).find();
                        checks |= patterns.checkPattern.matcher(lowerPart).find();
                        pos |= patterns.positionsPattern.matcher(lowerPart).find();
                        if (word.left < pageHeight / 2.0F) {
                           balance |= patterns.balancePattern.matcher(lowerPart).find();
                        }
                     }
                     transactions |= patterns.transactionPattern.matcher(lowerPart).find();
                  }
                  previousWord = word;
               }
               if (rejected) {
                  continue;
               }
            } else {
               continue;
            }
         }
         // A row that is both credit and debit, or a transaction heading, marks the statement as
         // having combined transactions. Otherwise the separate credit and debit flags build up.
         if (credits && debits || transactions) {
            sectionTracker.hasTrans = true;
         } else {
            sectionTracker.hasCredits |= credits;
            sectionTracker.hasDebits |= debits;
         }
         // Exactly one of credit or debit gives that section. Both, or a transaction heading
         // without balance, gives "trans". Without credit, debit or transaction the first matching
         // one of checks, balance, pos, sav, brok, nsf and fees is used, and a row flagged for
         // transactions together with balance adds no section.
         if (credits ^ debits) {
            sectionTracker.add(new Section(sectionTracker, row, credits ? "credits" : "debits"));
         } else if (credits && debits || transactions && !balance) {
            sectionTracker.add(new Section(sectionTracker, row, "trans"));
         } else if (!credits && !debits && !transactions) {
            if (checks) {
               // A checks title is confirmed by the first row within ten rows, starting from the
               // title itself, that has an amount and either a date or a check number. If that
               // row's check word is not "check" and it has no check number, the title is dropped.
               // If no such row is found, the title stands.
               int start = rows.indexOf(row);
               int index = start;
               while (index < start + 10 && index < rows.size()) {
                  Row next = (Row) rows.get(index);
                  if (!next.hasAmount || !next.hasDate && !next.hasCheckNumber) {
                     index++;
                     continue;
                  }
                  TextCell checkWord = next.getCheckWord();
                  if (checkWord != null && !checkWord.lowerText.equals("check") && !next.hasCheckNumber) {
                     checks = false;
                  }
                  break;
               }
               if (checks) {
                  sectionTracker.add(new Section(sectionTracker, row, "checks"));
               }
               sectionTracker.hasChecks |= checks;
            } else if (balance) {
               sectionTracker.add(new Section(sectionTracker, row, "balance"));
            } else if (pos) {
               sectionTracker.add(new Section(sectionTracker, row, "pos"));
            } else if (savings) {
               sectionTracker.add(new Section(sectionTracker, row, "sav"));
            } else if (brokerage) {
               sectionTracker.add(new Section(sectionTracker, row, "brok"));
            } else if (nsf) {
               sectionTracker.add(new Section(sectionTracker, row, "nsf"));
            } else if (fees) {
               sectionTracker.add(new Section(sectionTracker, row, "fees"));
            }
         }
         // Scanning stops at a savings or brokerage heading once the credits and debits, or the
         // combined transactions, are already known.
         if ((sectionTracker.hasCredits && sectionTracker.hasDebits || sectionTracker.hasTrans) && (savings || brokerage)) {
            break;
         }
      }
      // Merges and orders the sections found so far before their end rows are adjusted.
      sectionTracker.consolidate();
      // Each checks section ends on the row before the first following row that has a date, text
      // and an amount but no check number. One more row is stepped back when that earlier row is
      // wide text.
      if (sectionTracker.hasChecks) {
         for (Section section : (Iterable<Section>) sectionTracker) {
            if (section.type.equals("checks")) {
               for (int index = rows.indexOf(section.firstRow); index < rows.size(); index++) {
                  Row next = (Row) rows.get(index);
                  if (next.hasDate && next.hasText && next.hasAmount && !next.hasCheckNumber) {
                     index--;
                     if (isWideTextRow((Row) rows.get(index))) {
                        index--;
                     }
                     section.lastRow = (Row) rows.get(index);
                     break;
                  }
               }
            }
         }
      }
      sectionTracker.dump("Section titles first pass");
      if (progress != null) {
         progress.reportProgress((int) ((lastPage - firstPage) * 0.5 + firstPage));
      }
      settings.translate("\n====> getColumnsFromRows -> first pass:");
      // The first pass uses the sections, and findDateColumns now receives the row count that this
      // getColumnsFromRows call left in columnFinder.
      TreeSet passColumns = columnFinder.getColumnsFromRows(parser, sectionTracker, rows, hasLeadingPayee, fontSize, pageHeight, averageLineHeight, 1);
      settings.translate("====> Columns found on first pass");
      for (Column column : (TreeSet<Column>) passColumns) {
         if (column.count() > 0) {
            settings.localize(column.toString());
         }
      }
      dateColumns = ColumnFinder.findDateColumns(passColumns, columnFinder.getRowCount(), pageHeight, true);
      currencyColumns = columnFinder.findCurrencyColumns(passColumns, rows, dateColumns, reporter.getAccountType(), null, true);
      settings.translate("\nFirst pass dates: " + dateColumns.size());
      for (Column column : (ArrayList<Column>) dateColumns) {
         settings.localize(column.toString());
      }
      settings.translate("First pass currency: " + currencyColumns.size());
      for (Column column : (ArrayList<Column>) currencyColumns) {
         settings.localize(column.toString());
      }
      // section titles written in the left margin
      ArrayList titleRows = new ArrayList<>();
      ArrayList titleGroups = new ArrayList<>();
      Column firstDateColumn = null;
      Column firstOtherColumn = null;
      for (Column column : (TreeSet<Column>) passColumns) {
         // The first date column with at least two rows and the first non-date column with more
         // than three rows are picked in set order.
         if (column.isDate && column.rows.size() >= 2 && firstDateColumn == null) {
            firstDateColumn = column;
            continue;
         }
         if (!column.isDate && column.rows.size() > 3 && firstOtherColumn == null) {
            firstOtherColumn = column;
         }
      }
      // Margin titles are looked for only when the first date column starts between 50 and 30% of
      // pageHeight, and no other substantial column starts left of it.
      if (firstDateColumn != null && firstDateColumn.left > 50.0F && firstDateColumn.left < pageHeight * 0.3
            && (firstOtherColumn == null || firstOtherColumn.left > firstDateColumn.left)) {
         TreeSet sortedRows = new TreeSet<>(rows);
         for (Row row : (TreeSet<Row>) sortedRows) {
            boolean isTitle = false;
            TextCell first = (TextCell) row.words.first();
            // The first word must end before the date column and within the left half, lie no more
            // than five font sizes above the top row, be bold, near the modal size or emphasized,
            // and not be a summary word.
            if (first.right < firstDateColumn.left && first.right <= pageHeight / 2.0F && first.minStart > columnFinder.getTopRow().y - first.fontSize * 5.0F
                  && (first.style >= PageTextAnalyzer.BOLD_WEIGHT || first.fontSize >= fontSize - 0.25F || first.emphasized)
                  && !patterns.summaryPattern.matcher(first.lowerText).find()) {
               for (String part : (List<String>) first.getWords()) {
                  // A group can only start on a part that is all capitals or a capitalized word;
                  // rows after the first in a group skip this test.
                  if (titleRows.size() == 0 && !upperCaseWordPattern.matcher(part).find() && !datePattern.matcher(part).find()) {
                     continue;
                  }
                  String lowerPart = part.toLowerCase();
                  // The part must match at least one section keyword pattern for the row to join
                  // the current group.
                  if (!patterns.creditPattern.matcher(lowerPart).find() && !patterns.debitPattern.matcher(lowerPart).find()
                        && !patterns.transactionPattern.matcher(lowerPart).find() && !patterns.feesPattern.matcher(lowerPart).find()
                        && !patterns.checkPattern.matcher(lowerPart).find() && !patterns.balancePattern.matcher(lowerPart).find()
                        && !patterns.savingsAccountPattern.matcher(lowerPart).find()) {
                     continue;
                  }
                  titleRows.add(row);
                  isTitle = true;
                  break;
               }
            }
            // A non-title row closes the current group, so consecutive title rows form one
            // multi-line title.
            if (!isTitle && titleRows.size() > 0) {
               titleGroups.add(titleRows);
               titleRows = new ArrayList<>();
            }
         }
         if (titleGroups.size() > 0) {
            boolean added = false;
            for (ArrayList group : (ArrayList<ArrayList>) titleGroups) {
               String title = "";
               for (Row row : (ArrayList<Row>) group) {
                  sectionTracker.addTitleRow(row);
                  // No space is added after a slash, so "deposits and/" followed by "withdrawals"
                  // gives "deposits and/withdrawals".
                  if (title.length() > 0) {
                     title = title + (title.endsWith("/") ? "" : " ");
                  }
                  title = title + ((TextCell) row.words.first()).lowerText.replaceAll(patterns.separatorText, " ").trim();
               }
               settings.translate("Margin title text ".concat(String.valueOf(title)));
               boolean debits = false;
               // The flags are set as for ordinary titles, but here a row without credit or debit
               // can add a checks, a balance and a fees section together.
               boolean fees = patterns.feesPattern.matcher(title).find();
               boolean credits = patterns.creditPattern.matcher(title).find();
               if (!fees) {
                  debits = patterns.debitPattern.matcher(title).find();
               }
               boolean transactions = patterns.transactionPattern.matcher(title).find();
               boolean checks = patterns.checkPattern.matcher(title).find();
               boolean balance = patterns.balancePattern.matcher(title).find();
               int sectionCount = sectionTracker.size();
               Row titleRow = (Row) group.get(0);
               sectionTracker.hasCredits |= credits;
               sectionTracker.hasDebits |= debits;
               sectionTracker.hasTrans |= transactions;
               sectionTracker.hasChecks |= checks;
               if (credits ^ debits) {
                  sectionTracker.add(new Section(sectionTracker, titleRow, credits ? "credits" : "debits"));
               } else if (credits && debits || transactions && !balance) {
                  sectionTracker.add(new Section(sectionTracker, titleRow, "trans"));
               } else if (!credits && !debits) {
                  if (checks) {
                     sectionTracker.add(new Section(sectionTracker, titleRow, "checks"));
                  }
                  if (balance) {
                     sectionTracker.add(new Section(sectionTracker, titleRow, "balance"));
                  }
                  if (fees) {
                     sectionTracker.add(new Section(sectionTracker, titleRow, "fees"));
                  }
               }
               // When the group added a section, its leading title word is removed from each of
               // its rows so it no longer takes part in column finding, and the first pass is then
               // rerun.
               if (sectionCount < sectionTracker.size()) {
                  added = true;
                  for (Row row : (ArrayList<Row>) group) {
                     row.words.remove(row.words.first());
                  }
               }
            }
            if (added) {
               sectionTracker.dump("Section titles with margin titles, getColumnsFromRows -> rerun of first pass:");
               passColumns = columnFinder.getColumnsFromRows(parser, sectionTracker, rows, hasLeadingPayee, fontSize, pageHeight, averageLineHeight, 1);
               dateColumns = ColumnFinder.findDateColumns(passColumns, columnFinder.getRowCount(), pageHeight, true);
               currencyColumns = columnFinder.findCurrencyColumns(passColumns, rows, dateColumns, reporter.getAccountType(), null, true);
            }
         }
      }
      sectionTracker.consolidate();
      if (progress != null) {
         progress.reportProgress((int) ((lastPage - firstPage) * 0.75 + firstPage));
      }
      // Transaction rows are taken from the rows in the date and currency columns of the latest
      // pass.
      finalColumns = ColumnFinder.findTransactionRows(dateColumns, currencyColumns);
      Row checkTitleRow = null;
      Row lastCheckRow = null;
      // two rows in a row with nothing but numbers start an untitled check table
      if ((reporter.checksOnCards || !isCreditCardStatement) && !sectionTracker.hasChecks && !reporter.noChecks) {
         int numberRowRun = 0;
         for (Row row : (ArrayList<Row>) rows) {
            // Rows inside balance sections neither start nor continue a check run.
            if (!sectionTracker.sectionOf("", row).equals("balance")) {
               // A row with fewer than four words clears the title candidate, so a title must be
               // followed by wider rows.
               if (row.words.size() < 4) {
                  checkTitleRow = null;
               }
               // A row counts when it has at least two numbers, all of them currency values, and
               // some check count. Two such rows in a row under a text-only title create a checks
               // section there.
               if (row.numericCount >= 2 && row.numericCount == row.currencyCount && row.checkCount > 0) {
                  numberRowRun++;
               } else {
                  numberRowRun = 0;
                  if (row.hasText && !row.hasAmount && !row.hasDate) {
                     checkTitleRow = row;
                  }
               }
               if (numberRowRun >= 2 && checkTitleRow != null) {
                  sectionTracker.add(new Section(sectionTracker, checkTitleRow, "checks"));
                  sectionTracker.hasChecks = true;
                  break;
               }
            }
         }
      }
      // Rows are assigned to sections only when both kinds of column exist.
      if (dateColumns.size() > 0 && currencyColumns.size() > 0) {
         sectionTracker.assignRows(rows, passColumns, dateColumns, currencyColumns, columnFinder.getTopRow(), hasLeadingPayee);
      }
      // Check-layout matching runs only for non-card accounts.
      if (!isCreditCardStatement) {
         int[] layoutCounts = new int[5];
         int maxLayoutCount = 0;
         for (Row row : (ArrayList<Row>) rows) {
            // Subtotal rows and balance rows, unless they also match a transaction word, end the
            // scan once matches exist.
            if (!row.hasSubtotal && (!patterns.balancePattern.matcher(row.normalizedText).find() || patterns.transactionPattern.matcher(row.normalizedText).find())) {
               // Without a checks section, unsectioned rows default to "checks", so an untitled
               // check table can still match.
               String section = sectionTracker.sectionOf(sectionTracker.hasChecks ? "" : "checks", row);
               // Only rows in checks or debits sections that have an amount and either a date or a
               // check number, and do not start with a description word, are matched.
               if (!"checks".equals(section) && !"debits".equals(section) || !row.hasAmount || !row.hasDate && !row.hasCheckNumber
                     || ((TextCell) row.words.first()).isDescription) {
                  continue;
               }
               // Each row is matched against all five layouts before the best one is chosen.
               TextCell[][] matches = new TextCell[5][];
               matches[0] = ColumnFinder.matchLayout(row, layoutOne);
               matches[1] = ColumnFinder.matchLayout(row, layoutTwo);
               matches[2] = ColumnFinder.matchLayout(row, layoutThree);
               matches[3] = ColumnFinder.matchLayout(row, layoutFour);
               matches[4] = ColumnFinder.matchLayout(row, layoutFive);
               int bestLayout = 0;
               int bestIndex = 0;
               int bestGaps = 0;
               // For each layout, the furthest filled slot wins, and on equal slots the fewer gaps
               // before it wins. Earlier layouts win exact ties. For "101 03/02 50.00 102 03/05
               // 75.00", layoutOne fills slots 0 to 5, so the best index is 5.
               for (int layout = 0; layout < 5; layout++) {
                  int gaps = 0;
                  for (int index = 0; index < matches[layout].length; index++) {
                     if (matches[layout][index] == null) {
                        gaps++;
                     } else if (index > bestIndex || index == bestIndex && gaps < bestGaps) {
                        bestLayout = layout;
                        bestIndex = index;
                        bestGaps = gaps;
                     }
                  }
                  // Once the fourth layout reaches slot 3 or beyond, layoutFive is not tried.
                  if (bestIndex >= 3 && layout >= 3) {
                     break;
                  }
               }
               // After some layout has matched five rows, rows whose best layout was never used
               // are skipped.
               if (layoutCounts[bestLayout] == 0 && maxLayoutCount >= 5) {
                  continue;
               }
               if (bestIndex > 0) {
                  layoutCounts[bestLayout]++;
               }
               for (int layout = 0; layout < 5; layout++) {
                  maxLayoutCount = Math.max(layoutCounts[layout], maxLayoutCount);
               }
               TextCell[] match = matches[bestLayout];
               // One CheckMatch is made per group below the best index. With a best index of 5
               // this is two groups, at 0 and 3, each with its cells reordered to check number,
               // date, amount.
               for (int index = 0; index < bestIndex; index += 3) {
                  if (bestLayout == 0 && match[index + 2] != null) {
                     amountLayouts.add(new CheckMatch(parser, row, match[index], match[index + 1], match[index + 2]));
                  } else if (bestLayout == 1 && match[index + 2] != null) {
                     amountLayouts.add(new CheckMatch(parser, row, match[index], match[index + 2], match[index + 1]));
                  } else if (bestLayout == 2 && match[index + 2] != null) {
                     amountLayouts.add(new CheckMatch(parser, row, match[index + 1], match[index], match[index + 2]));
                  } else if (bestLayout == 3 && match[index + 2] != null) {
                     amountLayouts.add(new CheckMatch(parser, row, match[index + 2], match[index], match[index + 1]));
                  } else if (bestLayout == 4 && match[index + 1] != null) {
                     amountLayouts.add(new CheckMatch(parser, row, match[index], null, match[index + 1]));
                  }
                  row.isCheckRow = true;
                  row.hasSign = true;
                  lastCheckRow = row;
               }
               // The tail starts at the first matched cell, or at the second when the first slot
               // is empty.
               NavigableSet tail = row.words.tailSet(match[0] == null ? match[1] : match[0], true);
               for (Iterator iterator = tail.iterator(); iterator.hasNext();) {
                  TextCell word = (TextCell) iterator.next();
                  if (word != null && word.isDate) {
                     dateItems.add(new ColumnRange(parser, PageTextAnalyzer.DATE, word.left, word.right, word.maxWidth));
                  }
                  if (word != null && word.isCurrency) {
                     amountItems.add(new ColumnRange(parser, PageTextAnalyzer.AMOUNT, word.left, word.right, word.maxWidth));
                  }
               }
               continue;
            }
            // Reached by a subtotal or balance row; once matches exist, the check scan stops
            // there.
            if (amountLayouts.size() > 0) {
               break;
            }
         }
         // Without a checks section, the matches are kept only when at least one of them has an
         // onItem.
         if (!sectionTracker.hasChecks) {
            boolean hasDate = false;
            for (CheckMatch entry : (ArrayList<CheckMatch>) amountLayouts) {
               if (entry.onItem != null) {
                  hasDate = true;
               }
            }
            if (!hasDate) {
               amountLayouts = new ArrayList<>();
            }
         }
      }
      sectionTracker.setChecks(amountLayouts, lastCheckRow);
      // A caution is raised here, but the run goes on if check matches exist.
      if (dateColumns.size() == 0 || currencyColumns.size() == 0 || finalColumns.size() == 0) {
         log.onCaution("Transaction columns for dates and/or amounts were not recognized");
      }
      // The later passes run when date, currency and transaction lists are all non-empty, or when
      // any check match was found.
      if (dateColumns.size() != 0 && currencyColumns.size() != 0 && finalColumns.size() != 0 || amountLayouts.size() != 0) {
         if (finalColumns.size() > 0) {
            settings.translate("\n====> getColumnsFromRows -> second pass:");
            // The second pass builds columns from the transaction rows only. The currency search
            // also gets the header row found above the first transaction row.
            passColumns = columnFinder.getColumnsFromRows(parser, sectionTracker, finalColumns, hasLeadingPayee, fontSize, pageHeight, averageLineHeight, 2);
            dateColumns = ColumnFinder.findDateColumns(passColumns, finalColumns.size(), pageHeight, true);
            currencyColumns = columnFinder.findCurrencyColumns(passColumns, rows, dateColumns, reporter.getAccountType(),
                  sectionTracker.findHeaderRow((Row) finalColumns.get(0), rows, passColumns, null), true);
            settings.translate("====> Columns found on second pass");
            for (Column column : (TreeSet<Column>) passColumns) {
               if (column.count() > 0) {
                  settings.localize(column.toString());
               }
            }
            if (dateColumns.size() == 0 || currencyColumns.size() == 0) {
               return reportError((String) null);
            }
            settings.localize("\nSecond pass dates " + ((Column) dateColumns.get(0)).toString()
                  + (dateColumns.size() > 1 ? ((Column) dateColumns.get(1)).toString() : ""));
            settings.localize("Second pass currency(" + currencyColumns.size() + ") last is: "
                  + currencyColumns.get(currencyColumns.size() - 1));
            // Columns not chosen in this pass lose their date and currency flags; former date or
            // currency columns become description columns.
            for (Column column : (TreeSet<Column>) passColumns) {
               if (!dateColumns.contains(column) && !currencyColumns.contains(column)) {
                  if (column.isDate || column.isCurrency) {
                     column.isDescription = true;
                  }
                  column.isDate = false;
                  column.isCurrency = false;
               }
            }
         }
         // Deposits for non-card accounts: rows in a credits section with exactly one currency
         // value and one number, ending left of halfHeight and not yet taken. The payee is built
         // from reference-number description words and extra text.
         creditRows: for (Row row : (ArrayList<Row>) rows) {
            if (!row.hasSubtotal) {
               String section = sectionTracker.sectionOf("credits", row);
               if (!isCreditCardStatement && !row.isHidden && "credits".equals(section) && row.currencyCount == 1
                     && row.numericCount == 1 && row.right <= halfHeight && row.entry == null) {
                  String payee = "";
                  TextCell date = null;
                  TextCell amount = null;
                  for (TextCell word : (TreeSet<TextCell>) row.words) {
                     // A description word that is not a reference number skips the whole row, so
                     // only rows without free text become deposits.
                     if (word.isDescription && !word.isRefNo) {
                        continue creditRows;
                     }
                     if (word.isDescription || word.isExtraText) {
                        payee = payee + (payee.length() > 0 ? " " : "") + word.text;
                     }
                     if (word.isDate) {
                        date = word;
                        continue;
                     }
                     if (word.isCurrency) {
                        amount = word;
                     }
                  }
                  if (date != null && amount != null) {
                     creditItems.add(new DepositMatch(parser, row, date, amount, payee));
                  }
               }
               // Hidden rows hold up to three date and amount pairs. The last filled amount slot
               // sets the group count, and the words are split evenly among the groups: 9 words in
               // 3 groups use words 0 to 2, 3 to 5 and 6 to 8, while with 8 words words 6 and 7 go
               // unused.
               if (row.isHidden) {
                  TextCell[] match = ColumnFinder.matchLayout(row, amountPairLayout);
                  int groups = 0;
                  if (match[5] != null) {
                     groups = 3;
                  } else if (match[3] != null) {
                     groups = 2;
                  } else if (match[1] != null) {
                     groups = 1;
                  }
                  int groupSize = groups == 0 ? 0 : row.words.size() / groups;
                  for (int group = 0; group < groups; group++) {
                     String payee = "";
                     TextCell date = match[group << 1];
                     TextCell amount = match[(group << 1) + 1];
                     ArrayList wordList = new ArrayList<>(row.words);
                     for (int index = group * groupSize; index < (group + 1) * groupSize; index++) {
                        TextCell word = (TextCell) wordList.get(index);
                        if (!word.isCurrency && !word.isDate) {
                           payee = payee + (payee.length() > 0 ? " " : "") + word.text;
                        }
                     }
                     creditItems.add(new DepositMatch(parser, row, date, amount, payee));
                  }
               }
               continue;
            }
            // Reached by a subtotal row; once deposits exist, the scan stops there.
            if (creditItems.size() > 0) {
               break;
            }
         }
         if (creditItems.size() > 0) {
            for (DepositMatch entry : (ArrayList<DepositMatch>) creditItems) {
               settings.translate(entry.toString());
            }
         }
         // Fees come from rows whose section, defaulting to "trans", is fees. lastFeeIndex starts
         // at the first such row, so the first fee row is always close enough.
         int lastFeeIndex = -1;
         int previousPage = 0;
         for (Row row : (ArrayList<Row>) rows) {
            if (!row.hasSubtotal) {
               if ("fees".equals(sectionTracker.sectionOf("trans", row))) {
                  int index = rows.indexOf(row);
                  if (lastFeeIndex < 0) {
                     lastFeeIndex = index;
                  }
                  // The distance limit is 3 plus ten times the page number minus the previous
                  // row's page. At index 40 with the last fee at 35, on page 1 after page 1, 5 is
                  // within 12 and the row is accepted.
                  if (row.currencyCount > 0 && row.currencyCount <= 3 && row.numericCount == 1 && row.hasText && row.entry == null
                        && index - lastFeeIndex <= 3 + 10 * row.getPageNumber() - previousPage) {
                     String payee = "";
                     TextCell date = null;
                     TextCell amount = null;
                     for (TextCell word : (TreeSet<TextCell>) row.words) {
                        if (word.isDescription || word.isExtraText || word.isNumberText) {
                           payee = payee + (payee.length() > 0 ? " " : "") + word.text;
                        }
                        if (word.isDate) {
                           date = word;
                           continue;
                        }
                        if (word.isCurrency) {
                           amount = word;
                        }
                     }
                     if (date != null && amount != null) {
                        feeItems.add(new Fee(parser, row, date, amount, payee));
                        lastFeeIndex = index;
                     }
                  } else if (row.hasAmount) {
                     // An amount row in the fee section that fails the test ends the fee scan.
                     break;
                  }
               }
               previousPage = row.getPageNumber();
               continue;
            }
            if (feeItems.size() > 0) {
               break;
            }
         }
         if (feeItems.size() > 0) {
            for (Fee entry : (ArrayList<Fee>) feeItems) {
               settings.translate(entry.toString());
            }
         }
         // Default column list in case the final merge below does not run.
         wordRows = new ArrayList<>(passColumns);
         if (dateColumns.size() > 0 && currencyColumns.size() > 0) {
            // A one-element array so the merge calls can replace the description column. It starts
            // as the first date column; when that column starts past 35% of pageHeight, the
            // non-date, non-currency column with the most rows among those starting earlier is
            // used instead.
            Column[] descriptionColumn = new Column[]{(Column) dateColumns.get(0)};
            if (descriptionColumn[0].left > pageHeight * 0.35) {
               int maxRows = 0;
               for (Column column : (TreeSet<Column>) passColumns) {
                  if (maxRows > 0 && column.left > pageHeight * 0.35) {
                     break;
                  }
                  if (!column.isCurrency && !column.isDate && column.rows.size() > maxRows) {
                     maxRows = column.rows.size();
                     descriptionColumn[0] = column;
                  }
               }
            }
            // The neighbouring column to the left takes over when it holds more than half as many
            // items and is less than 1.5 times as wide.
            Column lowerColumn = (Column) passColumns.lower(descriptionColumn[0]);
            if (lowerColumn != null && lowerColumn.count() > descriptionColumn[0].count() / 2 && lowerColumn.width() < descriptionColumn[0].width() * 1.5) {
               descriptionColumn[0] = lowerColumn;
            }
            // Date columns are merged into the set, and currency columns too unless there is a
            // leading payee.
            for (Column column : (ArrayList<Column>) dateColumns) {
               passColumns = ColumnFinder.mergeColumn(passColumns, column);
            }
            if (!hasLeadingPayee) {
               for (Column column : (ArrayList<Column>) currencyColumns) {
                  passColumns = ColumnFinder.mergeColumn(passColumns, column);
               }
            }
            // Merges run in a fixed order: dates, then amounts, then text and memo twice. Before
            // the text merges, the currency list is cut to its last three columns.
            TreeSet dateMerged = columnFinder.mergeColumns(passColumns, PageTextAnalyzer.DATE, dateColumns, currencyColumns, descriptionColumn);
            TreeSet amountMerged = columnFinder.mergeColumns(dateMerged, PageTextAnalyzer.AMOUNT, dateColumns, currencyColumns, descriptionColumn);
            if (currencyColumns.size() > 3) {
               currencyColumns = new ArrayList<>(currencyColumns.subList(currencyColumns.size() - 3, currencyColumns.size()));
            }
            TreeSet textMerged = columnFinder.mergeColumns(amountMerged, PageTextAnalyzer.TEXT | PageTextAnalyzer.MEMO, dateColumns, currencyColumns, descriptionColumn);
            TreeSet mergedColumns = columnFinder.mergeColumns(textMerged, PageTextAnalyzer.TEXT | PageTextAnalyzer.MEMO, dateColumns, currencyColumns, descriptionColumn);
            dateColumns = ColumnFinder.findDateColumns(mergedColumns, finalColumns.size(), pageHeight, true);
            currencyColumns = columnFinder.findCurrencyColumns(mergedColumns, rows, dateColumns, reporter.getAccountType(),
                  sectionTracker.findHeaderRow((Row) finalColumns.get(0), rows, mergedColumns, null), true);
            // closely spaced debit and credit columns are treated as one amount column
            boolean oneCurrency;
            // The debit and credit columns are joined when the setting says so, or when there are
            // two or three currency columns in a statement with both credits and debits whose
            // decimal points are less than 8 character widths apart on average. Decimals at 400
            // and 430 with width 5 give 6 and are joined; 400 and 460 give 12 and are not.
            if (!(oneCurrency = reporter.oneCurrencyCol) && (currencyColumns.size() == 2 || currencyColumns.size() == 3)
                  && sectionTracker.hasCredits && sectionTracker.hasDebits) {
               oneCurrency = (((Column) currencyColumns.get(currencyColumns.size() - 1)).decimalX - ((Column) currencyColumns.get(0)).decimalX)
                     / (((Column) currencyColumns.get(0)).charWidth * (currencyColumns.size() - 1)) < 8.0F;
            }
            settings.translate("Number of currency columns:" + currencyColumns.size() + ",  One Currency Flag (aka PNC):"
                  + (currencyColumns.size() > 1 ? String.valueOf(oneCurrency) : "n/a"));
            // The second column is absorbed into the first and removed from both lists until one
            // currency column is left.
            if (oneCurrency) {
               while (currencyColumns.size() > 1) {
                  ((Column) currencyColumns.get(0)).absorb((Column) currencyColumns.get(1), true);
                  mergedColumns.remove(currencyColumns.get(1));
                  currencyColumns.remove(currencyColumns.get(1));
               }
            }
            if (dateColumns == null || dateColumns.size() == 0 || currencyColumns.size() == 0) {
               return reportError((String) null);
            }
            settings.localize("\nDates 3rd pass: " + dateColumns.toString());
            settings.localize("Currency 3rd pass: " + currencyColumns.size() + " Last: "
                  + ((Column) currencyColumns.get(currencyColumns.size() - 1)).toString());
            // The last column is the rightmost of the last currency column and the last date
            // column.
            Column lastColumn = (Column) currencyColumns.get(currencyColumns.size() - 1);
            if (((Column) dateColumns.get(dateColumns.size() - 1)).left > lastColumn.left) {
               lastColumn = (Column) dateColumns.get(dateColumns.size() - 1);
            }
            // When that column ends before two thirds of pageHeight, a later wide description
            // column holding at least half as many rows as there are transaction rows can become
            // the last column.
            if (lastColumn.right < pageHeight * 0.6667F) {
               wordRows = new ArrayList<>(mergedColumns);
               int lastIndex = wordRows.indexOf(lastColumn);
               for (int index = lastIndex + 1; index < wordRows.size(); index++) {
                  Column column = (Column) wordRows.get(index);
                  if (column.isDescription && column.rows.size() >= finalColumns.size() * 0.5 && column.right - column.left > column.charWidth * 10.0F) {
                     lastColumn = column;
                  }
               }
            }
            // A narrow column (up to 5 character widths) starting within 3 character widths of the
            // last column is taken in as well.
            Column nextColumn = (Column) mergedColumns.higher(lastColumn);
            if (nextColumn != null && nextColumn.right > lastColumn.right && nextColumn.width() <= lastColumn.charWidth * 5.0F
                  && nextColumn.left - lastColumn.right < lastColumn.charWidth * 3.0F) {
               lastColumn = nextColumn;
            }
            // Columns right of the last column are dropped; headSet with true keeps the last
            // column itself.
            TreeSet trimmedColumns = new TreeSet<>(mergedColumns.headSet(lastColumn, true));
            settings.translate("\n====> Columns after trimming");
            for (Column column : (TreeSet<Column>) trimmedColumns) {
               if (column.count() > 0) {
                  settings.localize(column.toString());
               }
            }
            // Transaction rows are recomputed from the final columns, then the deposits found
            // earlier are applied to them.
            finalColumns = ColumnFinder.findTransactionRows(dateColumns, currencyColumns);
            sectionTracker.applyCredits(finalColumns, creditItems);
            headerRow = null;
            // A header row is looked for unless the trimmed set is exactly three columns led by a
            // date. When found, it is placed first in finalColumns and stored in the sections.
            if (finalColumns.size() > 0 && (trimmedColumns.size() != 3 || !((Column) trimmedColumns.first()).isDate)
                  && (headerRow = sectionTracker.findHeaderRow((Row) finalColumns.get(0), rows, trimmedColumns, lastColumn)) != null) {
               headerRow.prepare();
               finalColumns.add(0, headerRow);
               settings.localize("\nHeader row: " + headerRow.toString());
               sectionTracker.setHeader(headerRow);
            }
            wordRows = new ArrayList<>(trimmedColumns);
            // every word is assigned to a column, words outside the columns are dropped
            for (Row row : (ArrayList<Row>) finalColumns) {
               TextCell previousWord = null;
               Iterator iterator = row.words.iterator();
               while (iterator.hasNext()) {
                  TextCell word = (TextCell) iterator.next();
                  // Words left of the description column or right of the last column are removed.
                  // The others get the index of the trimmed column that contains them, which
                  // matches their position in wordRows. The header row uses the looser contains
                  // test.
                  if (!(word.right < descriptionColumn[0].left) && !(word.left > lastColumn.right)) {
                     boolean placed = false;
                     int index = 0;
                     int bestOverlapIndex = -1;
                     int bestScoreIndex = -1;
                     float bestOverlap = 0.0F;
                     float bestScore = 0.0F;
                     for (Column column : (TreeSet<Column>) trimmedColumns) {
                        if (column.contains(word, !row.equals(headerRow))) {
                           placed = true;
                           word.index = index;
                           break;
                        }
                        // For the header row the score uses the column's own date and currency
                        // flags, because header words are text.
                        float score = column.matchScore(word, row == headerRow ? column.isDate : word.isDate, row == headerRow ? column.isCurrency : word.isCurrency);
                        if (score > bestScore) {
                           bestScore = score;
                           bestScoreIndex = index;
                        }
                        float overlap = column.overlap(word);
                        if (overlap > bestOverlap) {
                           bestOverlap = overlap;
                           bestOverlapIndex = index;
                        }
                        index++;
                     }
                     if (!placed) {
                        // Text words, and any word no column scores, go to the column they overlap
                        // most, or to the previous text word's column. They become description, or
                        // number text when a currency word lands in an extra column, and their
                        // date and currency flags are cleared.
                        if (!word.isCurrency && !word.isDate && row != headerRow || bestScoreIndex < 0) {
                           if (bestOverlapIndex < 0 && previousWord != null) {
                              bestOverlapIndex = previousWord.index;
                           }
                           word.index = bestOverlapIndex;
                           if (word.isCurrency && ((Column) wordRows.get(word.index)).isExtra) {
                              word.isNumberText = true;
                           } else {
                              word.isDescription = true;
                           }
                           word.isDate = false;
                           word.isCurrency = false;
                           word.updateType();
                           row.update();
                        } else {
                           word.index = bestScoreIndex;
                        }
                        // An unplaced word in the same column as the previous text word is merged
                        // into it and removed, so each column keeps one text cell per row.
                        if (previousWord != null && word.index == previousWord.index) {
                           previousWord.merge(word, -1);
                           iterator.remove();
                           row.update();
                           continue;
                        }
                     }
                     // Only text words can be merged into, so date and currency words reset
                     // previousWord.
                     previousWord = !word.isCurrency && !word.isDate ? word : null;
                     continue;
                  }
                  iterator.remove();
               }
            }
            // The widest column and the first description column are found in wordRows order.
            widestColumn = null;
            pageIndex = -1;
            for (Column column : (ArrayList<Column>) wordRows) {
               if (widestColumn == null || column.width() > widestColumn.width()) {
                  widestColumn = column;
               }
               if (pageIndex < 0 && column.isDescription) {
                  pageIndex = wordRows.indexOf(column);
               }
            }
            // The widest column is stretched right to at least five character widths before the
            // next column: a next column at 400 with width 5 gives a right edge of at least 375.
            if (wordRows.indexOf(widestColumn) + 1 < wordRows.size()) {
               Column followingColumn = (Column) wordRows.get(wordRows.indexOf(widestColumn) + 1);
               widestColumn.right = Math.max(widestColumn.right, followingColumn.left - 5.0F * followingColumn.charWidth);
            }
            // When the widest column comes right after the first description column, it is
            // stretched left to that column's start.
            if (pageIndex >= 0 && wordRows.indexOf(widestColumn) == pageIndex + 1) {
               widestColumn.left = ((Column) wordRows.get(pageIndex)).left;
            }
            // Transaction rows left without an amount after the word moves are dropped; the header
            // row is kept.
            Iterator iterator = finalColumns.iterator();
            while (iterator.hasNext()) {
               Row row = (Row) iterator.next();
               if (row != headerRow && !row.hasAmount) {
                  iterator.remove();
               }
            }
            settings.translate("====> Final columns after merge");
            for (Column column : (TreeSet<Column>) trimmedColumns) {
               if (column.count() > 0) {
                  settings.localize(column.toString());
               }
            }
         }
         parsedRows = rows;
         // The count is the number of transaction rows (header row included when found) plus the
         // number of check matches.
         return new Statement(finalColumns.size() + amountLayouts.size(), null, "");
      }
      return reportError((String) null);
   }

   /**
    * A null message, or one starting with "+", is replaced by "No transactions found" followed by
    * the account's full number, or by "in the PDF statement" when no account number is known. The
    * result then goes to the base class.
    */
   @Override
   final Statement reportError(String message) {
      if (message == null || message.startsWith("+")) {
         message = "\nNo transactions found "
               + (accountHolder != null && accountHolder.fullNumber().length() > 0
                     ? "for Account " + accountHolder.fullNumber() : "in the PDF statement") + ".";
      }
      return super.reportError(message);
   }

   /**
    * True only for a date word starting in the left 30% of pageHeight that is strictly inside one
    * of the current date columns.
    */
   private boolean hasDateInColumn(Row row) {
      if (!row.hasDate) {
         return false;
      }
      for (TextCell word : (TreeSet<TextCell>) row.words) {
         if (word.isDate && word.left < pageHeight * 0.3) {
            for (Column column : (ArrayList<Column>) dateColumns) {
               if (column.contains(word, true)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Rows flagged as positive never count, even when they have a currency word inside a current
    * currency column.
    */
   private boolean hasAmountInColumn(Row row) {
      if (row.hasAmount && !row.hasPositive) {
         for (TextCell word : (TreeSet<TextCell>) row.words) {
            if (word.isCurrency) {
               for (Column column : (ArrayList<Column>) currencyColumns) {
                  if (column.contains(word, true)) {
                     return true;
                  }
               }
            }
         }
         return false;
      }
      return false;
   }

   /**
    * True for a row with no amount and no date that has at least four words and spans more than
    * 80% of pageHeight; such rows are treated as running text, not titles or transaction parts.
    */
   private boolean isWideTextRow(Row row) {
      if (!row.hasAmount && !row.hasDate) {
         if (row.words.size() >= 4 && row.right - row.left > pageHeight * 0.8) {
            return true;
         }
         return false;
      }
      return false;
   }

   public TreeSet getColumns() {
      return null;
   }
}
