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
