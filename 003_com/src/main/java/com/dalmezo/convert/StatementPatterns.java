/*
 * Builds the set of regular expressions that classify lines of statement text: deposit and
 * withdrawal section labels, headings, balance and total labels, check and account numbers, page
 * markers and web addresses. Every field first takes an English value from its initializer. The
 * constructor then overwrites most of them with French, Spanish or German variants when the
 * language code names one, and any field a branch does not reassign keeps its English value. The
 * deposit and withdrawal keyword and prefix strings stay unfinished regex text until the end of
 * the constructor. There the paymentsLast flag decides which side gets the payments word, six
 * derived patterns are compiled, and the grouped views allPatterns, stopWordLists and
 * startEndBalancePatterns are filled from the language chosen.
 */
package com.dalmezo.convert;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.dalmezo.convert.util.RegexFragments;

/**
 * Declares no methods besides its constructor; other classes in the package read the fields
 * directly, which most fields allow by having no access modifier. Patterns are compiled without
 * flags, so matching is case-sensitive and nearly every alternative is lower case; nsfPattern and
 * idSuffixPattern are the ones that look for upper-case words.
 */
public class StatementPatterns {

	/**
	 * The group opened after the optional leading digits and space is not closed here; the
	 * constructor appends the optional payments alternative and then ")\w?$". An edit must keep
	 * the string ending in a complete alternative: a trailing bar would add an empty alternative,
	 * and a closing parenthesis would make compilation fail.
	 */
	private String depositLinePrefix = "^\\d*\\s?(deposits|deposits\\s*credits|deposits\\s+credits\\s+interest|credits|additions|deposits additions|payments\\s*credits|returned checks|deposit activity|checking deposits|credit transactions|payments\\s*credits\\s*adjustments";
	/**
	 * Left open in the same way as depositLinePrefix. Alternatives that begin with a space, such
	 * as " transactions", need that space in the line itself: "2 transactions" matches because \s?
	 * may match nothing, but a bare "transactions" matches no alternative.
	 */
	private String withdrawalLinePrefix = "^\\d*\\s?(withdrawals\\s*debits|charges\\s*debits|debits|withdrawals|withdrawals purchases|check card purchases|check card transactions"
			+ "|withdrawals\\s*transfers\\s*fees|service\\s*charges|(checks|cheques) withdrawals|deductions|withdrawals\\s*fees|withdrawals\\s*fees|subtractions|purchases\\s*charges|purchases|purchases\\s+debits|withdrawals\\s+debits\\s+service\\s+charges"
			+ "|withdrawals\\s*fees\\s*charges|withdrawals\\s*charges|withdrawal activity|debit transactions| transactions| purchases|debit card withdrawals";
	/**
	 * Opens with a word boundary and an unclosed group. The constructor closes it twice: with
	 * ")\b" for depositKeywordPattern, and, after making each plural ending before a bar optional
	 * and adding the in-word, with ")$" for depositEndPattern.
	 */
	private String depositKeywords = "\\b(credits|deposits|receipts|additions|payments credits|funds added|money\\s*in|money into your account|to your account|paid\\s*in|deposits credits|credit transactions|amount added";
	/**
	 * Same open form as depositKeywords; the end pattern built from it adds the out-word instead.
	 * Inner groups such as (check|cheque) sit inside the still-open outer group, so their own
	 * parentheses must stay balanced.
	 */
	private String withdrawalKeywords = "\\b(debits|withdrawals|charges|new charges|purchases|subtractions|money\\s*out|money out of your account|from your account|deductions|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debits|debit\\s*card\\s*transactions|debit transactions|bill pay|amount subtracted";
	/**
	 * Unanchored word patterns like this one are wrapped in \b, so under find they report a
	 * lower-case whole word anywhere in the text, while under matches the text would have to be
	 * nothing but that word.
	 */
	Pattern grossOrFeePattern = Pattern.compile("\\b(gross|fee)\\b");
	Pattern netPattern = Pattern.compile("\\b(net)\\b");
	Pattern checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
	Pattern transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
	Pattern balancePattern = Pattern.compile("\\b(balance|balances)(\\b|\\()");
	Pattern positionPattern = Pattern.compile("\\b(positions)\\b");
	/**
	 * Any one of these words or phrases as a whole word is enough, from total and subtotal to
	 * page, rate, loans or points. The " number" alternative carries a leading space, so it needs
	 * a word character right before that space, as in "check number".
	 */
	Pattern totalWordsPattern = Pattern.compile("\\b(total|subtotal|mail|mailed|due date|minium|previous|at least|deferred|please|make|outstanding|instructions|accounts|sequence|sequential|how do you|brought forward" +
			"|if you would|like information|credit ca?rd|make (checks|cheques) payable to|image|page|account name|account number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no payments|apply today|notice of|loans|points|miles|benefits|csc dma|forward)\\b");
	/**
	 * Shares most phrases with totalWordsPattern but adds continued, how to and the short cr, and
	 * leaves out total, subtotal and the reward and loan words.
	 */
	Pattern continuationWordsPattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward" +
			"|if you would|like information|make checks payable to|image|page|account name|account number|interest rates|statements|\\* gap)\\b");
	/**
	 * The short forms xfer, db and cr count only as whole words, so a word like "crate" does not
	 * match through cr.
	 */
	Pattern debitCreditPattern = Pattern.compile("\\b(debit|credit|transfer|charge|xfer|purchases|atm|db|cr)\\b");
	Pattern servicePattern = Pattern.compile("\\b(fees|charges|service)\\b");
	/**
	 * Needs an opening parenthesis, optional word characters, one space, then words or spaces
	 * before the closing parenthesis: "(see note)" matches, while "(usd)" does not because it has
	 * no space.
	 */
	Pattern parenthesizedTextPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
	/**
	 * Whitespace is required on both sides, so the label must sit between words: in "check no.
	 * 1042" it matches " no. ", but a line beginning with "no." gives no match.
	 */
	Pattern numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
	Pattern referenceNumberPattern = Pattern.compile("\\b(ref\\. no.|reference no\\.|reference number)(\\:?|\\b)");
	Pattern subtotalBalancePattern = Pattern.compile("\\b(subtotal|balance)\\b");
	Pattern totalPattern = Pattern.compile("\\btotal\\b");
	/**
	 * Anchored only at the start, so it tests whether a text begins with a check-number label. The
	 * trailing optional dot lets "check no." be consumed in full through the "(check|cheque) no"
	 * alternative.
	 */
	Pattern checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
	/**
	 * The lookbehind and lookahead exclude reverse check and check deposit: "reverse check" and
	 * "check deposit" give no match, "check 1001" does. Only this English form also accepts cash
	 * ck.
	 */
	Pattern checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft|cash ck)(?!\\sdeposit)\\b");
	/**
	 * Both this and amountPattern are anchored only at the start, so they test whether a text
	 * begins with the date or amount word; the language branches swap the amount word for montant
	 * or menge.
	 */
	Pattern datePattern = Pattern.compile("^date.*");
	Pattern amountPattern = Pattern.compile("^amount");
	Pattern idWordPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
	/**
	 * The header patterns in this block, apart from activityPattern, are anchored with ^ and $, so
	 * the entire text must be one of the listed headings. Extra words defeat them unless an
	 * alternative makes room, as brokerageHeaderPattern does.
	 */
	Pattern depositHeaderPattern = Pattern.compile("^deposit$");
	/**
	 * The optional tail accepts a parenthesised tag of one to ten word characters after the
	 * heading, as in "savings (xx12)"; without it the line must be exactly one of the four savings
	 * headings.
	 */
	Pattern savingsHeaderPattern = Pattern.compile("^(savings|savings\\s+account|savings\\s*summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
	Pattern checkingHeaderPattern = Pattern.compile("^(checking|checking\\s+account|checking\\s+summary|checking activity)$");
	/**
	 * Because \s* may be empty, "business line of credit" and "businessline of credit" both match.
	 */
	Pattern lineOfCreditPattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
	/**
	 * Unlike the other anchored header patterns, this one accepts any text on either side, so any
	 * line containing brokerage as a whole word counts.
	 */
	Pattern brokerageHeaderPattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
	Pattern positionsHeaderPattern = Pattern.compile("^(account positions|portfolio positions)$");
	/**
	 * A heading may be followed by " for " and 5 to 25 further characters: "account transactions
	 * for primary account" matches, since "primary account" has 15 characters, while the same
	 * heading with a longer suffix does not.
	 */
	Pattern activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|" +
			"account\\s+transactions|transaction summary|additions.*subtractions|credits.*debits|activity))( for .{5,25})?$");
	/**
	 * Unanchored, unlike activityHeaderPattern, so it finds the word activity anywhere in a line.
	 */
	Pattern activityPattern = Pattern.compile("\\b(activity)\\b");
	Pattern balanceSummaryHeaderPattern = Pattern.compile("^(daily\\s+ledger\\s+balances|daily\\s+balance\\s+summary|account\\s+balance\\s+summary|daily\\s+balances?" +
			"|statement\\s+summary|balance by date|daily balance information|items paid)$");
	/**
	 * In the first alternative each dot stands for any character, so "checks .. serial number"
	 * accepts any two characters between checks and serial, and an optional trailing word may
	 * follow.
	 */
	Pattern checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions" +
			"|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks" +
					"|checks? summary|checks in number order|checks in order|checks posted|check clearing summary)$");
	Pattern feesHeaderPattern = Pattern.compile("^(fees|service\\s*fees|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
	Pattern unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
	/**
	 * Matches the word account with an optional label such as no., number, ending in or #, then an
	 * optional colon and spaces. It is only a fragment: the pattern text of
	 * AccountNumberParser.accountNumberPattern is appended to it in the prefix and suffix
	 * patterns, so it must end right where that number begins.
	 */
	private String accountLabelFragment = "account( ?(no\\.?|number|ending in|ending|#|# -))?\\s*:?\\s*";
	Pattern accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?|summer travel|line of credit|unsecured line)\\b)");
	/**
	 * Allows up to two leading words of 5 to 12 lower-case letters, each followed by one space,
	 * before the account label: "premier checking account number: " ahead of the number fits,
	 * while "my checking account" fails because "my" is too short to be a leading word.
	 */
	Pattern accountPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountLabelFragment + AccountNumberParser.accountNumberPattern.pattern());
	/**
	 * The suffix variant lets any text come first but requires the account label and number to
	 * close the line.
	 */
	Pattern accountSuffixPattern = Pattern.compile(".*" + accountLabelFragment + AccountNumberParser.accountNumberPattern.pattern() + "$");
	/**
	 * The side groups accept either a word boundary or one whitespace character, so a symbol
	 * between spaces still matches: in "acct # 12" the spaces around # satisfy both sides.
	 */
	Pattern numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
	/**
	 * Only upper-case SUFFIX or ID, then an optional colon and up to ten spaces, yields the named
	 * group id of two to four digits. "ID: 0042" gives id = "0042"; nothing bounds the digits
	 * afterwards, so "ID 123456" gives "1234".
	 */
	Pattern idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s{0,10}\\b)(?<id>([0-9]{2,4}))");
	/**
	 * At the end of a line: a lower-case word of at least five letters, optionally a second of at
	 * least three, an optional "- ", then the id, either two to four digits or a parenthesised s
	 * with two digits and an optional decimal. "regular savings 01" gives id = "01"; "regular
	 * savings (s01)" gives id = "(s01)".
	 */
	Pattern namedIdPattern = Pattern.compile("\\b([a-z]{5,}(\\s[a-z]{3,})?)\\b\\s{0,10}(-\\s)?(?<id>([0-9]{2,4}|((:?\\()s\\d\\d(\\.\\d)?(:?\\)))))$");
	/**
	 * The whole text must be 8 to 20 characters of digits, hyphens and x or X: "xxxx-1234" has 9
	 * and matches, while a masked number under 8 characters fails.
	 */
	Pattern accountNumberPattern = Pattern.compile("^[0-9-xX]{8,20}$");
	/**
	 * Any listed whole word is enough; the last alternative, [%], needs no word boundary, so any
	 * percent sign anywhere also makes it match.
	 */
	Pattern transferKeywordsPattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|change|effective|linked|draft|to|from)\\b)|[%]");
	/**
	 * Accepts linked ... account or account ... linked with up to 25 letters or spaces between, as
	 * in "linked savings account" or "account is linked", and, like transferKeywordsPattern, any
	 * percent sign.
	 */
	Pattern linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?account|account ([a-z ]{2,25})?linked)\\b)|[%]");
	/**
	 * Header and footer patterns are compiled from the same RegexFragments text in every language
	 * branch, so they do not vary by language.
	 */
	Pattern statementHeaderPattern = Pattern.compile(RegexFragments.statementHeaderRegex);
	Pattern statementFooterPattern = Pattern.compile(RegexFragments.statementFooterRegex);
	/**
	 * The whole line must be one balance label. This English version first allows an optional
	 * prefix ending in a comma, so "checking, beginning balance" matches; the last alternative
	 * accepts "balance on" followed only by characters other than lower-case letters, such as
	 * digits, slashes and spaces.
	 */
	Pattern balanceLabelPattern = Pattern.compile("^(.*,\\s*)?(new\\s*balance" +
			"|balance\\s*forward" +
			"|balance\\s*brought\\s*forward.*" +
			"|balance\\s*carried\\s*forward.*" +
			"|start\\s*balance" +
			"|starting\\s*balance" +
			"|.{0,10}opening\\s?balance" +
			"|brought\\s*forward.*" +
			"|carried\\s*forward.*" +
			"|beginning\\s*balance" +
			"|ending\\s*balance" +
			"|.{0,10}closing balance.*" +
			"|ending totals" +
			"|previous\\s+balance" +
			"|bal brought forward" +
			"|monthly\\s+average\\s+balance" +
			"|monthly aver" +
			"|monthly aver cr bal" +
			"|balance (this|last) statement" +
			"|balance on [^a-z]*)$");
	/**
	 * An optional one-to-three-digit number and a space may come first and, in English, an
	 * optional colon last: "2 total deposits:" matches, "total deposits this month" does not.
	 */
	Pattern totalLinePattern = Pattern.compile("^(\\d{1,3} )?(ending\\s*totals?|closing\\s*totals?|transactions this cycle|statement\\s*period|net\\s*amount\\s*of.*|transaction\\s*turnover" +
			"|totals at end of.*|credit.?payment|purchases and install?ments|total withdrawals and debits|total deposits and credits|total (other )?credits|total (other )?debits|total deposits):?$");
	Pattern paymentDuePattern = Pattern.compile("\\b(payment due|available credit for cash)\\b");
	private Pattern summaryHeaderPattern = Pattern.compile("\\b(transaction summary|account summary)\\b");
	/**
	 * Wrapped in .* so matches can test a whole line; with no case flag a lower-case nsf does not
	 * match.
	 */
	Pattern nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
	Pattern overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
	/**
	 * Matches one fixed site name followed by a dot or a space, then com and a slash, so both
	 * spellings of that address stem count.
	 */
	Pattern pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
	private Pattern primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*account\\b.*");
	/**
	 * Named groups page and pages capture the numbers: "page 2 of 5" gives page = 2 and pages = 5,
	 * "p. 3/4" gives 3 and 4. This form needs the line to end within three characters of the last
	 * number; the French branch keeps it, while Spanish and German replace it.
	 */
	Pattern pagePattern = Pattern.compile("\\b(page:?|p\\.)\\s{0,12}(?<page>\\d{1,3})((\\s{0,4}of\\s{0,4}|\\/)(?<pages>\\d{1,3}))?\\b.{0,3}$");
	Pattern continuedPattern = Pattern.compile("\\b(continued)\\b");
	/**
	 * Raw regex text, not compiled in this class, for list separators: comma, hyphen, ampersand,
	 * slash, asterisk, colon and the conjunction and after whitespace. The language branches swap
	 * the conjunction for et, y or und.
	 */
	String separatorPattern = "(,|-|&|\\/|\\*|\\sand\\b|:)";
	/**
	 * Raw regex text; the trailing \s means each word must be followed by whitespace, so "atm
	 * withdrawal" matches "atm " but a line ending in atm does not.
	 */
	String qualifierWords = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter" +
			"|descriptive|image|substitute|mobile|account|this statement period|super yield|plus|®)\\s";
	private Pattern summaryWordPattern = Pattern.compile("\\b(summary|at a glance)\\b");
	/**
	 * Raw regex text like qualifierWords: each account-type word must be followed by whitespace.
	 * It is not compiled here and reaches other code through this field or stopWordLists.
	 */
	String accountTypeWords = "\\b(interest checking|advantage|relationship|campusedge|green|business|market rate|high\\s*yield|myaccess|visa |mbr|banking check card)\\s";
	Pattern feesInterestPattern = Pattern.compile("\\b(fees|fees and interest charged)\\b");
	/**
	 * The lookbehind rejects a match preceded by "interim ": "interim starting balance" gives no
	 * hit at starting, while "beginning available balance" and "prior statement balance" match.
	 */
	Pattern startingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(starting\\s*balance|beginning(\\s*available)?\\s*balance|balance\\s*brought\\s*forward|balance\\s*last\\s*statement|previous(\\s*statement)?\\s*balance|balance\\s*forward|prior(\\s*statement)?\\s*balance|closing\\s*balance\\s*from\\s*previous\\s*statement)\\b");
	/**
	 * Mirrors startingBalancePattern for closing balances with the same interim exclusion; the
	 * optional groups let "ending available statement balance" and "closing balance for this
	 * statement" match as single phrases.
	 */
	private Pattern endingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(ending(\\s*available)?(\\s*statement)?\\s*balance|new\\s*balance|current(\\s*statement)?\\s*balance|balance\\s*carried\\s*forward|balance\\s*this\\s*statement|closing\\s*balance(\\s*for\\s*this\\s*statement)?)\\b");
	/**
	 * Single-word cues, looser than the full phrases above. The English list includes balance
	 * itself, so any text with the word balance matches, while the other languages' lists leave it
	 * out.
	 */
	Pattern startBalanceWordPattern = Pattern.compile("\\b(initial|starting|beginning|previous|balance)\\b");
	Pattern endBalanceWordPattern = Pattern.compile("\\b(final|ending|new|current|closing)\\b");
	/**
	 * Matches balance as of and balance on; each language branch replaces them with a phrase of
	 * its own.
	 */
	Pattern balanceAsOfPattern = Pattern.compile("\\b(balance as of|balance on)\\b");
	/**
	 * Plain words, not regex, read by the constructor's final steps: paymentsWord becomes an extra
	 * alternative on the deposit or withdrawal side, and inWord and outWord become the last
	 * alternatives of the deposit and withdrawal end patterns.
	 */
	private String paymentsWord = "payments";
	private String inWord = "in";
	private String outWord = "out";
	/**
	 * A label of 2 to 253 letters, digits, hyphens or underscores, then a dot and com, org, or co
	 * with a two-letter suffix, as in "example.co.uk".
	 */
	private String domainRegex = "([A-Za-z0-9\\-_]{2,253})\\.(com|org|co.[a-z]{2})";
	Pattern wwwDomainPattern = Pattern.compile(".*\\b((www\\.)" + domainRegex + ")\\b.*");
	Pattern domainPattern = Pattern.compile(".*\\b(" + domainRegex + ")\\b.*");
	/**
	 * Five digits, each optionally followed by one space, then optionally a hyphen or space, with
	 * optional spaces around it, and four more digits: "12345", "1 2 3 4 5" and "12345-6789" all
	 * fit.
	 */
	String amountDigitsRegex = "\\d ?\\d ?\\d ?\\d ?\\d(?: ?[- ] ?\\d ?\\d ?\\d ?\\d)?";
	/**
	 * Any text, then RegexFragments.amountLabelRegex at a word boundary, one to three whitespace
	 * characters and the digit run. The trailing form needs a word boundary after the digits and
	 * allows more text; the end form needs the digits to close the line.
	 */
	private String labelledAmountRegex = ".*\\b" + RegexFragments.amountLabelRegex + "\\s{1,3}" + amountDigitsRegex;
	Pattern labelledAmountTrailingPattern = Pattern.compile(labelledAmountRegex + "\\b.*");
	Pattern labelledAmountEndPattern = Pattern.compile(labelledAmountRegex + "$");
	/**
	 * Filled at the end of the constructor with the starting pattern at index 0 and the ending
	 * pattern at index 1, both taken from the language chosen.
	 */
	Pattern[] startEndBalancePatterns;
	
	/**
	 * Raw list, built at the end of the constructor, of most compiled patterns for the chosen
	 * language, with the six keyword-derived ones first. A pattern added to the class appears here
	 * only if it is also added to that list.
	 */
	List allPatterns;
	/**
	 * Raw list of three regex strings rather than patterns: qualifierWords, accountTypeWords and
	 * separatorPattern, in that order.
	 */
	List stopWordLists;
	/**
	 * These six are compiled only at the end of the constructor from the open keyword and prefix
	 * strings, after the language branch has set them.
	 */
	Pattern depositKeywordPattern;
	Pattern withdrawalKeywordPattern;
	Pattern depositLinePattern;
	Pattern withdrawalLinePattern;
	Pattern depositEndPattern;
	Pattern withdrawalEndPattern;
	
	/**
	 * The language code selects the wording and paymentsLast selects the side that gets the
	 * payments word. The order of steps matters: the language branch must finish before the
	 * combined patterns and grouped lists are built, because those read the fields the branch
	 * sets.
	 */
	public StatementPatterns(String language, boolean paymentsLast) {
		// A null or one-character code falls back to English; any other code that no branch
		// recognises also keeps the English initializer values.
		if (language == null || language.length() < 2) {
			language = "en";
		}
		
		// The comparison ignores case, so "FR" selects this branch. Fields it does not assign,
		// such as pagePattern, continuedPattern and the domain and labelled-amount patterns, keep
		// their English values.
		if (language.equalsIgnoreCase("fr")) {
			// Still open strings, closed by the constructor's final steps in the same way as the
			// English ones.
			depositLinePrefix = "^\\d*\\s?(depots|depots\\s*credits|depots\\s*credits\\s*interest|credits|additions|depots additions|paiments\\s*credits|returned checks|depot activity|transactions de credit|paiments\\s*credits\\s*adjustments";
			withdrawalLinePrefix = "^\\d*\\s?(retraits\\s*debits|charges\\s*debits|debits|retraits|retraits\\s*transfers\\s*frais|service\\s*charges|(checks|cheques) retraits"
					+ "|deductions|retraits\\s*frais|retraits\\s*frais|subtractions|purchases\\s*charges|purchases|purchases\\s+debits|retraits\\s+debits\\s+service\\s+charges"
					+ "|retraits\\s*frais\\s*charges|retraits\\s*charges|retrait activity|debit transactions| transactions| purchases|carte de debit retraits";
			depositKeywords = "\\b(credits|depots|receipts|additions|paiments credits|funds added|money\\s*in|montants ajoutes de votre compte|to your compte|paid\\s*in|depots credits|credit transactions|amount added";
			withdrawalKeywords = "\\b(debits|retraits|charges|new charges|purchases|subtractions|money\\s*out|montants deduits de votre compte|from your compte|deductions|nouveau debit|compras|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debits|debit\\s*card\\s*transactions|debit transactions|bill pay|amount subtracted";
			grossOrFeePattern = Pattern.compile("\\b(gross|fee)\\b");
			netPattern = Pattern.compile("\\b(net)\\b");
			checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
			transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
			// In French only solde and soldes count as the balance word; an English balance on its
			// own does not match this pattern.
			balancePattern = Pattern.compile("\\b(solde|soldes)(\\b|\\()");
			positionPattern = Pattern.compile("\\b(positions)\\b");
			totalWordsPattern = Pattern.compile("\\b(totaux|subtotal|mail|mailed|due date|minium|precedent|at least|deferred|please|make|outstanding|instructions|comptes|sequence|sequential|how do you|brought forward" +
					"|if you would|like information|credit ca?rd|make (checks|cheques) payable to|image|page|compte name|compte number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no paiments|apply today|notice of|loans|points|miles|benefits|denotes)\\b");
			continuationWordsPattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward" +
					"|if you would|like information|make checks payable to|image|page|compte name|compte number|interest rates|statements|\\* gap)\\b");
			debitCreditPattern = Pattern.compile("\\b(debit|credit|transfer|charge|xfer|purchases|atm|db|cr)\\b");
			servicePattern = Pattern.compile("\\b(frais|charges|service)\\b");
			parenthesizedTextPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
			numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
			referenceNumberPattern = Pattern.compile("\\b(ref\\. no.|reference no\\.|reference number)(\\:?|\\b)");
			subtotalBalancePattern = Pattern.compile("\\b(subtotal|solde)\\b");
			totalPattern = Pattern.compile("\\btotaux\\b");
			checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
			// The French lookahead excludes check depot instead of check deposit, and cash ck is
			// not among the alternatives.
			checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft)(?!\\sdepot)\\b");
			datePattern = Pattern.compile("^date.*");
			amountPattern = Pattern.compile("^montant");
			idWordPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
			depositHeaderPattern = Pattern.compile("^depot$");
			savingsHeaderPattern = Pattern.compile("^(savings|savings\\s+compte|savings\\s+summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
			checkingHeaderPattern = Pattern.compile("^(checking|checking\\s+compte|checking\\s+summary|checking activity)$");
			lineOfCreditPattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
			positionsHeaderPattern = Pattern.compile("^(compte positions|portfolio positions)$");
			activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|" +
					"compte\\s+transactions|additions.*subtractions|credits.*debits|activity))( for .{5,25})?$");
			balanceSummaryHeaderPattern = Pattern.compile("^(daily\\s+ledger\\s+soldes|daily\\s+solde\\s+summary|compte\\s+solde\\s+summary|daily\\s+soldes?" +
					"|statement\\s+summary|solde by date|daily solde information|items paid)$");
			checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions" +
					"|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks" +
							"|checks? summary|checks in number order)$");
			feesHeaderPattern = Pattern.compile("^(frais|service\\s*frais|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
			brokerageHeaderPattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
			unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
			// A local fragment with compte in place of account; the accountLabelFragment field
			// stays English, and only this local text goes into the two account patterns below.
			String accountFragment = "compte( ?(no\\.?|number|ending in|ending|#))?\\s*:?\\s*";
			accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?)\\b)");
			accountPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountFragment + AccountNumberParser.accountNumberPattern.pattern());
			accountSuffixPattern = Pattern.compile(".*" + accountFragment + AccountNumberParser.accountNumberPattern.pattern() + "$");
			numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
			// Here and in the Spanish and German branches the spaces after the colon are unbounded
			// \s* instead of at most ten.
			idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s*\\b)(?<id>([0-9]{2,4}))");
			transferKeywordsPattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|linked|draft|to|from|of)\\b)|[%]");
			linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?compte|compte ([a-z ]{2,25})?linked)\\b)|[%]");
			statementHeaderPattern = Pattern.compile(RegexFragments.statementHeaderRegex);
			statementFooterPattern = Pattern.compile(RegexFragments.statementFooterRegex);
			// Unlike the English version, this one has no optional comma-ended prefix, so the line
			// must start with the balance label itself.
			balanceLabelPattern = Pattern.compile("^(nouveau\\s*solde" +
					"|solde\\s*forward" +
					"|solde\\s*brought\\s*forward.*" +
					"|solde\\s*carried\\s*forward.*" +
					"|solde (de )?reporte" +
					"|solde precedent" +
					"|.{0,10}solde precedent" +
					"|brought\\s*forward.*" +
					"|carried\\s*forward.*" +
					"|solde final" +
					"|solde de cloture" +
					"|.{0,10}solde de cloture" +
					"|totaux a la ferneture" +
					"|solde précédent" +
					"|bal brought forward" +
					"|monthly\\s+average\\s+solde" +
					"|monthly aver" +
					"|monthly aver cr bal" +
					"|solde \\w{2,4} statement" +
					"|solde on [^a-z]*)$");		
			totalLinePattern = Pattern.compile("^(\\d{1,3} )?(totaux a la ferneture|totaux la fermeture|transactions this cycle|statement\\s*period|net\\s*amount\\s*of.*|transaction\\s*turnover" +
					"|totals at end of.*|credit.?payment|purchases and instalments|purchases and installments|totaux retraits and debits|totaux depots and credits)$");
			paymentDuePattern = Pattern.compile("\\b(payment due|available credit for cash)\\b");
			summaryHeaderPattern = Pattern.compile("\\b(transaction summary|compte summary)\\b");
			nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
			overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
			pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
			primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*compte\\b.*");
			// The conjunction alternative becomes et after whitespace.
			separatorPattern = "(,|-|&|\\/|\\*|\\set\\b|:)";
			qualifierWords = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter" +
					"|descriptive|image|substitute|mobile|compte|this statement period|super yield|plus|®)\\s";
			summaryWordPattern = Pattern.compile("\\b(summary|at a glance)\\b");
			accountTypeWords = "\\b(interest checking|advantage|relationship|campusedge|business|market rate|checking|high\\s*yield|myaccess|visa |mbr)\\s";
			feesInterestPattern = Pattern.compile("\\b(frais|frais and interest charged)\\b");
			startingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(solde\\s*de\\s*depart|beginning(\\s*available)?\\s*solde|solde precedent|solde (de )?reporte|solde\\s*last\\s*statement|previous\\s*statement\\s*solde)\\b");
			endingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(solde de cloture|nouveau\\s*solde|current\\s*solde|solde\\s*carried\\s*forward|solde\\s*this\\s*statement)\\b");
			startBalanceWordPattern = Pattern.compile("\\b(de depart|beginning|precedent)\\b");
			endBalanceWordPattern = Pattern.compile("\\b(ending|nouveau|current)\\b");
			balanceAsOfPattern = Pattern.compile("\\b(solde au)\\b");
			// These words feed the combined patterns at the end: paiements becomes the payments
			// alternative, and en and dehors close the deposit and withdrawal end patterns.
			paymentsWord = "paiements";
			inWord = "en";
			outWord = "dehors";
		} else if (language.equalsIgnoreCase("es")) {
			depositLinePrefix = "^\\d*\\s?(depositos|depositos\\s*creditos|depositos\\s+creditos\\s+interest|creditos|adiciones|depositos adiciones|payments\\s*creditos|returned checks|deposito activity|credito transactions|payments\\s*creditos\\s*adjustments";
			withdrawalLinePrefix = "^\\d*\\s?(retiros\\s*debitos|charges\\s*debitos|debitos|retiros|retiros\\s*transfers\\s*fees|service\\s*charges|(checks|cheques) retiros"
					+ "|deductions|retiros\\s*fees|retiros\\s*fees|subtractions|purchases\\s*charges|purchases|purchases\\s+debitos|retiros\\s+debitos\\s+service\\s+charges"
					+ "|retiros\\s*fees\\s*charges|retiros\\s*charges|retiro activity|debito transactions| transactions| purchases|debito card retiros";
			depositKeywords = "\\b(creditos|depositos|receipts|adiciones|payments creditos|funds added|money\\s*in|money into your account|to your account|paid\\s*in|deposits creditos|credito transactions| added";
			withdrawalKeywords = "\\b(debitos|retiros|charges|new charges|compras|subtractions|money\\s*out|money out of your account|from your account|deductions|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debitos|debito\\s*card\\s*transactions|debito transactions|bill pay| subtracted";
			grossOrFeePattern = Pattern.compile("\\b(gross|fee)\\b");
			netPattern = Pattern.compile("\\b(net)\\b");
			checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
			transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
			balancePattern = Pattern.compile("\\b(saldo|saldos|balance|balances)(\\b|\\()");
			positionPattern = Pattern.compile("\\b(positions)\\b");
			totalWordsPattern = Pattern.compile("\\b(total|subtotal|mail|mailed|due date|minium|previous|at least|deferred|please|make|outstanding|instructions|accounts|sequence|sequential|how do you|brought forward" +
					"|if you would|like information|credito ca?rd|make (checks|cheques) payable to|image|page|account name|account number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no payments|apply today|notice of|loans|points|miles|benefits)\\b");
			continuationWordsPattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward" +
					"|if you would|like information|make checks payable to|image|page|account name|account number|interest rates|statements|\\* gap)\\b");
			debitCreditPattern = Pattern.compile("\\b(debito|credito|transfer|charge|xfer|purchases|atm|db|cr)\\b");
			servicePattern = Pattern.compile("\\b(fees|charges|service)\\b");
			parenthesizedTextPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
			numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
			referenceNumberPattern = Pattern.compile("\\b(ref\\. no.|reference no\\.|reference number)(\\:?|\\b)");
			subtotalBalancePattern = Pattern.compile("\\b(subtotal|balance|saldo)\\b");
			totalPattern = Pattern.compile("\\btotal\\b");
			checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
			checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft)(?!\\sdeposit)\\b");
			datePattern = Pattern.compile("^date.*");
			amountPattern = Pattern.compile("^amount");
			idWordPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
			depositHeaderPattern = Pattern.compile("^deposit$");
			savingsHeaderPattern = Pattern.compile("^(savings|savings\\s+account|savings\\s+summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
			checkingHeaderPattern = Pattern.compile("^(checking|checking\\s+account|checking\\s+summary|checking activity)$");
			lineOfCreditPattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
			positionsHeaderPattern = Pattern.compile("^(account positions|portfolio positions)$");
			activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|" +
					"account\\s+transactions|adiciones.*subtractions|creditos.*debitos|activity))( for .{5,25})?$");
			balanceSummaryHeaderPattern = Pattern.compile("^(daily\\s+ledger\\s+balances|daily\\s+balance\\s+summary|account\\s+balance\\s+summary|daily\\s+balances?" +
					"|statement\\s+summary|balance by date|daily balance information|items paid)$");
			checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions" +
					"|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number" +
					"|your checks sequenced|checks paid in check number order|checks cleared|checks checks" +
							"|checks? summary|checks in number order|checks posted)$");
			feesHeaderPattern = Pattern.compile("^(fees|service\\s*fees|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
			brokerageHeaderPattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
			unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
			accountLabelFragment = "account( ?(no\\.?|number|ending in|ending|#))?\\s*:?\\s*";
			accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?)\\b)");
			accountPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountLabelFragment + AccountNumberParser.accountNumberPattern.pattern());
			accountSuffixPattern = Pattern.compile(".*" + accountLabelFragment + AccountNumberParser.accountNumberPattern.pattern() + "$");
			numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
			idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s*\\b)(?<id>([0-9]{2,4}))");
			transferKeywordsPattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|change|effective|linked|draft|to|from|of)\\b)|[%]");
			linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?account|account ([a-z ]{2,25})?linked)\\b)|[%]");
			statementHeaderPattern = Pattern.compile(RegexFragments.statementHeaderRegex);
			statementFooterPattern = Pattern.compile(RegexFragments.statementFooterRegex);
			balanceLabelPattern = Pattern.compile("^(new\\s*balance" +
					"|balance\\s*forward" +
					"|balance\\s*brought\\s*forward.*" +
					"|balance\\s*carried\\s*forward.*" +
					"|starting\\s*balance" +
					"|.{0,10}opening\\s?balance" +
					"|brought\\s*forward.*" +
					"|carried\\s*forward.*" +
					"|beginning\\s*balance" +
					"|ending\\s*balance" +
					"|.{0,10}closing balance.*" +
					"|ending totals" +
					"|previous\\s+balance" +
					"|bal brought forward" +
					"|monthly\\s+average\\s+balance" +
					"|monthly aver" +
					"|monthly aver cr bal" +
					"|balance \\w{2,4} statement" +
					"|balance on [^a-z]*)$");		
			// Spanish total labels; unlike the English form, no trailing colon is allowed.
			totalLinePattern = Pattern.compile("^(\\d{1,3} )?(ending\\s*totals?|closing\\s*totals?|transactions this cycle|statement\\s*period|net\\s*\\s*of.*" +
					"|total de depositos|total de otros depositos|total retiros y debitos|total depositos y creditos)$");
			paymentDuePattern = Pattern.compile("\\b(payment due|available credito for cash)\\b");
			summaryHeaderPattern = Pattern.compile("\\b(transaction summary|account summary)\\b");
			nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
			overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
			pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
			primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*account\\b.*");
			// Nothing follows the final \b here, so a page marker may sit in the middle of a line;
			// the German branch uses the same form.
			pagePattern = Pattern.compile("\\b(page:?|p\\.)\\s{0,12}(?<page>\\d{1,3})((\\s{0,4}of\\s{0,4}|\\/)(?<pages>\\d{1,3}))?\\b");
			continuedPattern = Pattern.compile("\\b(continued)\\b");
			separatorPattern = "(,|-|&|\\/|\\*|\\sy\\b|:)";
			qualifierWords = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter" +
					"|descriptive|image|substitute|mobile|account|this statement period|super yield|plus|®)\\s";
			summaryWordPattern = Pattern.compile("\\b(summary|at a glance)\\b");
			accountTypeWords = "\\b(interest checking|advantage|relationship|campusedge|business|market rate|checking|high\\s*yield|myaccess|visa |mbr)\\s";
			feesInterestPattern = Pattern.compile("\\b(fees|fees and interest charged)\\b");
			startingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(starting\\s*balance|beginning(\\s*available)?\\s*balance|previous\\s*balance" +
					"|balance\\s*brought\\s*forward|balance\\s*last\\s*statement|previous\\s*statement\\s*balance)\\b");
			endingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(ending(\\s*available)?\\s*balance|new\\s*balance|current\\s*balance" +
					"|balance\\s*carried\\s*forward|balance\\s*this\\s*statement)\\b");
			startBalanceWordPattern = Pattern.compile("\\b(starting|beginning|previous)\\b");
			endBalanceWordPattern = Pattern.compile("\\b(ending|new|current)\\b");
			balanceAsOfPattern = Pattern.compile("\\b(equilibrio a partir de)\\b");
			paymentsWord = "payments";
			inWord = "in";
			outWord = "out";
		} else if (language.equalsIgnoreCase("de")) {
			depositLinePrefix = "^\\d*\\s?(deposits|deposits\\s*kredits|deposits\\s+kredits\\s+interest|kredits|additions|deposits additions|payments\\s*kredits|returned checks|deposit activity|kredit transactions|payments\\s*kredits\\s*adjustments";
			withdrawalLinePrefix = "^\\d*\\s?(withdrawals\\s*debits|charges\\s*debits|debits|withdrawals|withdrawals\\s*transfers\\s*fees|service\\s*charges|(checks|cheques) withdrawals"
					+ "|deductions|withdrawals\\s*fees|withdrawals\\s*fees|subtractions|purchases\\s*charges|purchases|purchases\\s+debits|withdrawals\\s+debits\\s+service\\s+charges"
					+ "|withdrawals\\s*fees\\s*charges|withdrawals\\s*charges|withdrawal activity|debit transactions| transactions| purchases|debit card withdrawals";
			depositKeywords = "\\b(kredits|deposits|receipts|additions|payments kredits|funds added|money\\s*in|money into your account|to your account|paid\\s*in|deposits kredits|kredit transactions|menge added";
			withdrawalKeywords = "\\b(debits|withdrawals|charges|new charges|purchases|subtractions|money\\s*out|money out of your account|from your account|deductions|(check|cheque) card|paid\\s*out|(checks|cheques)[\\/ ]debits|debit\\s*card\\s*transactions|debit transactions|bill pay|menge subtracted";
			grossOrFeePattern = Pattern.compile("\\b(gross|fee)\\b");
			netPattern = Pattern.compile("\\b(net)\\b");
			checkPattern = Pattern.compile("\\b(checks?|cheques?|checks\\s?written|check\\s?#|numbered (checks|cheques)|(checks|cheques) cleared)\\b");
			transactionPattern = Pattern.compile("\\b(transactions?|activity|history)\\b");
			balancePattern = Pattern.compile("\\b(balance|balances)(\\b|\\()");
			positionPattern = Pattern.compile("\\b(positions)\\b");
			totalWordsPattern = Pattern.compile("\\b(total|subtotal|mail|mailed|due date|minium|previous|at least|deferred|please|make|outstanding|instructions|accounts|sequence|sequential|how do you|brought forward" +
					"|if you would|like information|kredit ca?rd|make (checks|cheques) payable to|image|page|account name|account number|etc\\.?|interest rates|statements|\\* gap| number|rewards|rate|no payments|apply today|notice of|loans|points|miles|benefits)\\b");
			continuationWordsPattern = Pattern.compile("\\b(continued|minium|deferred|please|instructions|sequence|sequential|how to|cr|how do you|brought forward" +
					"|if you would|like information|make checks payable to|image|page|account name|account number|interest rates|statements|\\* gap)\\b");
			debitCreditPattern = Pattern.compile("\\b(debit|kredit|transfer|charge|xfer|purchases|atm|db|cr)\\b");
			servicePattern = Pattern.compile("\\b(fees|charges|service)\\b");
			parenthesizedTextPattern = Pattern.compile("\\(\\w* [\\w\\s]*\\)");
			numberLabelPattern = Pattern.compile("\\s(number|no|numb|num|\\#)\\.?\\:?\\s");
			subtotalBalancePattern = Pattern.compile("\\b(subtotal|balance)\\b");
			totalPattern = Pattern.compile("\\btotal\\b");
			checkNumberPattern = Pattern.compile("^((check|cheque)\\s?#|(check|cheque) no|(check|cheque)|number|serial no|(check|cheque) num.{0,3})\\.?");
			checkWordPattern = Pattern.compile("\\b(?<!reverse\\s)(check|cheque|draft)(?!\\sdeposit)\\b");
			datePattern = Pattern.compile("^date.*");
			amountPattern = Pattern.compile("^menge");
			idWordPattern = Pattern.compile("\\b(transaction\\snumber|reference|no|id)\\b");
			depositHeaderPattern = Pattern.compile("^deposit$");
			savingsHeaderPattern = Pattern.compile("^(savings|savings\\s+account|savings\\s+summary|savings activity)(\\s*\\(\\w{1,10}\\))?$");
			checkingHeaderPattern = Pattern.compile("^(checking|checking\\s+account|checking\\s+summary|checking activity)$");
			lineOfCreditPattern = Pattern.compile("^(business|overdraft|home equity)\\s*(line of credit)$");
			positionsHeaderPattern = Pattern.compile("^(account positions|portfolio positions)$");
			activityHeaderPattern = Pattern.compile("^(?:(daily\\s+transaction\\s+activity)|(transaction\\s+activity|" +
					"account\\s+transactions|additions.*subtractions|kredits.*debits|activity))( for .{5,25})?$");
			balanceSummaryHeaderPattern = Pattern.compile("^(daily\\s+ledger\\s+balances|daily\\s+balance\\s+summary|account\\s+balance\\s+summary|daily\\s+balances?" +
					"|statement\\s+summary|balance by date|daily balance information|items paid)$");
			checksHeaderPattern = Pattern.compile("^(checks .. serial number\\s?\\w*|checks|cheques|check\\s+register|check\\s+transactions" +
					"|checks written|\\w* of checks written|checks paid|check information|numbered checks|summary by check number|your checks sequenced|checks paid in check number order|checks cleared|checks checks" +
							"|checks? summary|checks in number order|checks posted)$");
			feesHeaderPattern = Pattern.compile("^(fees|service\\s*fees|service\\s*charges|bank\\s*charges|service\\s*charge\\s*detail)$");
			brokerageHeaderPattern = Pattern.compile("^(.*\\bbrokerage\\b.*)$");
			unpaidItemsPattern = Pattern.compile("^(items returned unpaid)$");
			accountLabelFragment = "account( ?(no\\.?|number|ending in|ending|#))?\\s*:?\\s*";
			accountTypePattern = Pattern.compile("(\\b(checking|savings|brokerage|business|visa payment|shares?)\\b)");
			accountPrefixPattern = Pattern.compile("^([a-z]{5,12}\\s){0,2}" + accountLabelFragment + AccountNumberParser.accountNumberPattern.pattern());
			accountSuffixPattern = Pattern.compile(".*" + accountLabelFragment + AccountNumberParser.accountNumberPattern.pattern() + "$");
			numberMarkerPattern = Pattern.compile("(\\b|\\s)(number|\\#|\\:)(\\b|\\s)");
			idSuffixPattern = Pattern.compile("\\b((SUFFIX|ID)\\s?:?\\s*\\b)(?<id>([0-9]{2,4}))");
			transferKeywordsPattern = Pattern.compile("(\\b(transfer|page|continued|please|important|receive|replacement|ref|reference|hour|days|cycle|change|effective|linked|draft|to|from|of)\\b)|[%]");
			linkedAccountPattern = Pattern.compile("(\\b(linked ([a-z ]{2,25})?account|account ([a-z ]{2,25})?linked)\\b)|[%]");
			statementHeaderPattern = Pattern.compile(RegexFragments.statementHeaderRegex);
			statementFooterPattern = Pattern.compile(RegexFragments.statementFooterRegex);
			balanceLabelPattern = Pattern.compile("^(new\\s*balance" +
					"|balance\\s*forward" +
					"|balance\\s*brought\\s*forward.*" +
					"|balance\\s*carried\\s*forward.*" +
					"|starting\\s*balance" +
					"|.{0,10}opening\\s?balance" +
					"|brought\\s*forward.*" +
					"|carried\\s*forward.*" +
					"|beginning\\s*balance" +
					"|ending\\s*balance" +
					"|.{0,10}closing balance.*" +
					"|ending totals" +
					"|previous\\s+balance" +
					"|bal brought forward" +
					"|monthly\\s+average\\s+balance" +
					"|monthly aver" +
					"|monthly aver cr bal" +
					"|balance \\w{2,4} statement" +
					"|balance on [^a-z]*)$");		
			totalLinePattern = Pattern.compile("^(\\d{1,3} )?(ending\\s*totals?|closing\\s*totals?|transactions this cycle|statement\\s*period|net\\s*menge\\s*of.*" +
					"|transaction\\s*turnover|totals at end of.*|kredit.?payment|purchases and instalments|purchases and installments|total withdrawals and debits|total deposits and kredits)$");
			paymentDuePattern = Pattern.compile("\\b(payment due|available kredit for cash)\\b");
			summaryHeaderPattern = Pattern.compile("\\b(transaction summary|account summary)\\b");
			nsfPattern = Pattern.compile(".*\\b(NSF)\\b.*");
			overdraftPattern = Pattern.compile(".*\\b(overdraft|insufficient funds)\\b.*");
			pncUrlPattern = Pattern.compile("pnc[\\. ]com\\/");
			primaryAccountPattern = Pattern.compile(".*\\bprimary\\s*account\\b.*");
			pagePattern = Pattern.compile("\\b(page:?|p\\.)\\s{0,12}(?<page>\\d{1,3})((\\s{0,4}of\\s{0,4}|\\/)(?<pages>\\d{1,3}))?\\b");
			continuedPattern = Pattern.compile("\\b(continued)\\b");
			separatorPattern = "(,|-|&|\\/|\\*|\\sund\\b|:)";
			qualifierWords = "\\b(teller|other|electronic|your|miscellaneous|misc\\.?|regular|standard|eft|atm|brch/atm|ach|at a glance|counter" +
					"|descriptive|image|substitute|mobile|account|this statement period|super yield|plus|®)\\s";
			summaryWordPattern = Pattern.compile("\\b(summary|at a glance)\\b");
			accountTypeWords = "\\b(interest checking|advantage|relationship|campusedge|business|market rate|checking|high\\s*yield|myaccess|visa |mbr)\\s";
			feesInterestPattern = Pattern.compile("\\b(fees|fees and interest charged)\\b");
			startingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(starting\\s*balance|beginning(\\s*available)?\\s*balance|previous\\s*balance|balance\\s*brought\\s*forward|balance\\s*last\\s*statement|previous\\s*statement\\s*balance)\\b");
			endingBalancePattern = Pattern.compile("\\b(?<!interim\\s)(ending(\\s*available)?\\s*balance|new\\s*balance|current\\s*balance|balance\\s*carried\\s*forward|balance\\s*this\\s*statement)\\b");
			startBalanceWordPattern = Pattern.compile("\\b(starting|beginning|previous)\\b");
			endBalanceWordPattern = Pattern.compile("\\b(ending|new|current)\\b");
			balanceAsOfPattern = Pattern.compile("\\b(kontostand ab)\\b");
			paymentsWord = "payments";
			inWord = "in";
			outWord = "out";
		}
		
		// The payments word joins the deposit side when paymentsLast is set, the withdrawal side otherwise.
		String alternation = "|" + paymentsWord;
		// With English defaults and paymentsLast true this compiles to
		// \b(credits|deposits|...|amount added|payments)\b, and the withdrawal pattern gets no
		// payments alternative; with false the roles swap.
		depositKeywordPattern = Pattern.compile(depositKeywords + (paymentsLast ? alternation : "") + ")\\b");
		withdrawalKeywordPattern = Pattern.compile(withdrawalKeywords + (paymentsLast ? "" : alternation) + ")\\b");
		// Closing with ")\w?$" makes each prefix pattern cover the whole line with at most one
		// extra word character: "2 deposits" and "deposits credits" match, "deposits for the
		// month" does not.
		depositLinePattern = Pattern.compile(depositLinePrefix + (paymentsLast ? alternation : "") + ")\\w?$");
		withdrawalLinePattern = Pattern.compile(withdrawalLinePrefix + (paymentsLast ? "" : alternation) + ")\\w?$");
		// replaceAll turns each "s|" into "s?|", so credits|deposits becomes credits?|deposits?;
		// the last alternative has no bar after it and stays as is. The payments word gets an
		// optional s, and the in-word comes last, so English "total credit" or "paid in" matches
		// at the end of a line.
		depositEndPattern = Pattern.compile(depositKeywords.replaceAll("s\\|", "s\\?\\|") + (paymentsLast ? alternation + "?" : "") + "|" + inWord + ")$");
		// The same rewrite reaches inner groups on the withdrawal side, so (checks|cheques)
		// becomes (checks?|cheques); the out-word closes the list, and "money out" or "debit" at
		// the end of a line matches.
		withdrawalEndPattern = Pattern.compile(withdrawalKeywords.replaceAll("s\\|", "s\\?\\|") + (paymentsLast ? "" : alternation + "?") + "|" + outWord + ")$");

		// Built after the branch, so every entry is the language-specific version; patterns not
		// named here, such as accountSuffixPattern or linkedAccountPattern, are reachable only
		// through their own fields.
		allPatterns = Arrays.asList(depositKeywordPattern, withdrawalKeywordPattern, depositLinePattern, withdrawalLinePattern, depositEndPattern, withdrawalEndPattern,
				grossOrFeePattern, netPattern, checkPattern, transactionPattern, balancePattern, positionPattern, totalWordsPattern, continuationWordsPattern, debitCreditPattern, 
				servicePattern, numberLabelPattern, referenceNumberPattern, subtotalBalancePattern, totalPattern, checkNumberPattern, checkWordPattern, 
				datePattern, amountPattern, idWordPattern, depositHeaderPattern, savingsHeaderPattern, checkingHeaderPattern, 
				positionsHeaderPattern, activityHeaderPattern, balanceSummaryHeaderPattern, checksHeaderPattern, feesHeaderPattern, 
				brokerageHeaderPattern, unpaidItemsPattern, accountTypePattern, accountPrefixPattern, transferKeywordsPattern, 
				balanceLabelPattern, totalLinePattern, paymentDuePattern, summaryHeaderPattern, overdraftPattern, primaryAccountPattern,
				pagePattern, continuedPattern, summaryWordPattern, startingBalancePattern, endingBalancePattern, startBalanceWordPattern, endBalanceWordPattern, feesInterestPattern);
		
		// The order is fixed: qualifier words, account-type words, then separators.
		stopWordLists = Arrays.asList(qualifierWords, accountTypeWords, separatorPattern);
		// Index 0 holds the starting-balance pattern and index 1 the ending one.
		startEndBalancePatterns = new Pattern[] {startingBalancePattern, endingBalancePattern};
	}

}
