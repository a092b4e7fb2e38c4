package com.dalmezo.convert;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;

import com.dalmezo.app.Account;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.StatementResult;

/**
 * Abstract class serving as the base for all PDF parsers
 */
public abstract class PdfConverter {

  ConversionOptions options;
  Account reporter;
  OutputStream output;
  ConversionEngine logger;
  ProgressListener settings;

  /**
   * Fallback scale for rows whose page has no entry in scales; positions are divided by it, so it
   * must not be zero.
   */
  private float defaultScale = 0.24f;
  ArrayList scales = new ArrayList();

  /**
   * Creates a PdfConverter to convert a table in the PDF file to columns of the CSV file.
   *
   * @param logger		Logger class for writing out debugging messages
   * @param settings        progress listener
   * @param reporter        report information back to the user
   * @param output        the CSV output stream -- positions are dumped into this if non-null.
   * @param options        conversion options
   */
  public PdfConverter(ConversionEngine logger, ProgressListener settings, Account reporter, OutputStream output, ConversionOptions options) {
    this.logger = logger;
    this.settings = settings;
    this.reporter = reporter;
    this.options = options;

    this.output = output;
  }

  /**
   * Dumps the position of this row to the CSV output stream
   *
   * @param pdfRow        PDF row
   * @param csvRow        CSV row number
   */
  final void writeRow(Row pdfRow, int csvRow) {
    if (output != null) {
      try {
        // Use the scale of the row's page if it is known
        float scale = defaultScale;

        // Only an index inside scales is used, so a row on a page without a recorded scale gets
        // the default.
        if (pdfRow.page >= 0 && pdfRow.page < scales.size())
          scale = (Float) scales.get(pdfRow.page);

        StringBuilder s = new StringBuilder();
        // Columns are CSV row, 1-based page, then left, top, right and bottom of the row.
        s.append(csvRow).append(",").append(pdfRow.page + 1).append(",");
        // Vertical positions carry 1000 units per page, so this subtracts them to get a page-local
        // value. For example, page index 1, top 1240, scale 0.24 gives (1240 - 1000) / 0.24 =
        // 1000. Left and top are truncated.
        s.append((int) (pdfRow.left / scale)).append(",").append((int) ((pdfRow.top - 1000 * pdfRow.page) / scale)).append(",");
        // The right edge gets 0.5 added before the int cast, so it rounds to nearest.
        s.append((int) (pdfRow.right / scale + 0.5)).append(",").append((int) ((pdfRow.bottom - 1000 * pdfRow.page) / scale + 0.5)).append("\n");
        // A failed write is ignored, so dumping positions never stops the conversion.
        output.write(s.toString().getBytes());
      } catch (IOException ioe) {
      }
    }
  }

  /**
   * Reports a conversion failure to the user and returns an empty result.
   */
  StatementResult reportFailure(String err) {

    if (reporter != null) {
      // If error message starts with a +, it is a reason to be put on the header line
      if (err != null && err.startsWith("+"))
        reporter.setHeaderReason(err.substring(1));

      // A null message, or one starting with "+", shows the generic text; the "+" text went to the
      // header reason above.
      reporter.setMessage((err == null || err.startsWith("+")) ? "No information was found in the PDF file" : err);

      // The troubleshooting tip is left out only when the message contains "Unknown".
      if (err == null || !err.contains("Unknown"))
        reporter.addInfo("Refer to the Help file for troubleshooting tips.\n");
    }

    // The failure result is always empty: zero count, null and an empty string.
    return new StatementResult(0, null, "");
  }

  /**
   * Processes a String into a list of words to check and adds them to the given set.
   */
  protected static void collectWords(TreeSet wordSet, String s) {
    // Turn any \\d \\b \\w etc into simpler things

    String lowercase = s.toLowerCase();
    // Regex escapes are blanked first so their letter cannot join the next word. For example,
    // "\dcheck" would otherwise yield "dcheck".
    lowercase = lowercase.replaceAll("(\\\\d|\\\\w|\\\\b|\\\\s)", " ");
    // Splitting on word boundaries also yields the separators; line 102 keeps only letter runs of
    // at least 3.
    String[] res = lowercase.split("\\b");

    // Now consider making an s-form
    for (String w : res) {
      if (w.matches("^[a-zA-Z]{3,}$")) {
        wordSet.add(w);
        // Adds the singular, e.g. "checks" gives "check", but "class", "bonus" and "basis" are
        // kept whole.
        if (w.length() > 3 && w.endsWith("s") &&
            !w.endsWith("ss") & !w.endsWith("us") & !w.endsWith("is"))
          wordSet.add(w.substring(0, w.length() - 1));
      }
    }
  }
}
