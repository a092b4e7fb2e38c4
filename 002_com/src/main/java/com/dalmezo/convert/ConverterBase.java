/*
 * Shared base for converters. It keeps the output stream, listener and settings given at
 * construction. writeRow writes a row's page position as one comma-separated line, scaled back to
 * page-image pixels. reportError sends a failure message to the listener and turns it into a
 * result code, and addWords turns pattern text into a set of lowercase words. Subclasses fill
 * pageScales with one entry per page, in page order, before writeRow reads it.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.StatusListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;

public abstract class ConverterBase
{
  OutputStream output = null;
  BaseParser settings = null;
  ProgressCallback tracker = null;
  StatusListener log = null;
  ParserSettings reporter = null;
  /**
   * 0.24 equals 72/300, the scale of a 300 dpi page image. It is used when a row's page has no
   * entry in pageScales.
   */
  private float defaultScale = 0.24F;
  ArrayList pageScales = new ArrayList();

  public ConverterBase(BaseParser paramBaseParser, ProgressCallback paramProgressCallback, StatusListener paramStatusListener, OutputStream paramOutputStream, ParserSettings paramParserSettings)
  {
    this.settings = paramBaseParser;
    this.tracker = paramProgressCallback;
    this.log = paramStatusListener;
    this.reporter = paramParserSettings;
    this.output = paramOutputStream;
  }

  final void writeRow(Row paramRow, int paramInt)
  {
    if (this.output != null)
      try
      {
        // coordinates are written in pixels of the page image
        float f = this.defaultScale;
        // Example: snapIndex 1, scale 0.24 and snapMinX 1240 give (1240 - 1000) / 0.24 = 1000,
        // because each page index adds 1000 to the X values. Minimums are truncated and maximums
        // are rounded by adding 0.5.
        if ((paramRow.snapIndex >= 0) && (paramRow.snapIndex < this.pageScales.size()))
          f = ((Float)this.pageScales.get(paramRow.snapIndex)).floatValue();
        this.output.write((paramInt + "," + (paramRow.snapIndex + 1) + "," + (int)(paramRow.snapMinLeft / f) + "," + (int)((paramRow.snapMinX - 1000 * paramRow.snapIndex) / f) + "," + (int)(0.5D + paramRow.snapMaxRight / f) + "," + (int)(0.5D + (paramRow.snapMaxX - 1000 * paramRow.snapIndex) / f) + "\n").getBytes());
      }
      catch (IOException localIOException)
      {
      }
  }

  Statement reportError(String paramString)
  {
    if (this.log != null)
    {
      // A message starting with '+' is a caution: the rest of it goes to onCaution, and the error
      // line shows the default text, as it also does for a null message.
      if ((paramString != null) && (paramString.startsWith("+")))
        this.log.onCaution(paramString.substring(1));
      this.log.onError((paramString != null) && (!paramString.startsWith("+")) ? paramString : "No information was found in the PDF file");
      // The help hint is skipped only for messages that contain 'Unknown'.
      if ((paramString == null) || (!paramString.contains("Unknown")))
        this.log.onInfo("Refer to the Help file for troubleshooting tips.\n");
    }
    // A message ending in '?' yields code -401; any other message, and null, yields 0.
    return new Statement((paramString != null) && (paramString.endsWith("?")) ? -401 : 0, null, "");
  }

  protected static void addWords(TreeSet paramTreeSet, String paramString)
  {
    String[] arrayOfString1;
    int j;
    // Escapes written as \d, \w, \b and \s in the pattern source are replaced by spaces so their
    // letters don't form words, then the text is split at word boundaries.
    String[] arrayOfString2 = arrayOfString1 = paramString.toLowerCase().replaceAll("(\\\\d|\\\\w|\\\\b|\\\\s)", " ").split("\\b");
    int i = arrayOfString1.length;
    for (j = 0; j < i; j++)
    {
      String str;
      if ((str = arrayOfString2[j]).matches("^[a-zA-Z]{3,}$"))
      {
        paramTreeSet.add(str);
        // Tokens of three or more letters are kept. A token longer than three that ends in s, but
        // not in ss, us or is, also adds its singular: 'charges' adds 'charge', while 'class' and
        // 'bonus' add nothing more.
        if ((str.length() > 3) && (str.endsWith("s")) && (((str.endsWith("ss") ? 0 : 1) & (str.endsWith("us") ? 0 : 1) & (str.endsWith("is") ? 0 : 1)) != 0))
          paramTreeSet.add(str.substring(0, str.length() - 1));
      }
    }
  }
}
