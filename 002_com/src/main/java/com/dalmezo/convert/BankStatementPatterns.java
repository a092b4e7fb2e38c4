/*
 * Holds the regular expressions that recognize parts of statement text, one compiled Pattern per
 * field: section headings, balance captions, check and account numbers, page markers and totals.
 * Field initializers first build an English set. The constructor then replaces most of these
 * patterns for French, Spanish or German. Next it builds the six credit and debit patterns from
 * keyword strings chosen by the language branch. Last, it collects patterns into allPatternsList,
 * the raw keyword strings into keywordList, and the opening and closing balance patterns into
 * balanceBoundaryPatterns. Only headerWordPattern sets a case-insensitive flag, so every other
 * pattern's lowercase words match only lowercase text.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.util.RegexStrings;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Bank statement patterns.
 */
public class BankStatementPatterns
{
    /**
     * Each keyword pattern is wrapped in \b on both sides, so find() hits only whole words: "fee"
     * matches in "monthly fee" but not in "feed".
     */
    Pattern grossFeePattern = Pattern.compile("\\b(gross|fee)\\b");
    Pattern netPattern = Pattern.compile("\\b(net)\\b");
    /**
     * Finds check or cheque words, singular or plural, anywhere in a line, e.g. "checks paid";
     * because "checks?" is the first alternative, it already matches the leading word of the
     * longer phrases listed after it.
     */
    Pattern checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
    /**
     * Matches "transaction", "transactions", "activity" or "history" as whole words, as in
     * "account history".
     */
    Pattern transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
    /**
     * Matches "balance" or "balances" as a word, e.g. in "daily balance"; the French branch swaps
     * in "solde" and the Spanish one adds "saldo".
     */
    Pattern balancePattern = Pattern.compile("\\b(balance|balances)(\\b|\\()");
    Pattern positionsPattern = Pattern.compile("\\b(positions)\\b");
    /**
     * A broad list of words found in totals, notices and instructions, such as "subtotal", "due
     * date", "page" or "interest rates"; the " number" entry carries a leading space, so it needs
     * a word character, then a space, before "number", as in "account number".
     */
    Pattern totalsPattern = Pattern.compile("\\b(total|subtotal|mail|mailed|due date|minium|previous|at least|deferred|please|make|outstanding|instructions|accounts|sequence|sequential|how do you|brought forward|if you would|like information|credit ca?rd|make (checks|cheques) payable to|image|page|account name|account number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no payments|apply today|notice of|loans|points|miles|benefits|csc dma|forward)\\b");
    /**
     * Overlaps with totalsPattern but adds "continued", "how to" and the short word "cr", so a
     * line like "continued on next page" matches here.
     */
    Pattern notePattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward|if you would|like information|make checks payable to|image|page|account name|account number|interest rates|statements|\\* gap)\\b");
    /**
     * Matches direction words including the short forms "db", "cr" and "xfer", as in "atm xfer".
     */
    Pattern debitCreditPattern = Pattern.compile("\\b(debit|credit|transfer|charge|xfer|purchases|atm|db|cr)\\b");
    /**
     * Matches "fees", "charges" or "service" as whole words; the singular "fee" is covered by
     * grossFeePattern instead.
     */
    Pattern feesPattern = Pattern.compile("\\b(fees|charges|service)\\b");
    /**
     * Matches a parenthesized group containing at least one space, e.g. "(see note)"; "(usd)" has
     * no space and is not matched.
     */
    Pattern parenthesizedPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
    /**
     * Needs whitespace on both sides of the label, so in "check no. 1042" it matches " no. "; the
     * label must sit between other text.
     */
    Pattern numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
    /**
     * Matches "ref. no.", "reference no." or "reference number", followed by an optional colon.
     */
    Pattern referenceNumberPattern = Pattern.compile("\\b(ref\\. no.|reference no\\.|reference number)(\\:?|\\b)");
    /**
     * Either word alone is enough, so "balance" also matches here.
     */
    Pattern subtotalBalancePattern = Pattern.compile("\\b(subtotal|balance)\\b");
    Pattern totalPattern = Pattern.compile("\\btotal\\b");
    /**
     * Anchored at the line start only, so "check # 1042 paid" matches the prefix "check #";
     * because "(check|cheque)\s?#" and "(check|cheque) no" come before the bare word, those labels
     * are taken whole when present.
     */
    Pattern checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
    /**
     * The lookbehind skips "check" right after "reverse " and the lookahead skips it right before
     * " deposit", so "mobile check deposit" and "reverse check" give no match while "check 1042"
     * and "cash ck" do.
     */
    Pattern checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft|cash ck)(?!\\sdeposit)\\b");
    /**
     * Anchored only at the start, so "date posted" matches; amountPattern below likewise accepts
     * "amounts".
     */
    Pattern datePattern = Pattern.compile("^date.*");
    Pattern amountPattern = Pattern.compile("^amount");
    /**
     * Matches "transaction number", "reference", "no" or "id" as whole words; the short "no" also
     * hits ordinary prose such as "no fee".
     */
    Pattern referenceIdPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
    /**
     * Matches only a line that is exactly "deposit"; "deposits" fails the $ anchor.
     */
    Pattern depositPattern = Pattern.compile("^deposit$");
    /**
     * Whole-line savings headings with an optional parenthesized tag of one to ten word
     * characters, so "savings (1234)" and "savings summary" match but "savings account 1234" does
     * not.
     */
    Pattern savingsAccountPattern = Pattern.compile("^(savings|savings\\s+account|savings\\s*summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
    /**
     * Whole-line checking headings; "checking account" matches while "checking account summary"
     * does not.
     */
    Pattern checkingAccountPattern = Pattern.compile("^(checking|checking\\s+account|checking\\s+summary|checking activity|one small fee)$");
    /**
     * \s* lets the two parts touch, so both "business line of credit" and "overdraftline of
     * credit" match.
     */
    Pattern creditLinePattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
    /**
     * Matches any line containing "brokerage" as a whole word and captures the entire line in
     * group 1.
     */
    Pattern brokeragePattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
    Pattern accountPositionsPattern = Pattern.compile("^(account positions|portfolio positions)$");
    /**
     * Group 1 captures "daily transaction activity", group 2 any other heading such as "additions
     * and subtractions", and group 3 an optional " for " tail of 5 to 25 characters; in
     * "transaction activity for account 1234" the tail "account 1234" is 12 characters.
     */
    Pattern activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|account\\s+transactions|transaction summary|additions.*subtractions|credits.*debits|activity))( for .{5,25})?$");
    Pattern activityPattern = Pattern.compile("\\b(activity)\\b");
    /**
     * Whole-line balance-summary headings, including "items paid".
     */
    Pattern balanceSummaryPattern = Pattern.compile("^(daily\\s+ledger\\s+balances|daily\\s+balance\\s+summary|account\\s+balance\\s+summary|daily\\s+balances?|statement\\s+summary|balance by date|daily balance information|items paid)$");
    /**
     * Whole-line check-section headings; the first entry accepts any two characters between
     * "checks" and "serial number".
     */
    Pattern checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks|checks? summary|checks in number order|checks in order|checks posted|check clearing summary|checks presented( conventionally)?)$");
    /**
     * Whole-line fee-section headings; "service\s*fees" also accepts "servicefees".
     */
    Pattern feesHeaderPattern = Pattern.compile("^(fees|service\\s*fees|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
    Pattern unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
    /**
     * Label spliced into both account-number patterns below: "account", optionally followed by
     * "no", "no.", "number", "ending in", "ending", "#" or "# -", then an optional colon and
     * spaces, e.g. "account ending in ". Field initializers run top to bottom, so this must stay
     * above the patterns that read it.
     */
    private String accountLabelText = "account( ?(no\\.?|number|ending in|ending|#|# -))?\\s*:?\\s*";
    Pattern accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?|summer travel|line of credit|unsecured line|chek|loan)\\b)");
    /**
     * Anchored at the line start: up to two words of 5 to 12 lowercase letters, each followed by a
     * space, then the account label, then the source of
     * AccountNumberExtractor.accountNumberPattern, as in "business checking account number: "
     * followed by the number. Only its pattern() text is reused, so compile flags of that pattern
     * do not carry over.
     */
    Pattern accountNumberPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountLabelText + AccountNumberExtractor.accountNumberPattern.pattern());
    /**
     * Same pieces anchored at the line end with anything allowed before the label, so the account
     * number must be the last thing on the line.
     */
    Pattern accountNumberSuffixPattern = Pattern.compile(".*" + accountLabelText + AccountNumberExtractor.accountNumberPattern.pattern() + "$");
    /**
     * Matches "number", "#", ":" or "beginning balance" when bounded by a word boundary or
     * whitespace, as in "member number 55".
     */
    Pattern numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:|beginning balance)(\\b|\\s)");
    /**
     * Captures a two-to-four digit id in the named group id after "SUFFIX", "ID" or an opening
     * parenthesis; the lookahead lets a match start at "(" where no word boundary exists. Traced:
     * "(12)" gives id "12" with the closing parenthesis consumed, and "SUFFIX: 05" gives id "05".
     * The label words are uppercase.
     */
    Pattern idSuffixPattern = Pattern.compile("(?:\\b|(?=\\())((SUFFIX|ID|\\()\\s?:?\\s{0,10}\\b)(?<id>([0-9]{2,4}))\\)?");
    /**
     * Captures in group id, at the line end, a two-to-four digit number or a parenthesized code
     * such as "(s01)" or "(s01.5)", after one or two lowercase words; "savings - 0012" yields id
     * "0012" and "share draft (s01)" yields id "(s01)".
     */
    Pattern idWithNamePattern = Pattern.compile("\\b([a-z]{5,}(\\s[a-z]{3,})?)\\b\\s{0,10}(-\\s)?(?<id>([0-9]{2,4}|((:?\\()s\\d\\d(\\.\\d)?(:?\\)))))$");
    /**
     * Mirror of idWithNamePattern with the id first and anchored at the line start: "0012 -
     * savings" gives id "0012"; the separator may be "- ", ": " or just the space.
     */
    Pattern idPrefixPattern = Pattern.compile("^(?<id>([0-9]{2,4}|((:?\\()s\\d\\d(\\.\\d)?(:?\\)))))\\s([-:]\\s)?([a-z]{5,}(\\s[a-z]{3,})?)\\b");
    /**
     * Whole string of 8 to 20 digits, hyphens or x/X, so a masked "xxxx-1234" (9 characters)
     * matches and "1234567" (7) does not.
     */
    Pattern accountNumberDigitsPattern = Pattern.compile("^[0-9-xX]{8,20}$");
    /**
     * Whole-word match; "to" and "from" make this fire on most transfer descriptions, as well as
     * on notice words like "effective" or "annual".
     */
    Pattern transferNotePattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|change|effective|annual|meeting|linked|draft|member number|to|from)\\b)");
    /**
     * Matches "linked ... account" or "account ... linked" with up to 25 letters or spaces
     * between, as in "linked savings account", and also any line containing "%".
     */
    Pattern linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?account|account ([a-z ]{2,25})?linked)\\b)|[%]");
    /**
     * Compiled from RegexStrings sources; every language branch recompiles the same two strings,
     * so these two do not vary with language.
     */
    Pattern utilPatternFirst = Pattern.compile(RegexStrings.primaryRegex);
    Pattern utilPatternSecond = Pattern.compile(RegexStrings.secondaryRegex);
    /**
     * Whole-line balance captions, optionally preceded by text ending in a comma, so "checking,
     * beginning balance" matches with "checking, " in group 1; after "balance on " only characters
     * other than lowercase letters may follow.
     */
    Pattern startingBalancePattern = Pattern.compile("^(.*,\\s*)?(new\\s*balance|balance\\s*forward|balance\\s*brought\\s*forward.*|balance\\s*carried\\s*forward.*|start\\s*balance|starting\\s*balance|.{0,10}opening\\s?balance|brought\\s*forward.*|carried\\s*forward.*|beginning\\s*balance|ending\\s*balance|.{0,10}closing balance.*|ending totals|previous\\s+balance|bal brought forward|monthly\\s+average\\s+balance|monthly aver|monthly aver cr bal|balance (this|last) statement|balance on [^a-z]*)$");
    /**
     * Whole-line totals captions with an optional leading count of one to three digits and an
     * optional trailing colon; "12 total deposits:" matches, with "12 " taken as the count.
     */
    Pattern totalsHeaderPattern = Pattern.compile("^(\\d{1,3} )?(ending\\s*totals?|closing\\s*totals?|transactions this cycle|statement\\s*period|net\\s*amount\\s*of.*|transaction\\s*turnover|totals at end of.*|credit.?payment|purchases and install?ments|total withdrawals and debits|total deposits and credits|total (other )?credits|total (other )?debits|total deposits|card total):?$");
    /**
     * Matches "payment due" or "available credit for cash" anywhere in a line.
     */
    Pattern paymentDuePattern = Pattern.compile("\\b(payment due|available credit for cash)\\b");
    /**
     * Matches "transaction summary" or "account summary" anywhere in a line.
     */
    private Pattern summarySectionPattern = Pattern.compile("\\b(transaction summary|account summary)\\b");
    /**
     * The surrounding ".*" let matches() accept the whole line; "NSF" must be uppercase.
     */
    Pattern nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
    /**
     * Same whole-line form for "overdraft" or "insufficient funds".
     */
    Pattern overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
    Pattern pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
    /**
     * Whole-line form; \s* lets "primaryaccount" match as well as "primary account".
     */
    private Pattern primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*account\\b.*");
    /**
     * Named groups page and pages carry the numbers: "page 2 of 5" gives page "2" and pages "5",
     * and "pg 3/4" gives 3 and 4. The closing ".{0,3}$" allows at most three characters after the
     * marker, so the marker has to end the line.
     */
    Pattern pageNumberPattern = Pattern.compile("\\b(page:?|p\\.|pg)\\s{0,12}(?<page>\\d{1,3})((\\s{0,4}of\\s{0,4}|\\/)(?<pages>\\d{1,3}))?\\b.{0,3}$");
    /**
     * Matches "continued" as a whole word.
     */
    Pattern continuedPattern = Pattern.compile("\\b(continued)\\b");
    /**
     * Five digits with optional single spaces between them, optionally followed by a hyphen or
     * space and four more digits, e.g. "12345" or "12345-6789"; it is only spliced into
     * accountNumberText below.
     */
    String digitsText = "\\d ?\\d ?\\d ?\\d ?\\d(?: ?[- ] ?\\d ?\\d ?\\d ?\\d)?";
    /**
     * Separator alternatives kept as a plain string for keywordList: comma, hyphen, ampersand,
     * slash, asterisk, colon, and the word "and" with whitespace before it; the language branches
     * swap that word for "et", "y" or "und".
     */
    String separatorText = "(,|-|&|\\/|\\*|\\sand\\b|:)";
    /**
     * Leading qualifier words, each of which must be followed by whitespace, including the ® sign;
     * kept as a string for keywordList and overridden per language.
     */
    String prefixWordsText = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter|descriptive|image|substitute|mobile|account|this statement period|super yield|plus|\u00ae)\\s";
    /**
     * Matches "summary" or "at a glance" as whole words.
     */
    Pattern summaryPattern = Pattern.compile("\\b(summary|at a glance)\\b");
    /**
     * The second cell of a two-cell title row, as in "Checks paid   (continued)".
     */
    Pattern headingPattern = Pattern.compile("\\b(continued|cont'?d)\\b|\\(cont\\.?\\)");
    /**
     * Column captions that may stand in the right half of a section title row, as in
     * "Deposits and other credits ... Amount".
     */
    Pattern headerWordPattern = Pattern.compile("(?i)\\b(amount|date|balance|total|description|continued|page|number|no)s?\\b");
    /**
     * Account-type words followed by whitespace or the line end; "visa " carries its own space, so
     * it needs a further space or the end after it. Kept as a string for keywordList.
     */
    String accountTypeText = "\\b(interest checking|advantage|relationship|campusedge|green|business|market rate|high\\s*yield|myaccess|visa |mbr|banking check card)(\\s|$)";

    /**
     * Matches "fees" or "fees and interest charged" as whole words.
     */
    Pattern feesInterestPattern = Pattern.compile("\\b(fees|fees and interest charged)\\b");
    /**
     * Opening-balance phrases; the lookbehind rejects a phrase right after "interim ", so "interim
     * starting balance" gives no match while "starting balance" does. The "previous statement"
     * entry allows an optional space plus 8 to 11 characters between "statement" and "balance".
     */
    Pattern openingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(starting\\s*balance|beginning(\\s*available)?\\s*balance|balance\\s*brought\\s*forward|balance\\s*last\\s*statement|previous(\\s*statement( .{8,11})?)?\\s*balance|balance\\s*forward|prior(\\s*statement)?\\s*balance|closing\\s*balance\\s*from\\s*previous\\s*statement)\\b");
    /**
     * Closing counterpart with the same "interim " exclusion; "ending available statement balance"
     * and "closing balance for this statement" both match.
     */
    private Pattern closingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(ending(\\s*available)?(\\s*statement)?\\s*balance|new\\s*balance|current(\\s*statement)?\\s*balance|balance\\s*carried\\s*forward|balance\\s*this\\s*statement|closing\\s*balance(\\s*for\\s*this\\s*statement)?)\\b");
    /**
     * Single words that mark the start of a period; "balance" itself counts as a start word here.
     */
    Pattern balanceStartWordPattern = Pattern.compile("\\b(initial|starting|beginning|previous|balance)\\b");
    /**
     * Single words that mark the end of a period, matched as whole words.
     */
    Pattern balanceEndWordPattern = Pattern.compile("\\b(final|ending|new|current|closing)\\b");
    /**
     * Matches "balance as of" or "balance on" anywhere in a line.
     */
    Pattern balanceAsOfPattern = Pattern.compile("\\b(balance as of|balance on)\\b");

    private String balanceWordText = "balance";
    /**
     * Per-language words read only by the constructor tail: paymentsWordText becomes the extra
     * credit or debit alternative, and inWordText and outWordText the final alternatives of
     * creditEndPattern and debitEndPattern. Only the French branch changes them; Spanish and
     * German keep the English words.
     */
    private String paymentsWordText = "payments";
    private String inWordText = "in";
    private String outWordText = "out";

    /**
     * Matches "statement date" or "account number" anywhere in a line.
     */
    Pattern statementAccountPattern = Pattern.compile("(statement date|account number)");

    /**
     * Domain text: 2 to 253 letters, digits, hyphens or underscores, a dot, then "com", "org", or
     * "co" followed by any character and two lowercase letters, as in "co.uk"; uppercase letters
     * are allowed in the name.
     */
    private String domainText = "([A-Za-z0-9\\-_]{2,253})\\.(com|org|co.[a-z]{2})";
    Pattern wwwDomainPattern = Pattern.compile(".*\\b((www\\.)" + domainText + ")\\b.*");
    Pattern domainPattern = Pattern.compile(".*\\b(" + domainText + ")\\b.*");
    /**
     * Built from a leading ".*\b", RegexStrings.addressPrefixRegex, one to three whitespace
     * characters and digitsText; it must stay below digitsText because initializers run top to
     * bottom.
     */
    private String accountNumberText = ".*\\b" + RegexStrings.addressPrefixRegex + "\\s{1,3}" + digitsText;
    /**
     * Requires a word boundary after the digits and allows anything after them.
     */
    Pattern accountNumberLinePattern = Pattern.compile(accountNumberText + "\\b.*");
    /**
     * Requires the digit group to end the line.
     */
    Pattern accountNumberEndPattern = Pattern.compile(accountNumberText + "$");

    /** Opening and closing balance patterns. */
    Pattern[] balanceBoundaryPatterns;

    /**
     * Built in the constructor from the language's keyword text; with withPayments set it also
     * matches the payments word as a credit word.
     */
    Pattern creditPattern;
    /**
     * Mirrors creditPattern and takes the payments word when withPayments is false.
     */
    Pattern debitPattern;
    /**
     * Header patterns must match a whole line, optionally led by a count, and are built in the
     * constructor.
     */
    Pattern creditHeaderPattern;
    Pattern debitHeaderPattern;
    /**
     * End patterns match a keyword, singular or plural, or the in/out word, only where it ends the
     * line; built at the end of the constructor.
     */
    Pattern creditEndPattern;
    Pattern debitEndPattern;
    /** The line patterns, in a fixed order. */
    List allPatternsList;
    /** Prefix word, account type and separator regex strings. */
    List keywordList;

    /** Constructor; for different languages. */
    public BankStatementPatterns(String language, boolean withPayments){
        // The four keyword strings open a group with "(" and leave it unclosed; the constructor
        // tail appends the payments alternative, the closing ")" and the trailing anchor, so any
        // edit must keep each string ending inside that group.
        String creditKeywordText = "\\b(credits|deposits|receipts|additions|payments credits|funds added|money\\s*in|money into your account|to your account|paid\\s*in|deposits credits|credit transactions|amount added";
        String debitKeywordText = "\\b(debits|withdrawals|charges|new charges|purchases|subtractions|money\\s*out|money out of your account|from your account|deductions|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debits|debit\\s*card\\s*transactions|debit transactions|bill pay|amount subtracted";
        // Prefix texts anchor at the line start and allow a leading count of digits, so "3
        // deposits" can match creditHeaderPattern.
        String creditPrefixText = "^\\d*\\s?(deposits|deposits\\s*credits|deposits\\s+credits\\s+interest|credits|additions|deposits additions|payments\\s*credits|returned checks|deposit activity|checking deposits|credit transactions|payments\\s*credits\\s*adjustments";
        String debitPrefixText = "^\\d*\\s?(withdrawals\\s*debits|charges\\s*debits|debits|withdrawals|withdrawals purchases|check card purchases|check card transactions|withdrawals\\s*transfers\\s*fees|service\\s*charges|(checks|cheques) withdrawals|deductions|withdrawals\\s*fees|withdrawals\\s*fees|subtractions|purchases\\s*charges|purchases|purchases\\s+debits|withdrawals\\s+debits\\s+service\\s+charges|withdrawals\\s*fees\\s*charges|withdrawals\\s*charges|withdrawal activity|debit transactions| transactions| purchases|debit card withdrawals";
        // A null or one-character language falls back to English; any other value that is not
        // "fr", "es" or "de" in any letter case, such as "en" or "fra", also keeps the English
        // field values.
        if (language == null || language.length() < 2){
            language = "en";
        }
        // Replaces almost every pattern with French keywords; fields this branch does not touch,
        // such as pageNumberPattern, continuedPattern, idWithNamePattern, idPrefixPattern and the
        // domain patterns, keep their English initializer values.
        if (language.equalsIgnoreCase("fr")){
            // The French branch is the only one that changes the payments, in and out words, so
            // its end patterns accept "paiements", "en" and "dehors".
            balanceWordText = "solde";
            paymentsWordText = "paiements";
            inWordText = "en";
            outWordText = "dehors";
            creditPrefixText = "^\\d*\\s?(depots|depots\\s*credits|depots\\s*credits\\s*interest|credits|additions|depots additions|paiments\\s*credits|returned checks|depot activity|transactions de credit|paiments\\s*credits\\s*adjustments";
            debitPrefixText = "^\\d*\\s?(retraits\\s*debits|charges\\s*debits|debits|retraits|retraits\\s*transfers\\s*frais|service\\s*charges|(checks|cheques) retraits|deductions|retraits\\s*frais|retraits\\s*frais|subtractions|purchases\\s*charges|purchases|purchases\\s+debits|retraits\\s+debits\\s+service\\s+charges|retraits\\s*frais\\s*charges|retraits\\s*charges|retrait activity|debit transactions| transactions| purchases|carte de debit retraits";
            creditKeywordText = "\\b(credits|depots|receipts|additions|paiments credits|funds added|money\\s*in|montants ajoutes de votre compte|to your compte|paid\\s*in|depots credits|credit transactions|amount added";
            debitKeywordText = "\\b(debits|retraits|charges|new charges|purchases|subtractions|money\\s*out|montants deduits de votre compte|from your compte|deductions|nouveau debit|compras|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debits|debit\\s*card\\s*transactions|debit transactions|bill pay|amount subtracted";
            grossFeePattern = Pattern.compile("\\b(gross|fee)\\b");
            netPattern = Pattern.compile("\\b(net)\\b");
            checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
            transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
            balancePattern = Pattern.compile("\\b(solde|soldes)(\\b|\\()");
            positionsPattern = Pattern.compile("\\b(positions)\\b");
            totalsPattern = Pattern.compile("\\b(totaux|subtotal|mail|mailed|due date|minium|precedent|at least|deferred|please|make|outstanding|instructions|comptes|sequence|sequential|how do you|brought forward|if you would|like information|credit ca?rd|make (checks|cheques) payable to|image|page|compte name|compte number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no paiments|apply today|notice of|loans|points|miles|benefits|denotes|analysis service)\\b");
            notePattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward|if you would|like information|make checks payable to|image|page|compte name|compte number|interest rates|statements|\\* gap)\\b");
            debitCreditPattern = Pattern.compile("\\b(debit|credit|transfer|charge|xfer|purchases|atm|db|cr)\\b");
            feesPattern = Pattern.compile("\\b(frais|charges|service)\\b");
            parenthesizedPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
            numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
            referenceNumberPattern = Pattern.compile("\\b(ref\\. no.|reference no\\.|reference number)(\\:?|\\b)");
            subtotalBalancePattern = Pattern.compile("\\b(subtotal|solde)\\b");
            totalPattern = Pattern.compile("\\btotaux\\b");
            checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
            checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft)(?!\\sdepot)\\b");
            datePattern = Pattern.compile("^date.*");
            amountPattern = Pattern.compile("^montant");
            referenceIdPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
            depositPattern = Pattern.compile("^depot$");
            savingsAccountPattern = Pattern.compile("^(savings|savings\\s+compte|savings\\s+summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
            checkingAccountPattern = Pattern.compile("^(checking|checking\\s+compte|checking\\s+summary|checking activity)$");
            creditLinePattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
            accountPositionsPattern = Pattern.compile("^(compte positions|portfolio positions)$");
            activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|compte\\s+transactions|additions.*subtractions|credits.*debits|activity))( for .{5,25})?$");
            balanceSummaryPattern = Pattern.compile("^(daily\\s+ledger\\s+soldes|daily\\s+solde\\s+summary|compte\\s+solde\\s+summary|daily\\s+soldes?|statement\\s+summary|solde by date|daily solde information|items paid)$");
            checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks|checks? summary|checks in number order)$");
            feesHeaderPattern = Pattern.compile("^(frais|service\\s*frais|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
            brokeragePattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
            unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
            // A local label built on "compte" is used here and accountLabelText is left unchanged,
            // so the field still holds the English label; only the two patterns built just below
            // see the French label.
            String accountText = "compte( ?(no\\.?|number|ending in|ending|#))?\\s*:?\\s*";
            accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?)\\b)");
            accountNumberPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountText + AccountNumberExtractor.accountNumberPattern.pattern());
            accountNumberSuffixPattern = Pattern.compile(".*" + accountText + AccountNumberExtractor.accountNumberPattern.pattern() + "$");
            numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
            // In French, Spanish and German this id pattern drops the parenthesis form and the
            // optional closing ")": only "SUFFIX" or "ID" before the digits counts.
            idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s*\\b)(?<id>([0-9]{2,4}))");
            // The French, Spanish and German transfer-note patterns also list "of" and add a bare
            // "%" alternative.
            transferNotePattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|linked|draft|to|from|of)\\b)|[%]");
            linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?compte|compte ([a-z ]{2,25})?linked)\\b)|[%]");
            utilPatternFirst = Pattern.compile(RegexStrings.primaryRegex);
            utilPatternSecond = Pattern.compile(RegexStrings.secondaryRegex);
            // French starting-balance captions include both the accented and the unaccented
            // spelling of "précédent".
            startingBalancePattern = Pattern.compile("^(nouveau\\s*solde|solde\\s*forward|solde\\s*brought\\s*forward.*|solde\\s*carried\\s*forward.*|solde (de )?reporte|solde precedent|.{0,10}solde precedent|brought\\s*forward.*|carried\\s*forward.*|solde final|solde de cloture|.{0,10}solde de cloture|totaux a la ferneture|solde précédent|bal brought forward|monthly\\s+average\\s+solde|monthly aver|monthly aver cr bal|solde \\w{2,4} statement|solde on [^a-z]*)$");
            totalsHeaderPattern = Pattern.compile("^(\\d{1,3} )?(totaux a la ferneture|totaux la fermeture|transactions this cycle|statement\\s*period|net\\s*amount\\s*of.*|transaction\\s*turnover|totals at end of.*|credit.?payment|purchases and instalments|purchases and installments|totaux retraits and debits|totaux depots and credits)$");
            paymentDuePattern = Pattern.compile("\\b(payment due|available credit for cash)\\b");
            summarySectionPattern = Pattern.compile("\\b(transaction summary|compte summary)\\b");
            nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
            overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
            pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
            primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*compte\\b.*");
            // The French separator list joins with the word " et".
            separatorText = "(,|-|&|\\/|\\*|\\set\\b|:)";
            prefixWordsText = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter|descriptive|image|substitute|mobile|compte|this statement period|super yield|plus|\u00ae)\\s";
            summaryPattern = Pattern.compile("\\b(summary|at a glance)\\b");
            // Unlike the English value, the French, Spanish and German account-type texts require
            // trailing whitespace with no line-end alternative, and add plain "checking".
            accountTypeText = "\\b(interest checking|advantage|relationship|campusedge|business|market rate|checking|high\\s*yield|myaccess|visa |mbr)\\s";
            feesInterestPattern = Pattern.compile("\\b(frais|frais and interest charged)\\b");
            openingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(solde\\s*de\\s*depart|beginning(\\s*available)?\\s*solde|solde precedent|solde (de )?reporte|solde\\s*last\\s*statement|previous\\s*statement\\s*solde)\\b");
            closingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(solde de cloture|nouveau\\s*solde|current\\s*solde|solde\\s*carried\\s*forward|solde\\s*this\\s*statement)\\b");
            balanceStartWordPattern = Pattern.compile("\\b(de depart|beginning|precedent)\\b");
            balanceEndWordPattern = Pattern.compile("\\b(ending|nouveau|current)\\b");
            balanceAsOfPattern = Pattern.compile("\\b(solde au)\\b");
        }
        else if (language.equalsIgnoreCase("es")){
            balanceWordText = "equilibrar";
            creditPrefixText = "^\\d*\\s?(depositos|depositos\\s*creditos|depositos\\s+creditos\\s+interest|creditos|adiciones|depositos adiciones|payments\\s*creditos|returned checks|deposito activity|credito transactions|payments\\s*creditos\\s*adjustments";
            debitPrefixText = "^\\d*\\s?(retiros\\s*debitos|charges\\s*debitos|debitos|retiros|retiros\\s*transfers\\s*fees|service\\s*charges|(checks|cheques) retiros|deductions|retiros\\s*fees|retiros\\s*fees|subtractions|purchases\\s*charges|purchases|purchases\\s+debitos|retiros\\s+debitos\\s+service\\s+charges|retiros\\s*fees\\s*charges|retiros\\s*charges|retiro activity|debito transactions| transactions| purchases|debito card retiros";
            creditKeywordText = "\\b(creditos|depositos|receipts|adiciones|payments creditos|funds added|money\\s*in|money into your account|to your account|paid\\s*in|deposits creditos|credito transactions| added";
            debitKeywordText = "\\b(debitos|retiros|charges|new charges|compras|subtractions|money\\s*out|money out of your account|from your account|deductions|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debitos|debito\\s*card\\s*transactions|debito transactions|bill pay| subtracted";
            grossFeePattern = Pattern.compile("\\b(gross|fee)\\b");
            netPattern = Pattern.compile("\\b(net)\\b");
            checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
            transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
            balancePattern = Pattern.compile("\\b(saldo|saldos|balance|balances)(\\b|\\()");
            positionsPattern = Pattern.compile("\\b(positions)\\b");
            totalsPattern = Pattern.compile("\\b(total|subtotal|mail|mailed|due date|minium|previous|at least|deferred|please|make|outstanding|instructions|accounts|sequence|sequential|how do you|brought forward|if you would|like information|credito ca?rd|make (checks|cheques) payable to|image|page|account name|account number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no payments|apply today|notice of|loans|points|miles|benefits)\\b");
            notePattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward|if you would|like information|make checks payable to|image|page|account name|account number|interest rates|statements|\\* gap)\\b");
            debitCreditPattern = Pattern.compile("\\b(debito|credito|transfer|charge|xfer|purchases|atm|db|cr)\\b");
            feesPattern = Pattern.compile("\\b(fees|charges|service)\\b");
            parenthesizedPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
            numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
            referenceNumberPattern = Pattern.compile("\\b(ref\\. no.|reference no\\.|reference number)(\\:?|\\b)");
            subtotalBalancePattern = Pattern.compile("\\b(subtotal|balance|saldo)\\b");
            totalPattern = Pattern.compile("\\btotal\\b");
            checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
            checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft)(?!\\sdeposit)\\b");
            datePattern = Pattern.compile("^date.*");
            amountPattern = Pattern.compile("^amount");
            referenceIdPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
            depositPattern = Pattern.compile("^deposit$");
            savingsAccountPattern = Pattern.compile("^(savings|savings\\s+account|savings\\s+summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
            checkingAccountPattern = Pattern.compile("^(checking|checking\\s+account|checking\\s+summary|checking activity)$");
            creditLinePattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
            accountPositionsPattern = Pattern.compile("^(account positions|portfolio positions)$");
            activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|account\\s+transactions|adiciones.*subtractions|creditos.*debitos|activity))( for .{5,25})?$");
            balanceSummaryPattern = Pattern.compile("^(daily\\s+ledger\\s+balances|daily\\s+balance\\s+summary|account\\s+balance\\s+summary|daily\\s+balances?|statement\\s+summary|balance by date|daily balance information|items paid)$");
            checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks|checks? summary|checks in number order|checks posted)$");
            feesHeaderPattern = Pattern.compile("^(cargos|service\\s*fees|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
            brokeragePattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
            unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
            accountLabelText = "account( ?(no\\.?|number|ending in|ending|#))?\\s*:?\\s*";
            accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?)\\b)");
            accountNumberPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountLabelText + AccountNumberExtractor.accountNumberPattern.pattern());
            accountNumberSuffixPattern = Pattern.compile(".*" + accountLabelText + AccountNumberExtractor.accountNumberPattern.pattern() + "$");
            numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
            idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s*\\b)(?<id>([0-9]{2,4}))");
            transferNotePattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|change|effective|linked|draft|to|from|of)\\b)|[%]");
            linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?account|account ([a-z ]{2,25})?linked)\\b)|[%]");
            utilPatternFirst = Pattern.compile(RegexStrings.primaryRegex);
            utilPatternSecond = Pattern.compile(RegexStrings.secondaryRegex);
            startingBalancePattern = Pattern.compile("^(new\\s*balance|balance\\s*forward|balance\\s*brought\\s*forward.*|balance\\s*carried\\s*forward.*|starting\\s*balance|.{0,10}opening\\s?balance|brought\\s*forward.*|carried\\s*forward.*|beginning\\s*balance|ending\\s*balance|.{0,10}closing balance.*|ending totals|previous\\s+balance|bal brought forward|monthly\\s+average\\s+balance|monthly aver|monthly aver cr bal|balance \\w{2,4} statement|balance on [^a-z]*)$");
            totalsHeaderPattern = Pattern.compile("^(\\d{1,3} )?(ending\\s*totals?|closing\\s*totals?|transactions this cycle|statement\\s*period|net\\s*\\s*of.*|total de depositos|total de otros depositos|total retiros y debitos|total depositos y creditos)$");
            paymentDuePattern = Pattern.compile("\\b(payment due|available credito for cash)\\b");
            summarySectionPattern = Pattern.compile("\\b(transaction summary|account summary)\\b");
            nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
            overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
            pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
            primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*account\\b.*");
            // The Spanish and German page patterns drop "pg" and the end-of-line tail, so "page 2
            // of 5" is found anywhere in a line.
            pageNumberPattern = Pattern.compile("\\b(page:?|p\\.)\\s{0,12}(?<page>\\d{1,3})((\\s{0,4}of\\s{0,4}|\\/)(?<pages>\\d{1,3}))?\\b");
            continuedPattern = Pattern.compile("\\b(continued)\\b");
            separatorText = "(,|-|&|\\/|\\*|\\sy\\b|:)";
            prefixWordsText = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter|descriptive|image|substitute|mobile|account|this statement period|super yield|plus|\u00ae)\\s";
            summaryPattern = Pattern.compile("\\b(summary|at a glance)\\b");
            accountTypeText = "\\b(interest checking|advantage|relationship|campusedge|business|market rate|checking|high\\s*yield|myaccess|visa |mbr)\\s";
            feesInterestPattern = Pattern.compile("\\b(fees|fees and interest charged)\\b");
            openingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(saldo\\s*inicial|beginning(\\s*available)?\\s*balance|previous\\s*balance|balance\\s*brought\\s*forward|balance\\s*last\\s*statement|previous\\s*statement\\s*balance)\\b");
            closingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(saldo\\s*final|new\\s*balance|current\\s*balance|balance\\s*carried\\s*forward|balance\\s*this\\s*statement)\\b");
            balanceStartWordPattern = Pattern.compile("\\b(starting|beginning|previous)\\b");
            balanceEndWordPattern = Pattern.compile("\\b(ending|new|current)\\b");
            balanceAsOfPattern = Pattern.compile("\\b(equilibrio a partir de)\\b");
        }
        else if (language.equalsIgnoreCase("de")){
            balanceWordText = "kontostand";
            creditPrefixText = "^\\d*\\s?(deposits|deposits\\s*kredits|deposits\\s+kredits\\s+interest|kredits|additions|deposits additions|payments\\s*kredits|returned checks|deposit activity|kredit transactions|payments\\s*kredits\\s*adjustments";
            debitPrefixText = "^\\d*\\s?(withdrawals\\s*debits|charges\\s*debits|debits|withdrawals|withdrawals\\s*transfers\\s*fees|service\\s*charges|(checks|cheques) withdrawals|deductions|withdrawals\\s*fees|withdrawals\\s*fees|subtractions|purchases\\s*charges|purchases|purchases\\s+debits|withdrawals\\s+debits\\s+service\\s+charges|withdrawals\\s*fees\\s*charges|withdrawals\\s*charges|withdrawal activity|debit transactions| transactions| purchases|debit card withdrawals";
            creditKeywordText = "\\b(kredits|deposits|receipts|additions|payments kredits|funds added|money\\s*in|money into your account|to your account|paid\\s*in|deposits kredits|kredit transactions|menge added";
            debitKeywordText = "\\b(debits|withdrawals|charges|new charges|purchases|subtractions|money\\s*out|money out of your account|from your account|deductions|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debits|debit\\s*card\\s*transactions|debit transactions|bill pay|menge subtracted";
            grossFeePattern = Pattern.compile("\\b(gross|fee)\\b");
            netPattern = Pattern.compile("\\b(net)\\b");
            checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
            transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
            balancePattern = Pattern.compile("\\b(balance|balances)(\\b|\\()");
            positionsPattern = Pattern.compile("\\b(positions)\\b");
            totalsPattern = Pattern.compile("\\b(total|subtotal|mail|mailed|due date|minium|previous|at least|deferred|please|make|outstanding|instructions|accounts|sequence|sequential|how do you|brought forward|if you would|like information|kredit ca?rd|make (checks|cheques) payable to|image|page|account name|account number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no payments|apply today|notice of|loans|points|miles|benefits)\\b");
            notePattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward|if you would|like information|make checks payable to|image|page|account name|account number|interest rates|statements|\\* gap)\\b");
            debitCreditPattern = Pattern.compile("\\b(debit|kredit|transfer|charge|xfer|purchases|atm|db|cr)\\b");
            feesPattern = Pattern.compile("\\b(fees|charges|service)\\b");
            parenthesizedPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
            numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
            subtotalBalancePattern = Pattern.compile("\\b(subtotal|balance)\\b");
            totalPattern = Pattern.compile("\\btotal\\b");
            checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
            checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft)(?!\\sdeposit)\\b");
            datePattern = Pattern.compile("^date.*");
            amountPattern = Pattern.compile("^menge");
            referenceIdPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
            depositPattern = Pattern.compile("^deposit$");
            savingsAccountPattern = Pattern.compile("^(savings|savings\\s+account|savings\\s+summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
            checkingAccountPattern = Pattern.compile("^(checking|checking\\s+account|checking\\s+summary|checking activity)$");
            creditLinePattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
            accountPositionsPattern = Pattern.compile("^(account positions|portfolio positions)$");
            activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|account\\s+transactions|additions.*subtractions|kredits.*debits|activity))( for .{5,25})?$");
            balanceSummaryPattern = Pattern.compile("^(daily\\s+ledger\\s+balances|daily\\s+balance\\s+summary|account\\s+balance\\s+summary|daily\\s+balances?|statement\\s+summary|balance by date|daily balance information|items paid)$");
            checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks|checks? summary|checks in number order|checks posted)$");
            feesHeaderPattern = Pattern.compile("^(fees|service\\s*fees|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
            brokeragePattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
            unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
            accountLabelText = "account( ?(no\\.?|number|ending in|ending|#))?\\s*:?\\s*";
            accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?)\\b)");
            accountNumberPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountLabelText + AccountNumberExtractor.accountNumberPattern.pattern());
            accountNumberSuffixPattern = Pattern.compile(".*" + accountLabelText + AccountNumberExtractor.accountNumberPattern.pattern() + "$");
            numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
            idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s*\\b)(?<id>([0-9]{2,4}))");
            transferNotePattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|change|effective|linked|draft|to|from|of)\\b)|[%]");
            linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?account|account ([a-z ]{2,25})?linked)\\b)|[%]");
            utilPatternFirst = Pattern.compile(RegexStrings.primaryRegex);
            utilPatternSecond = Pattern.compile(RegexStrings.secondaryRegex);
            startingBalancePattern = Pattern.compile("^(new\\s*balance|balance\\s*forward|balance\\s*brought\\s*forward.*|balance\\s*carried\\s*forward.*|starting\\s*balance|.{0,10}opening\\s?balance|brought\\s*forward.*|carried\\s*forward.*|beginning\\s*balance|ending\\s*balance|.{0,10}closing balance.*|ending totals|previous\\s+balance|bal brought forward|monthly\\s+average\\s+balance|monthly aver|monthly aver cr bal|balance \\w{2,4} statement|balance on [^a-z]*)$");
            totalsHeaderPattern = Pattern.compile("^(\\d{1,3} )?(ending\\s*totals?|closing\\s*totals?|transactions this cycle|statement\\s*period|net\\s*menge\\s*of.*|transaction\\s*turnover|totals at end of.*|kredit.?payment|purchases and instalments|purchases and installments|total withdrawals and debits|total deposits and kredits)$");
            paymentDuePattern = Pattern.compile("\\b(payment due|available kredit for cash)\\b");
            summarySectionPattern = Pattern.compile("\\b(transaction summary|account summary)\\b");
            nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
            overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
            pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
            primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*account\\b.*");
            pageNumberPattern = Pattern.compile("\\b(page:?|p\\.)\\s{0,12}(?<page>\\d{1,3})((\\s{0,4}of\\s{0,4}|\\/)(?<pages>\\d{1,3}))?\\b");
            continuedPattern = Pattern.compile("\\b(continued)\\b");
            separatorText = "(,|-|&|\\/|\\*|\\sund\\b|:)";
            prefixWordsText = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter|descriptive|image|substitute|mobile|account|this statement period|super yield|plus|\u00ae)\\s";
            summaryPattern = Pattern.compile("\\b(summary|at a glance)\\b");
            accountTypeText = "\\b(interest checking|advantage|relationship|campusedge|business|market rate|checking|high\\s*yield|myaccess|visa |mbr)\\s";
            feesInterestPattern = Pattern.compile("\\b(fees|fees and interest charged)\\b");
            openingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(starting\\s*balance|beginning(\\s*available)?\\s*balance|previous\\s*balance|balance\\s*brought\\s*forward|balance\\s*last\\s*statement|previous\\s*statement\\s*balance)\\b");
            closingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(ending(\\s*available)?\\s*balance|new\\s*balance|current\\s*balance|balance\\s*carried\\s*forward|balance\\s*this\\s*statement)\\b");
            balanceStartWordPattern = Pattern.compile("\\b(starting|beginning|previous)\\b");
            balanceEndWordPattern = Pattern.compile("\\b(ending|new|current)\\b");
            balanceAsOfPattern = Pattern.compile("\\b(kontostand ab)\\b");
        }
        // "payments" counts as a credit when withPayments is set, otherwise as a debit
        String paymentsAlternative = "|" + paymentsWordText;
        // Traced for English with withPayments true, the source ends "...|amount
        // added|payments)\b", so "payments received" matches creditPattern and not debitPattern.
        creditPattern = Pattern.compile(creditKeywordText + (withPayments ? paymentsAlternative : "") + ")\\b");
        debitPattern = Pattern.compile(debitKeywordText + (withPayments ? "" : paymentsAlternative) + ")\\b");
        // The header patterns close the group and then allow one extra word character before the
        // line end; with withPayments false, "debits" and "3 withdrawals" match
        // debitHeaderPattern, and so does a line reading "payments".
        creditHeaderPattern = Pattern.compile(creditPrefixText + (withPayments ? paymentsAlternative : "") + ")\\w?$");
        debitHeaderPattern = Pattern.compile(debitPrefixText + (withPayments ? "" : paymentsAlternative) + ")\\w?$");
        // replaceAll turns every "s|" in the keyword text into "s?|", making the final s optional
        // on each plural alternative that is followed by another one: "\b(credits|deposits|"
        // becomes "\b(credits?|deposits?|". With withPayments true, "|payments?" is added, then
        // "|in" closes the group before $, so "total credit" and "money in" match only when they
        // end the line.
        creditEndPattern = Pattern.compile(creditKeywordText.replaceAll("s\\|", "s\\?\\|") + (withPayments ? paymentsAlternative + "?" : "") + "|" + inWordText + ")$");
        // Debit counterpart: with withPayments false it ends "|payments?|out)$", so a line ending
        // in "payment", "withdrawal" or "cash out" matches.
        debitEndPattern = Pattern.compile(debitKeywordText.replaceAll("s\\|", "s\\?\\|") + (withPayments ? "" : paymentsAlternative + "?") + "|" + outWordText + ")$");
        // Arrays.asList gives a fixed-size list in argument order, so add or remove throws
        // UnsupportedOperationException, and inserting an entry shifts the position of every later
        // one. Only part of the fields is listed: nsfPattern, idSuffixPattern,
        // accountNumberSuffixPattern and the domain and account-number-line patterns are absent.
        allPatternsList = Arrays.asList(creditPattern, debitPattern, creditHeaderPattern, debitHeaderPattern, creditEndPattern, debitEndPattern, grossFeePattern,
                netPattern, checkPattern, transactionPattern, balancePattern, positionsPattern, totalsPattern, notePattern, debitCreditPattern,
                feesPattern, numberLabelPattern, referenceNumberPattern, subtotalBalancePattern, totalPattern, checkNumberPattern,
                checkWordPattern, datePattern, amountPattern, referenceIdPattern, depositPattern, savingsAccountPattern, checkingAccountPattern,
                accountPositionsPattern, activityHeaderPattern, balanceSummaryPattern, checksHeaderPattern, feesHeaderPattern, brokeragePattern,
                unpaidItemsPattern, accountTypePattern, accountNumberPrefixPattern, transferNotePattern, startingBalancePattern,
                totalsHeaderPattern, paymentDuePattern, summarySectionPattern, overdraftPattern, primaryAccountPattern,
                pageNumberPattern, continuedPattern, summaryPattern, openingBalancePattern, closingBalancePattern, balanceStartWordPattern,
                balanceEndWordPattern, feesInterestPattern);
        // Stores the uncompiled strings after the language branch has run, so it reflects any
        // French, Spanish or German override; the order is prefix words, account types,
        // separators.
        keywordList = Arrays.asList(prefixWordsText, accountTypeText, separatorText);
        // Index 0 holds the opening-balance pattern and index 1 the closing one, both as set by
        // the language branch.
        balanceBoundaryPatterns = new Pattern[]{openingBalancePattern, closingBalancePattern};
    }
}
