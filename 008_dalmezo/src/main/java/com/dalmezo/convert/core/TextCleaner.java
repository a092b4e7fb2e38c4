package com.dalmezo.convert.core;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.dalmezo.util.ImportOptions;
import com.dalmezo.convert.TextPatterns;
import com.dalmezo.convert.text.CleanupRule;
import com.dalmezo.convert.text.Normalizer;
import com.dalmezo.convert.text.TextProcessor;

/**
 * Applies the option-driven cleanups in a fixed order, then the cleanup rules in list order, each
 * working on the previous result.
 */
public final class TextCleaner extends TextProcessor {
    public static String punctuation =".,:;?!-";
    private static String punctuationPattern="[\\.,:;\\?!\\-]";
    /**
     * Lists the same characters as quotePattern, so both must be changed together.
     */
    public static String quoteChars="'\"()[]/\\*+=#";
    private static String quotePattern="['\"\\(\\)\\[\\]\\\\/\\*\\+=#]";
    private static String digitPattern="[0-9]";
    private static String digitsPattern="[0-9]+";
    private static String wordStartRegex="(?:^|\\s)";
    private static String wordEndRegex="(?:\\s|$)";
    private static String stateCodes="(AL|AK|AZ|AR|CA|CO|CT|DE|FL|GA|HI|ID|IL|IN|IA|KS|KY|LA|ME|MD|MA|MI|MN|MS|MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VT|VA|WA|WV|WI|WY|DC|PR|VI|BC|MB|NB|NL|NT|NS|NU|ON|PE|QC|SK|YT)";
    private static String stateCodePattern="\\b"+stateCodes+"\\b";
    /**
     * North American numbers whose area code starts with 2-8, such as "(555) 123-4567" or "+1
     * 555.123.4567". The area code is required.
     */
    private static String phonePattern="\\+?(1[- ])?([2-8]\\d{2}[. -]|\\([2-8]\\d{2}\\) ?)\\d{3}[. -]?\\d{4}";
    private static String hashTagPattern="#[#0-9]*";
    /**
     * Letters followed by a hashtag, so "store#123" is reduced to "store".
     */
    private static String hashTagWordPattern="[a-zA-Z]*"+hashTagPattern;
    
    public TextCleaner(ImportOptions options) {
        super();
        
        if (null!=options) {
            applyOptions(options);
        }
        
        compileRules();
    }
    /**
     * Does not compile the rules. Until compileRules runs, rules without a compiled pattern are
     * skipped by clean.
     */
    public TextCleaner() {
    }
    
    public final void compileRules() {
        // compile regular expressions so we can match them faster while processing
        for (CleanupRule cr : (ArrayList<CleanupRule>) rules) {
            try {
                // Match text shorter than two characters is never compiled, so that rule never
                // applies.
                if (cr!=null && cr.matchText!=null && cr.matchText.length()>=2) {
                    String canonicalPattern=cr.matchText.trim().toLowerCase();
                    // Look for pattern expressed as a regular expression
                    if (canonicalPattern.startsWith("/") && canonicalPattern.endsWith("/")) {
                        canonicalPattern=canonicalPattern.substring(1,canonicalPattern.length()-1);
                    } else {
                        // Plain text becomes a regex that is anchored only at the word start.
                        // "ach*" becomes \bach\w*\b, "*mart" becomes \b\b\w*mart, and "gr?y"
                        // becomes \bgr.?y. "amazon" with no wildcard also matches the start of
                        // "amazonia".
                        canonicalPattern=
                        // word boundary at start of expression
                        "\\b"+
                        
                        // quote the period
                        canonicalPattern.replaceAll("\\.","\\\\.")

                        // quote the parentheses
                        .replaceAll("\\(","\\\\(")
                        .replaceAll("\\)","\\\\)")

                        // question mark matches any single character, optionally
                        .replaceAll("\\?", ".?")

                        // convert * to \w* anywhere other than the first
                        // character, and a leading * to a word prefix
                        .replaceAll("(?<!^)\\*","\\\\w*\\\\b")
                        .replaceAll("^\\*","\\\\b\\\\w*");
                    }
                    cr.regex=canonicalPattern;
                    cr.compiled=Pattern.compile(canonicalPattern);
                }
            } catch (PatternSyntaxException e) {
                // skip invalid patterns
                cr.regex="";
                cr.compiled=null;
            }
        }
    }
    
    /**
     * The order matters. The word removals and hashtag handling run before punctuation and quote
     * removal, which would otherwise strip the separators and "#" they rely on.
     */
    public final String clean(String text,Normalizer transactionCleanup) {
        if (useNormalizer) {
            if (null==transactionCleanup) transactionCleanup=null;
            if (transactionCleanup!=null) {
                text=transactionCleanup.normalize(text);
            }
        }

        // Remove words matched by the shared removal pattern
        if (removeNames) {
            // The surrounding whitespace is consumed along with the match and replaced by a single
            // space.
            text=text.replaceAll(wordStartRegex+TextPatterns.removalRegex+wordEndRegex," ").trim();
        }
        
        if (removePhoneNumbers) {
            text=text.replaceAll(wordStartRegex+phonePattern+wordEndRegex," ").trim();
        }
        
        if (removeStateCodes) {
            text=text.replaceAll(wordStartRegex+stateCodePattern+wordEndRegex," ").trim();
        }
        
        if (removeHashTagWords) {
            String[] frags=text.split(" ");
            String result="";
            for (String frag : frags) {
                // A fragment left empty, such as "#12", is dropped along with its space.
                if (frag.matches(hashTagWordPattern)) frag=frag.replaceAll(hashTagPattern,"");
                if (frag.length()>0) result+=frag+" ";
            }
            text=result.trim();
        }
        
        // remove punctuation
        if (removePunctuation) {
            // Punctuation becomes a space rather than being deleted, so "a.b" turns into "a b".
            text=text.replaceAll(punctuationPattern," ");
        }
        
        // remove quotes, brackets. Not careful!
        if (removeQuotes) {
            text=text.replaceAll(quotePattern,"");
        }
                
        if (stripHashTagDigits) {

            // remove digits inside of a hashtag (# or ##), leaving other junk.
            String frags[]=text.split(" ");
            String result="";
            
            for (String frag : frags) {
                // For example, "#12" becomes "#".
                if (frag.matches(hashTagPattern) && !frag.matches(digitsPattern)) { // hash tag that isn't all digits
                    frag=frag.replaceAll(digitPattern,""); // strip all digits
                }

                result+=frag+" ";
            }
            text=result.trim();
        }
        
        // compress whitespace
        if (compressWhitespace) {
            text=text.replaceAll("\\s+"," ").trim();
        }
        
        // drop words and numbers that are too short
        if (minNumberLength>0 || minWordLength>0) {
            // A word survives only if it is strictly longer than minWordLength, so a minimum of 2
            // drops "at". An all-digit token must also be longer than minNumberLength.
            String frags[]=text.split(" ");
            String result="";
            
            for (String frag : frags) {
                // zero minimum word length means no word length limit
                if (minWordLength==0 || frag.length()>minWordLength) { // length allowed
                    if (!frag.matches(digitsPattern) || frag.length()>minNumberLength) {
                        result+=frag+" ";
                    }
                }
            }
            text=result.trim();
        }
        
        // drop numbers that are too long
        if (maxNumberLength>0) {
            String frags[]=text.split(" ");
            String result="";
            
            for (String frag : frags) {
                // Only all-digit tokens are limited. With a maximum of 6, "1234567" is dropped but
                // "ab1234567" is kept.
                if (frag.length()<=maxNumberLength || !frag.matches(digitsPattern)) {
                    result+=frag+" ";
                }
            }
            text=result.trim();
        }
        
        // case change all words
        if (caseMode!=0) {
            String frags[]=text.split(" ");
            String result="";
            
            for (String frag : frags) {
                if (frag.length()>1) {
                    // lower case
                    if (caseMode<0) {
                        frag=frag.toLowerCase();
                    }
                    
                    // title case
                    if (caseMode==1) {
                        frag=frag.substring(0,1).toUpperCase()+
                        (frag.length()>1 ? frag.substring(1).toLowerCase() : "");
                    }
                    
                    // upper case
                    if (caseMode==2) {
                        frag=frag.toUpperCase();
                    }
                }

                result+=frag+" ";
            }
            text=result.trim();
        }
        
        // Remove duplicate words
        if (removeDuplicateWords) {
            // Only consecutive repeats are removed, ignoring case, and the first spelling is kept.
            // "Pay pay to" becomes "Pay to".
            String frags[]=text.split(" ");
            String result="";
            String lastFrag="";
            
            for (String frag : frags) {
                if (!frag.equalsIgnoreCase(lastFrag)) {
                    result+=frag+" ";
                }
                lastFrag=frag;
            }
            text=result.trim();
        }

        for (CleanupRule cr : (ArrayList<CleanupRule>) rules) {
            // replace the first match of the rule and trim the result
            if (cr!=null && cr.compiled!=null && text!=null) {
                Pattern pattern=cr.compiled;
                String replaceWith=cr.replacement==null ? "" : cr.replacement;
                // Matched against a lowercased copy because the compiled patterns are lowercase.
                // The offsets are then applied to the original text, so casing outside the match
                // is kept.
                Matcher m=pattern.matcher(text.toLowerCase());
                if (m.find()) {
                    // Only the first match is replaced, and the result is trimmed. A rule
                    // "pos" with an empty replacement turns "POS  Coffee" into "Coffee".
                    text=(text.substring(0,m.start())+replaceWith+text.substring(m.end())).trim();
                }
            }
        }
        
        return text;
    }
    
    @Override
    public final void resetRules() {
        // Copies baseRules into a new list, so later changes to the rule list leave baseRules
        // unchanged.
        this.rules=new ArrayList(this.baseRules);
    }
}
