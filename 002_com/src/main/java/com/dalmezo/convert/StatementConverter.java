package com.dalmezo.convert;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds lowercase patterns for form headings.
 */
public final class StatementConverter extends BankStatementPatterns
{
  String formPrefix = "form";
  String schedulePrefix = "schedule";
  Pattern formPattern = Pattern.compile("^" + this.formPrefix);
  Pattern schedulePattern = Pattern.compile("^" + this.schedulePrefix);
  Pattern ssnPattern = Pattern.compile("social security number");
  Pattern einPattern = Pattern.compile("employer identification number");
  Pattern statementPattern = Pattern.compile("statement");
  /**
   * A number right after one of these words refers to a page, form, line or catalogue number,
   * not to an item of the form, e.g. "see line 7" or "Cat. No. 11320".
   */
  Pattern itemExclusionPattern = Pattern.compile("\\b(page|form|schedule|see|line|lines|part|box|cat\\. ?no|omb no|rev)\\.?:?$");
  static List patterns;
  static List words;

  public StatementConverter(String paramString)
  {
    super(paramString, false);
    // Each new instance overwrites the shared static lists used by PinPointRowConverter.getWords;
    // the word list is empty.
    patterns = Arrays.asList(new Pattern[] { this.formPattern, this.schedulePattern, this.ssnPattern, this.einPattern, this.statementPattern });
    words = Arrays.asList(new String[0]);
  }
}
