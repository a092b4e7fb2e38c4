/*
 * Base for converters that read a QTInput, keeping its stream and length, with helpers for parsing
 * whole numbers, naming spreadsheet columns and matching money amounts. Subclasses override
 * convert; this version returns a ConvertResult built from 0. inputName is static, so each new
 * converter overwrites the name every instance sees.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.util.BKProgressUpdate;
import com.dalmezo.convert.util.ConvertResult;
import com.dalmezo.convert.util.QTInput;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class BaseConverter {
  QTInput source;
  InputStream inputStream;
  long inputLength;
  public static String inputName;
  public static int bufferSize = 8;
  protected boolean enabled = true;
  ArrayList entries;
  int count;
  private static String currencySymbols = "\u0080\u00a3\u00a4\u00a5";
  private static String currencyClass = "$" + currencySymbols;
  public Pattern codePattern = Pattern.compile("\\b[i-u]{2,5} ");
  /**
   * Up to three currency, sign, '?', '(' or space characters come first. Then either groups of
   * three digits split by '.', ',', apostrophe or space, or plain digits. Last comes a required
   * two-digit decimal with '.' or ',' and an optional trailing '-', '+' or ')'. "$1,234.56" and
   * "1.234,56-" both match.
   */
  public static String amountRegex = "[" + currencyClass + "\\-+?( ]{0,3} ?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))([\\.,]\\d{2}[-+)]?)";
  private static String dotDecimalRegex = "[$\u00a3\\-+?( ]{0,3} ?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))(\\.\\d{2}[-+)]?)";
  private static String dotTrailingRegex = "[$\\-?( ]{0,3} ?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))(\\.)(\\d{0,2})\\)?";
  private static String commaDecimalRegex = "[" + currencySymbols + "\\-+?( ]{0,3} ?(\\d{1,3}([\\.' ]\\d{3})*|(\\d*))(\\,\\d{2}[-+)]?[\u0080\u00a4\u00a5E]?)";
  private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

  public BaseConverter(QTInput source2, String name) {
    this(source2, name, null);
  }

  private BaseConverter(QTInput source2, String name, ArrayList details) {
    this.source = source2;
    this.inputStream = source2.is;
    this.inputLength = source2.length;
    inputName = name;
    this.entries = null;
  }

  /**
   * Surrounding spaces are trimmed, and text that is not an int, such as "12a", gives 0; s must
   * not be null.
   */
  public static int parseIntOrZero(String s)
  {
    int i = 0;
    try {
      i = Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
    }
    return i;
  }

  /**
   * 0 gives "A", 25 "Z", 26 "AA" and 701 "ZZ"; negatives give "", and the table covers n only up
   * to 701.
   */
  public final String columnLetters(int n) {
    String s = "";
    if (n >= 0) {
      if (n >= 26) {
        s = s + this.letters[(n / 26 - 1)];
      }
      s = s + this.letters[(n % 26)];
    }
    return s;
  }

  public ConvertResult convert(BaseAccountWriter out, BKProgressUpdate progress) {
    return new ConvertResult(0);
  }

  static {
    Pattern.compile("\\b([o-u]{2} ){2}\\d{1,3} ");

    new StringBuilder(".*[").append(currencyClass).append("] *$");
    Pattern.compile("^" + dotDecimalRegex + "$");
    Pattern.compile("^" + dotDecimalRegex + "$");
    Pattern.compile("^" + commaDecimalRegex + "$");
    Pattern.compile("^" + dotTrailingRegex + "$");
  }
}
