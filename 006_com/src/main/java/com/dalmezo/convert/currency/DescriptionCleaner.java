package com.dalmezo.convert.currency;

import com.dalmezo.convert.BaseParser;
import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.account.ColumnMapping;
import com.dalmezo.convert.account.TextConverter;
import com.dalmezo.util.PreferenceStore;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Cleans transaction description strings.
 */
public final class DescriptionCleaner extends CleanSettings
{
  /**
   * Punctuation characters.
   */
  public static String punctuationChars = ".,:;?!-";

  /**
   * Regular expression pattern for punctuation characters.
   */
  private static String punctuationPattern = "[\\.,:;\\?!\\-]";

  /**
   * Special characters.
   */
  public static String specialChars = "'\"()[]/\\*+=#";

  /**
   * Regular expression pattern for special characters.
   */
  private static String specialCharsPattern = "['\"\\(\\)\\[\\]\\\\/\\*\\+=#]";

  /**
   * Regular expression pattern for digit.
   */
  private static String digitPattern = "[0-9]";

  /**
   * Regular expression pattern for digits.
   */
  private static String digitsPattern = "[0-9]+";

  /**
   * Regular expression pattern for the start of a word.
   */
  private static String wordStartPattern = "(?:^|\\s)";

  /**
   * Regular expression pattern for the end of a word.
   */
  private static String wordEndPattern = "(?:\\s|$)";

  /**
   * United States state and territory codes.
   */
  private static String stateCodes = "(AL|AK|AZ|AR|CA|CO|CT|DE|FL|GA|HI|ID|IL|IN|IA|KS|KY|LA|ME|MD|MA|MI|MN|MS|" +
      "MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VT|VA|WA|WV|WI|WY|GU|PR|VI)";

  /**
   * Regular expression pattern for US state codes as whole words.
   */
  private static String stateWordPattern = "\\b" + stateCodes + "\\b";

  /**
   * Regular expression pattern for phone numbers.
   */
  private static String phonePattern = "\\+?(1[- ])?([2-8]\\d{2}[. -]|\\([2-8]\\d{2}\\) ?)\\d{3}[. -]?\\d{4}";

  /**
   * Regular expression pattern for unit numbers.
   */
  private static String unitNumberPattern = "#[#0-9]*";

  /**
   * Regular expression pattern for unit words.
   */
  private static String unitWordPattern = "[a-zA-Z]*" + unitNumberPattern;

  /**
   * Creates a description cleaner.
   */
  public DescriptionCleaner()
  {
  }

  /**
   * Creates a description cleaner.
   *
   * @param settings The PreferenceStore object currently in use.
   */
  public DescriptionCleaner(final PreferenceStore settings)
  {
    if (settings != null)
      load(settings);

    // Patterns are compiled even without settings; the no-argument constructor compiles nothing.
    compilePatterns();
  }

  /**
   * Compiles the label substitution regular expression patterns.
   */
  public final void compilePatterns()
  {
    for (ColumnMapping map : (ArrayList<ColumnMapping>) rules)
    {
      try
      {
        if (map != null && map.label != null && map.label.length() >= 2)
        {
          // The label is lowercased because normalize matches it against a lowercased copy of the
          // description; an uppercase literal could never match.
          String pat = map.label.trim().toLowerCase();

          if (pat.startsWith("/") && pat.endsWith("/"))
          {
            // Use the text between the slashes as a regular expression.
            pat = pat.substring(1, pat.length() - 1);
          }
          else
          {
            // Translate the simple pattern, which may contain wildcards, into a regular expression.
            pat = pat.replaceAll("\\.", "\\\\.").replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)");
            // Dots and parentheses are escaped first, so the "." added here stays a wildcard.
            // "a.b?" becomes "a\.b.?": a literal dot, then one optional character of any kind.
            pat = pat.replaceAll("\\?", ".?");
            // This must run before the leading-star rule below: that rule inserts "\w*", whose
            // star this one would rewrite again. The lookbehind leaves a star at position 0 for
            // that rule.
            pat = pat.replaceAll("(?<!^)\\*", "\\\\w*\\\\b");
            // A leading star matches the start of a word. "amzn*" becomes "\bamzn\w*\b" and
            // "*mart" becomes "\b\w*mart".
            pat = pat.replaceAll("^\\*", "\\\\b\\\\w*");

            // Prepend the word boundary for the simple patterns.
            pat = "\\b" + pat;
          }

          map.note = pat;

          map.pattern = Pattern.compile(pat);
        }
      }
      catch (PatternSyntaxException ex)
      {
        // Disable patterns that aren't valid.
        map.note = "";
        // A null pattern makes normalize skip this mapping.
        map.pattern = null;
      }
    }
  }

  /**
   * Normalizes the text of a description.
   *
   * @param s The string to normalize.
   * @param converter The converter to use, or null to not use one.
   * @return The normalized text.
   */
  public final String normalize(final String s, final TextConverter converter)
  {
    // Apply the converter.
    String desc = s;
    if (noDates)
    {
      TextConverter conv = converter;
      if (conv == null) conv = null;
      if (conv != null) desc = conv.convert(desc);
    }

    // Remove amounts.
    if (noCurrency)
    {
      // The pattern eats the whitespace on both sides, so a match must be a whole word bounded by
      // whitespace or the ends of the text.
      desc = desc.replaceAll(wordStartPattern + BaseParser.amountRegex + wordEndPattern, " ").trim();
    }

    // Remove phone numbers.
    if (noPhones)
    {
      desc = desc.replaceAll(wordStartPattern + phonePattern + wordEndPattern, " ").trim();
    }

    // Remove state codes.
    if (noStates)
    {
      // The match is case-sensitive, so only uppercase codes are removed; it runs before any case
      // change.
      desc = desc.replaceAll(wordStartPattern + stateWordPattern + wordEndPattern, " ").trim();
    }

    // Remove unit numbers.
    if (noPrefixNumbers)
    {
      String[] words = desc.split(" ");
      String unitWords = "";
      for (String w : words)
      {
        // Letters followed by a number sign lose the number part: "APT#12" becomes "APT", and
        // "#12" becomes empty and is dropped.
        if (w.matches(unitWordPattern))
          w = w.replaceAll(unitNumberPattern, "");
        if (w.length() > 0)
          unitWords = unitWords + w + " ";
      }

      desc = unitWords.trim();
    }

    // Remove punctuation characters.
    if (noPunctuation)
      desc = desc.replaceAll(punctuationPattern, " ");

    // Remove special characters.
    if (noSpecial)
      desc = desc.replaceAll(specialCharsPattern, "");

    // Remove the digits from number-sign words that aren't all digits.
    if (noNumbers)
    {
      String[] words = desc.split(" ");
      String unitWords = "";
      for (String w : words)
      {
        if (w.matches(unitNumberPattern) && !w.matches(digitsPattern))
          w = w.replaceAll(digitPattern, "");
        unitWords += w + " ";
      }
      desc = unitWords.trim();
    }

    // Collapse and trim spaces.
    if (compress)
      desc = desc.replaceAll("\\s+", " ").trim();

    // Remove short words.
    if (smallNumbers > 0 || smallWords > 0)
    {
      String[] words = desc.split(" ");
      String newDesc = "";
      for (String w : words)
      {
        // Both limits are strict: with smallWords 2, "AT" is dropped and "ATM" kept. An
        // all-digit word must also be longer than smallNumbers.
        if ((smallWords == 0 || w.length() > smallWords) &&
            (!w.matches(digitsPattern) || w.length() > smallNumbers))
        {
          newDesc = newDesc + w + " ";
        }
      }
      desc = newDesc.trim();
    }

    // Remove long numbers.
    if (maxNumericLength > 0)
    {
      String[] words = desc.split(" ");
      String newDesc = "";
      for (String w : words)
      {
        // Only all-digit words are limited: with maxNumericLength 4, "1234" is kept and "12345"
        // dropped.
        if (w.length() <= maxNumericLength || !w.matches(digitsPattern))
          newDesc = newDesc + w + " ";
      }
      desc = newDesc.trim();
    }

    // Change the case.
    if (caseMode != 0)
    {
      String[] words = desc.split(" ");
      String newDesc = "";
      for (String w : words)
      {
        // Single-character words keep their case. Negative caseMode lowercases, 1 capitalizes the
        // first letter, 2 uppercases, and other positive values change nothing.
        if (w.length() > 1)
        {
          if (caseMode < 0)
            w = w.toLowerCase();
          if (caseMode == 1)
            w = w.substring(0, 1).toUpperCase() + (w.length() > 1 ? w.substring(1).toLowerCase() : "");
          if (caseMode == 2)
            w = w.toUpperCase();
        }
        newDesc = newDesc + w + " ";
      }
      desc = newDesc.trim();
    }

    // Remove words that are repeated in sequence.
    if (noRepeats)
    {
      String[] words = desc.split(" ");
      String newDesc = "";
      String prevWord = "";
      for (String w : words)
      {
        // The comparison ignores case and prevWord moves on even when a word is dropped, so "PAY
        // pay PAY" becomes "PAY".
        if (!w.equalsIgnoreCase(prevWord))
          newDesc = newDesc + w + " ";
        prevWord = w;
      }
      desc = newDesc.trim();
    }

    // Process aliases.
    for (ColumnMapping map : (ArrayList<ColumnMapping>) rules)
    {
      if (map != null && map.pattern != null && desc != null)
      {
        // Replace the first match of the label in the lowercase text with the alias.
        String alias = map.alias == null ? "" : map.alias;
        // Mappings run in list order, each on the output of the one before, and only the first
        // match of each is replaced. The match offsets from the lowercased copy are used to cut
        // the original text.
        Matcher matcher = map.pattern.matcher(desc.toLowerCase());
        if (matcher.find())
          desc = (desc.substring(0, matcher.start()) + alias + desc.substring(matcher.end())).trim();
      }
    }

    return desc;
  }

  /**
   * Loads this object's list of alias entries.
   */
  @Override
  public final void loadEntries()
  {
    // Copying into a new list means changes to rules leave the sourceEntries list itself
    // unchanged.
    rules = sourceEntries != null ? new ArrayList<ColumnMapping>(sourceEntries) : new ArrayList<ColumnMapping>();
  }
}
