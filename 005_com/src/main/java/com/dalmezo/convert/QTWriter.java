/*
 * Base for output writers. It tracks the current account and section, keeps counters and shared
 * number formats, closes the output stream and appends usage records. A caller opens an account
 * with startAccount and may open sections with startSection. Records go out through the write
 * methods, which are empty here, and the caller then calls endSection and endAccount. For a
 * single-account writer, endAccount sets nomoreaccounts, so every later startAccount returns
 * false. closeOutput reports the counts and releases ostream, which this class never assigns.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.license.Encryptor;
import com.dalmezo.convert.license.LicenseClient;
import com.dalmezo.convert.license.LicenseReader;
import com.dalmezo.convert.settings.AccountTypes;
import com.dalmezo.convert.settings.PrefsHelper;
import com.dalmezo.convert.util.AccountInfo;
import com.dalmezo.convert.util.StatementSummary;
import com.dalmezo.util.LicenseMessages;
import com.dalmezo.util.Preferences2;
import com.dalmezo.util.QDate;
import com.dalmezo.util.QTStatusText;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class QTWriter {

	protected BufferedOutputStream ostream;
	protected String accountname;
	protected String useraccountname;
	protected String filename;
	protected AccountInfo account;
	protected String currentAccountType;
	
	// true iff the writer supports splits
	protected boolean doesSplits = true;
	/**
	 * Capability defaults that a subclass can change; nothing in this class reads them.
	 */
	protected boolean doesDecompose = false;
	
	protected boolean doesCategory = true;
	protected boolean doesTags = false;
	protected boolean doesInvst = true;	
	protected boolean usDates = true; 
	
	protected String title;

	public String wsubtype;
	
	
	protected String sectiontype = null;  // qif "type:xxxx" sections

	
	
	protected boolean inaccount = false; // in account
    protected boolean insection = false;

    /**
     * Set only by endwrites and never cleared in this class.
     */
    protected boolean overtrialcount = false;

	
	protected boolean writecusip;
	protected boolean haveOFXaccountnumber;
	
	/**
	 * When false, endAccount sets nomoreaccounts, and startAccount then refuses with a reason in
	 * accountreason.
	 */
	protected final boolean multipleaccounts;
	protected boolean nomoreaccounts = false;
	protected String accountreason = "";
	protected String sectionreason = "";
	
	/**
	 * The constructor zeroes ecount, scount and tcount. startSection zeroes dupcount, dcount,
	 * ccount and scount. closeOutput reports ecount and tcount.
	 */
	protected int ecount;
	protected int scount;
	protected int tcount;	
	protected int dupcount;
	protected int dcount;
	protected int ccount;
	
	
	/**
	 * Zero-pads to at least two or four digits; for example, 7 gives "07" from int2 and "0007"
	 * from int4.
	 */
	static DecimalFormat int2 = new DecimalFormat("##00");
	static DecimalFormat int4 = new DecimalFormat("0000");

	
	/**
	 * The df formats fix US symbols, so the decimal separator is always a point, while the dl
	 * formats follow the default locale. For example, 1234.5 gives "1234.50" from df2 but may give
	 * "1234,50" from dl2. The 4 and 6 variants keep at least one fraction digit, so 2 gives "2.0"
	 * from df4.
	 */
	static DecimalFormat df2 = new DecimalFormat("############0.00", new DecimalFormatSymbols(Locale.US)); 
	static DecimalFormat dl2 = new DecimalFormat("############0.00");
	static DecimalFormat df4 = new DecimalFormat("############0.0###", new DecimalFormatSymbols(Locale.US)); 
	static DecimalFormat dl4 = new DecimalFormat("############0.0###");
	static DecimalFormat df6 = new DecimalFormat("############0.0#####", new DecimalFormatSymbols(Locale.US)); 
	static DecimalFormat dl6 = new DecimalFormat("############0.0#####");

	/**
	 * Adds comma grouping with US symbols; 1234567.5 gives "1,234,567.50".
	 */
	public static DecimalFormat dq2 = new DecimalFormat("#######,###,##0.00", new DecimalFormatSymbols(Locale.US)); 
	static DecimalFormat dq4 = new DecimalFormat("#######,###,##0.0###", new DecimalFormatSymbols(Locale.US)); 
	static DecimalFormat dq6 = new DecimalFormat("#######,###,##0.0#####", new DecimalFormatSymbols(Locale.US)); 

	
	protected QTStatusText status;
	
	 
	

	/**
	 * Field initializers such as expired run before this body, so the pattern is ready even though
	 * it is declared below. A title that contains the capitalized status label as a whole word
	 * calls endwrites, which sets overtrialcount.
	 */
	public QTWriter(String title, String type,   boolean multiple, boolean writecusip, boolean havaonumber) {
		multipleaccounts = multiple;
		this.writecusip = writecusip;
		this.haveOFXaccountnumber = havaonumber;
		this.wsubtype = type.toUpperCase();
		this.account = new AccountInfo(wsubtype);
		tcount = 0;
		scount = 0;
		ecount = 0;
		this.title = title;
		if (expired.matcher(title).find()) {
			endwrites();
	    }
	}
	
	
	Pattern expired = Pattern.compile("\\b" + LicenseMessages.capitalize(LicenseMessages.STATUS_LABEL) + "\\b");
	/**
	 * The account name falls back in order from name to useraccountname, then filename, then a
	 * fixed placeholder, skipping null or empty values. Currency is taken only when exactly three
	 * characters long. The fid is set from ID only when the writer has no OFX account number.
	 */
	public boolean startAccount(String type, String name, String ID, 
			String bankID, String acctID, String currency, QTStatusText status) {
		accountreason = "";
		if (name != null && name.length() > 0)
			accountname = name;
		else
			accountname = useraccountname;
		if (accountname == null || accountname.length() <= 0)
			accountname = filename;
		if (accountname == null || accountname.length() <= 0)
			accountname = "Unamed Account";
		currentAccountType = AccountTypes.displayName(type);
		this.status = status;
			
		if (status != null)
			status.appendImpt("Starting account " + accountname + " (" + type + ").\n");
		if (currency != null && currency.length() == 3) {
			this.account.setCurrency(currency);
		}   
	    if (!haveOFXaccountnumber && ID != null && ID.length() > 0)
	    	this.account.setFid(ID);	
	    if (bankID != null && bankID.length() > 0)
	    	this.account.setBankId(bankID);
	    if (acctID != null && acctID.length() > 0)
	    	this.account.setAccountId(acctID);
	    if (nomoreaccounts) {
	    	accountreason = "Only one account can be processed.\nNo more transactions will be written.";
	    	inaccount= false;
	    }
	    else
	    	inaccount = true;
		return inaccount;
	}
	
	/**
	 * Clearing useraccountname means the next startAccount falls back to filename unless it is
	 * given a name.
	 */
	public void endAccount() {
		accountname = null;
		currentAccountType = null;
		useraccountname = null;
		
		inaccount = false;
		 if (!multipleaccounts)
			 nomoreaccounts = true;
	}
	
	
	/**
	 * The statement dates, transactions and balance are ignored here; only the plain endAccount
	 * runs.
	 */
	public void endAccount(QDate startDate, QDate endDate, ArrayList transactions, double endingBalance) {
		endAccount();
	
	}
	
   /**
    * Always returns true. It zeroes the per-section counters and remembers the display name of the
    * type.
    */
   public  boolean startSection(String type, QTStatusText status) { 
	   sectionreason = "";
	   this.status = status;
	   sectiontype = AccountTypes.displayName(type);
	   dupcount = 0;
	   dcount = 0;
	   ccount = 0;
	   scount = 0;
	   insection = true;
	   return true;
   }
   
   public void endSection() {
	   sectiontype = null;
	   insection = false;
   }

	
	/**
	 * The tcount parameter shadows the field. The flag is set only when it exceeds count: count 10
	 * with tcount 11 sets it, but tcount 10 does not.
	 */
	protected void endwrites(int count, int tcount) {
		if (tcount > count) {
			endwrites();
		}
	}
	
	public void endwrites() {
	    overtrialcount = true;
	}
	
	/**
	 * An IOException from flush or close is reported to status, if given. The stream is closed even
	 * when flush fails. ostream is set to null so that a second call
	 * skips the stream. This always returns null.
	 */
	public String closeOutput(QTStatusText status) {
		if (status != null) {	
			// A run that wrote nothing gets an error in place of the summary counts.
			if (tcount == 0)
				status.appendlnError("No transactions written.  Output file will not be valid.");
			else {
				status.appendImpt("  " + ecount + " entries, with ");
				status.appendlnImptEvenIfBlocked(tcount + " transactions were processed.\n");					
			}
			status.setCaretPositionEnd();
		}
        if (ostream != null) {
        	try {
        		try {
                    ostream.flush();
        		} finally {
        			ostream.close();
        		}
			} catch (IOException e) {
				if (status != null)
					status.appendlnError("Output file could not be written completely: " + e.getMessage());
			}
        	ostream = null;
        }
		return null;
	}
	
	// add to output statements to gather usage data
	protected StatementSummary saveUsage(FileConverter converter, StatementSummary summary) {
		// Runs only when transactions were counted, the product name contains "insights" and the
		// license is longer than 70 characters; otherwise the summary comes back untouched.
		if (summary.transactionCount > 0 && converter.thisproduct != null && converter.thisproduct.contains("insights")) {
			if ( converter.license != null && converter.license.length() > 70) {
				LicenseClient lclient = new LicenseClient();
				lclient.recordUsage(converter.license, "0", converter.qtinput.ifile.getName(), converter.trackingid);
				File usagetaxation = CipherUtil.usageFile(converter.thisproduct);
				// Size of the usage file before this append, or 0 when it does not exist yet.
				long fsize = 0l;
				if (usagetaxation.exists())
					fsize = usagetaxation.length();

				int filecount = 0;
				try {
					Preferences2 prefs = PrefsHelper.openPrefs(converter.thisproduct);
					// A per-license counter key, incremented by one for each recorded run. If
					// reading or writing preferences throws, the trace is printed and filecount
					// stays at whatever value it reached, 0 if getInt failed.
					String prefstitle = "MT" + new LicenseReader().parseCode(converter.license);
					filecount = prefs.getInt(prefstitle, 0);
					filecount += 1;
					prefs.setInt(prefstitle, filecount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Date now = new Date();
				SimpleDateFormat sdf =
						new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				String date = sdf.format(now);
				// The line appended is the encrypted "count,size,timestamp" text, followed by the
				// plain timestamp, the quoted input file name and the quoted tracking id. An
				// append failure is only printed.
				String nxt = filecount + "," + fsize + "," + date;
				nxt = Encryptor.encrypt(nxt);
				nxt += "," + date + "," + '"' + converter.qtinput.ifile.getName() + '"' + 
						"," + '"' + converter.trackingid + '"';
				FileWriter fw;
				try {
					fw = new FileWriter(usagetaxation, true);
					fw.write(nxt);
					fw.write(System.lineSeparator());
					fw.close();					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}					
		} 
		return summary;
	}
	
	/**
	 * Counts the lines in the usage file, one per recorded run; a missing file prints a trace and
	 * returns 0.
	 */
	public static int readUsage(String product) {
		
		
		File usagetaxation = CipherUtil.usageFile(product);
		int fsize = 0;
		try {
			FileInputStream fis = new FileInputStream(usagetaxation);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			while (reader.readLine() != null) fsize++;
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
		return fsize;
	}


	public String getAccountname() { return accountname; }
	
	 
	/**
	 * The account is built in the constructor, so "$" applies only if a subclass sets it to null.
	 */
	public String getCurrencySymbol() {
		if (account != null)
			return account.getCurrencySymbol();
		else
			return "$";	
	}
	
	//   ============= account list ==============
	
	public void writeAccount(String type, String name, String desc, String number, String currency, double balance, 
			String address) {
		
	}
	
   // ============= investment transaction ==============
	
	public void writeInvestment(QDate date, String _accountname, QIFInvActions.Action _action, 
			String ticker, String memo, String cat, String xferto, String payee, String reference,
			String cusip, String secname, double price, double quantity, double totalamount, double commission, String splitDescriptions) {
		
	}
	
	/**
	 * Empty, like the other write methods here; a subclass that writes this kind of record
	 * overrides it.
	 */
	public void writeMemorized(String mname, String place, String rcat, String maddress, String memo, String mphone, double mamount, String[] splitAccts) {
		
	}

	
	// ============= regular transaction ==============

	public void writeBank(QDate date, String _accountname, String place, String memo, String cat, String reference, String raddress, String splitDescriptions, String phone, double amount, boolean cleared) {
			
	}
	
	// ============= split ===================
	public int writeSplit(double ua, String tbg, String ccomment, String taccount) {
		// Returns 1 without writing anything.
		return 1;
	}
	
	// ======== investment pricing ===========
	public void writePrice(QDate date, String symbol, String memo, double price) {
		
	}
	
	// ============  budgets ==================
	public void writeCategory(String category,
			String description,
			boolean taxrelated, String taxcategory, String amount) {
		
	}
	public void writeTag(String tag,
			String description) {
		
	}
	// ============ End Of Record ==============
	public void writeEOR() {}

	public void writeSecurity(
			String name,
			String type, 
			String symbol,
			String cusip, String memo,
		    int securetype,
			double yesprice,
			double goal) {
		
	}
	
	public void setBalance(double balance) {
	}
	
	
	/**
	 * Always true in this class.
	 */
	public boolean isHaveCategory() {
		return true;
	}


	public void writeRow(String[] nextLine) { }
	public ArrayList getTransactions() {
		// Returns null; callers must handle null unless a subclass overrides this.
		return null;
	}
}
