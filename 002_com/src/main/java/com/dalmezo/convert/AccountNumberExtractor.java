/*
 * Scans the rows of a statement's opening section for three things: the bank's web address, a
 * block of three or more left-aligned header lines kept as owner lines, and the best-scoring
 * account number candidate. extractAccountNumber does the scan and logs its findings through the
 * parser. fillResult then copies the results into a Statement, splitting the header lines into its
 * fields. Header and number search end at the stop row or the first signed row, but the web
 * address search goes on past them. State lives in instance fields, so extractAccountNumber must
 * run before fillResult.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountNumberExtractor {
    /**
     * Label words; a cell whose lowerOutput contains one becomes the account label that raises the
     * score of numbers found with or below it.
     */
    private static Pattern accountKeywordPattern = Pattern.compile("\\b(account|a/c)\\b");
    /**
     * A label that also contains number or no gives a candidate one more point.
     */
    private static Pattern numberKeywordPattern = Pattern.compile("\\b(number|no)\\b");

    /** Candidate account numbers: plain digit runs, masked numbers such as xxxx1234, and digit groups separated by dashes or spaces. */
    static Pattern accountNumberPattern = Pattern.compile("(\\b|@)(?<ac>(\\d[\\- ]\\d{4,16}"
        + "|[xX]{3,8}[\\- @]?([xX]{3,8}[\\- ]?)?\\d{3,8}|[xX]{6,8}[\\- ]?\\d{2,8}"
        + "|(\\d{2,6}[\\- ])?\\d{4,8}[\\- ]\\d{4,8}([\\- ]\\d{2,8})?|(\\d{2,6}[\\- ])?\\d{5,8}([\\- ]\\d{2,8})?"
        + "|[\\dxX*]{4}[\\- ][\\dxX*]{4}[\\- ][\\dxX*]{4}[\\- ]\\d{4}|\\d{4,18}))\\b");

    /**
     * bankUrl comes from a www domain and fallbackUrl from any domain, the latter used only when
     * no www domain turns up; accountNumber keeps a value it already has.
     */
    private String fallbackUrl = "", bankUrl = "", accountNumber = "";
    /**
     * Text of the last closed header group with three or more lines; each such group replaces the
     * one before.
     */
    private ArrayList owners = new ArrayList();
    /**
     * Merged lines of the header block being built, in row order; emptied by finishHeaderGroup.
     */
    private ArrayList headerGroup = new ArrayList();
    /**
     * Set once a closed group's last line matches accountNumberEndPattern; after that no new
     * header lines are collected.
     */
    private boolean accountLabelFound = false;

    private BankStatementPatterns config;

    public final void extractAccountNumber(ArrayList rows, Row stopRow,
                                    BankStatementPatterns patterns, float fontSize, float statementWidth,
                                    float statementHeight, BaseParser parser, AccountMatch accountResult) {
        // Kept for finishHeaderGroup and fillResult, which read accountNumberEndPattern and
        // digitsText from it.
        this.config = patterns;

        TextCell accountLabel = null, previousLabel = null;
        String bestAccountNumber = "";
        // columnMargin counts consecutive narrow rows; secondRowCount becomes 1 at the stop row or
        // the first signed row and never goes back, ending header and number search.
        int columnMargin = 0;
        int secondRowCount = 0, bestScore = 0;

        // A number passed in starts at score 100, so the bestScore >= 4 test below skips every
        // cell and that number is kept.
        if (accountResult != null && accountResult.fullNumber().length() >= 2) {
            bestAccountNumber = accountResult.fullNumber();
            bestScore = 100;
        }

        for (Row row : (ArrayList<Row>) rows) {
            // A row ending within 14 average character widths is narrow; for up to four such rows
            // in a row the label moves to previousLabel, so a label on its own line can still pair
            // with a number below it, and a fifth resets the count.
            if (row.maxRight < 14.0F * row.avgCharWidth) {
                if (columnMargin++ <= 3) {
                    previousLabel = accountLabel;
                    accountLabel = null;
                } else columnMargin = 0;
            } else columnMargin = 0;

            boolean discardHeader = false;

            if (row.equals(stopRow) || row.hasSign) secondRowCount = 1;

            if (!row.hasSign) {
                Matcher matcher;
                // Only the first www domain is kept, and rows naming the three sites in
                // excludedSourceRegex never supply it.
                if (bankUrl.length() == 0 &&
                        (matcher = patterns.wwwDomainPattern.matcher(row.lowerText)).find() &&
                        !row.lowerText.matches(excludedSourceRegex))
                    bankUrl = matcher.group(1);
                // The first plain domain is held as a fallback while no www domain has been seen.
                if (bankUrl.length() == 0) {
                    if (fallbackUrl.length() == 0 &&
                            (matcher = patterns.domainPattern.matcher(row.text)).find())
                        fallbackUrl = matcher.group(1);
                }
            }

            if (secondRowCount == 0) {
                if (!accountLabelFound) {
                    float lastTop;
                    TextCell firstCell;

                    // Header lines need minX between 9% and 50% of statementHeight, e.g. 72 to 400
                    // for a height of 800; rows outside close any open group.
                    if (row.minX > statementHeight * 0.09D && row.minX < statementHeight * 0.5D) {
                        lastTop = headerGroup.size() > 0 ?
                                ((TextCell)headerGroup.get(headerGroup.size() - 1)).minStart : 0.0F;
                        // A jump of more than twice the row's largest font size from the last
                        // group line closes the group before this row is judged.
                        if (row.minX - lastTop > row.maxFontSize * 2.0F) finishHeaderGroup();
                        firstCell = (TextCell)row.cells.first();
                        // A row whose first cell starts in the right half neither joins nor closes
                        // the group.
                        if (firstCell.left < statementWidth * 0.5F) {
                            // A first line must be a description cell; later lines only need to
                            // start in the left third, end before three quarters of the width and
                            // be at most 2 smaller than fontSize.
                            if (((firstCell.isDescription) || headerGroup.size() > 0) &&
                                    firstCell.left < statementWidth * 0.33F &&
                                    firstCell.right < statementWidth * 0.75F &&
                                    firstCell.fontSize >= fontSize - 2.0F) {
                                TextCell merged = firstCell.copy();
                                TextCell previousCell = firstCell;
                                int gapFactor = 0;
                                for (TextCell cell : (TreeSet<TextCell>) row.cells) {
                                    // Cells join the merged line when their gap is under 5
                                    // character widths of the previous cell while the group has
                                    // fewer than two lines, 15 afterwards, and their font sizes
                                    // differ by less than 1.
                                    gapFactor = headerGroup.size() < 2 ? 5 : 15;
                                    if (!cell.equals(firstCell)) {
                                        if (cell.left - merged.right <
                                                previousCell.charWidth * gapFactor &&
                                                Math.abs(merged.fontSize - cell.fontSize) < 1.0F)
                                            merged.mergeFrom(cell, 1);
                                        previousCell = cell;
                                    }
                                }
                                if (merged.right < statementWidth * 0.75F) {
                                    if (headerGroup.size() > 0) {
                                        // Later lines must start within one character width of the
                                        // group's first line, otherwise the group is closed.
                                        if (Math.abs(merged.left -
                                                    ((TextCell)headerGroup.get(0)).left) < merged.charWidth)
                                            headerGroup.add(merged);
                                        else {
                                            discardHeader = true;
                                        }
                                    } else
                                        headerGroup.add(merged);
                                } else
                                    discardHeader = true;
                            } else
                                discardHeader = true;
                        }
                    } else
                        discardHeader = true;
                }

                // Closing here lets finishHeaderGroup decide from the lines gathered so far
                // whether they form the owner block.
                if ((discardHeader) && headerGroup.size() > 0) finishHeaderGroup();
                for (Iterator cellIterator = row.cells.iterator(); cellIterator.hasNext(); ) {
                    TextCell cell = (TextCell)cellIterator.next();
                    // Cells with a date or more than six words are skipped, and so is every cell
                    // once a score of 4 is reached.
                    if (cell.hasDate ||
                            cell.words.size() > 6 || bestScore >= 4) continue;
                    Matcher matcher;
                    // The label test runs before the number test, so a cell such as Account No
                    // 12345678 labels itself.
                    if (accountKeywordPattern.matcher(cell.lowerOutput).find())
                        accountLabel = cell;
                    // Text that is wholly a phone number, such as 312-555-0100, is not a
                    // candidate.
                    if (((matcher = accountNumberPattern.matcher(cell.text)).find()) &&
                            (!phonePattern.matcher(cell.text).find())) {
                        int score = 0;
                        String candidate = matcher.group("ac").trim();

                        /* A digits-only candidate on a cell that also matches the end pattern scores lower. */
                        if ((candidate.matches(patterns.digitsText)) &&
                                (patterns.accountNumberEndPattern.matcher(cell.text)
                                        .find()))
                            score--;
                        // Separators are dropped before the length checks and comparison, so
                        // 1234-5678 and 1234 5678 both become 12345678.
                        candidate = candidate.replaceAll("[\\- ]", "");
                        // A label carried over from the narrow rows above is borrowed only for a
                        // cell it overlaps, as judged by overlapsBy.
                        if (accountLabel == null && previousLabel != null) {
                            if (previousLabel.overlapsBy(cell, 4))
                                accountLabel = previousLabel;
                        }
                        if (accountLabel != null) {
                            score++;
                            if (numberKeywordPattern.matcher(accountLabel.lowerOutput).find())
                                score++;
                        }
                        // Example: cell Account No 1234-5678-9012 gets 1 for the label, 1 for no,
                        // 1 for its 12 digits being at least 8 and 1 for being at most 16, total
                        // 4, which ends the search.
                        if (candidate.length() >= 8) score++;
                        if (candidate.length() <= 16) score++;
                        /* Boost the score if this number was seen previously. */
                        if (candidate.equals(bestAccountNumber)) {
                            // Each repeat raises bestScore by one, moving the search toward the
                            // cutoff of 4 even when the repeat's own score is lower.
                            bestScore++;
                            score++;
                        }

                        if (score > bestScore) {
                            bestScore = score;
                            bestAccountNumber = candidate;
                        }
                    }
                }
            }
        }

        // The fallback domain is used only when no www domain was found.
        if (bankUrl.length() == 0) bankUrl = fallbackUrl;
        if (bankUrl.length() > 0)
            parser.translate(new StringBuilder().append("Bank Url: ").append(bankUrl).toString());
        // An accountNumber already set is kept; the best candidate fills it only when empty.
        if (accountNumber.length() == 0) {
            accountNumber = bestAccountNumber;
        }
        parser.translate(new StringBuilder().append("Got account number: ").
            append(accountNumber).toString());

        for (Iterator ownerIterator = owners.iterator(); ownerIterator.hasNext(); ) {
            String owner = (String)ownerIterator.next();
            parser.translate("Owner: ".concat(String.valueOf(owner)));
        }
    }

    final String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Closes the current group: with three or more lines it becomes owners, and if its last line
     * in upper case matches accountNumberEndPattern the header search ends; shorter groups are
     * dropped.
     */
    private void finishHeaderGroup()
    {
        TextCell lastCell;
        if (headerGroup.size() >= 3) {
            lastCell = (TextCell)headerGroup.get(headerGroup.size() - 1);
            if (config.accountNumberEndPattern.matcher(lastCell.text.toUpperCase()).find())
                accountLabelFound = true;
            owners = new ArrayList();
            for (TextCell cell : (ArrayList<TextCell>) headerGroup)
                owners.add(cell.text);
        }
        headerGroup = new ArrayList();
    }
    private static String excludedSourceRegex = ".*(www\\.finra\\.org|www\\.sipc\\.org|www\\.fscs\\.org\\.uk).*";

    /**
     * Matches only when the whole text is a phone number, with optional leading 1 or +1.
     */
    private static Pattern phonePattern = Pattern.compile(
        "^(\\+?1[-. ])?\\d{3}[-. ]\\d{3}[-. ]\\d{4}$");

    /**
     * Maps header lines onto the statement: the first goes to number, middle lines to payee then
     * memo, and the last is split into type, category and action; config must already be set by
     * extractAccountNumber when there are two or more lines.
     */
    public final void fillResult(
            com.dalmezo.convert.util.Statement statement) {
        statement.fileName = bankUrl;
        statement.transactions = owners;
        statement.accountId = accountNumber;
        for (int i = 0; i < owners.size(); i++) {
            String text = (String)owners.get(i);
            if (i == 0)
                statement.number = text;
            else if (i == owners.size() - 1) {
                // Text before the first comma becomes type: Springfield, IL 62704 gives type
                // Springfield and leaves IL 62704.
                if (text.contains(",")) {
                    int chIndex = text.indexOf(",");
                    statement.type = text.substring(0, chIndex);
                    text = text.substring(chIndex + 1).trim();
                } else {
                    statement.type = null;
                }
                String[] fields = text.split("[ ]");
                if (fields.length >= 2) {
                    // When the last field matches digitsText it becomes action and the one before
                    // it category.
                    if (fields[(fields.length - 1)].matches(config.digitsText)) {
                        statement.action = fields[(fields.length - 1)];
                        statement.category = fields[(fields.length - 2)];
                        // With more than two fields and no comma, the leading fields form type:
                        // New York NY 10001 gives type New York, category NY, action 10001.
                        if ((fields.length <= 2)
                                || (statement.type != null))
                            continue;
                        statement.type = fields[0];
                        for (int j = 1; j < fields.length - 2; j++)
                            statement.type = (statement.type + " " + fields[j]);
                    }
                }
            } else if (statement.payee == null) {
                // Lines between first and last fill payee, then memo; any further middle lines are
                // dropped.
                statement.payee = text;
            } else if (statement.memo == null)
                statement.memo = text;
        }
    }
}
