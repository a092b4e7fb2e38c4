/*
 * Holds tax-form patterns: "form" and "schedule" anchored at the start of text, plus identifier
 * and statement phrases.
 */
package com.dalmezo.convert;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Patterns for tax form documents
 */
public final class StatementPatterns2 extends StatementPatterns {

  String formWord = "form", scheduleWord = "schedule";
  Pattern formPattern = Pattern.compile("^" + formWord), schedulePattern = Pattern.compile("^" + scheduleWord);

  Pattern ssnPattern = Pattern.compile("social security number"), einPattern = Pattern.compile("employer identification number"),
      statementPattern = Pattern.compile("statement");

  /**
   * These lists are static, so each construction replaces the lists that are shared by all
   * instances.
   */
  static List patterns, words;

  public StatementPatterns2(String lang) {
    super(lang,false);

    patterns = Arrays.asList(formPattern, schedulePattern, ssnPattern, einPattern, statementPattern);
    words = Arrays.asList();
  }
}
