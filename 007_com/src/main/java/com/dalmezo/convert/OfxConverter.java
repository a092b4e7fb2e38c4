package com.dalmezo.convert;

import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.StatusListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import net.sf.ofx4j.io.OFXHandler;
import net.sf.ofx4j.io.OFXParseException;
import net.sf.ofx4j.io.nanoxml.NanoXMLOFXReader;

/**
 * Converts an OFX input by cleaning it into an in-memory copy and handing that copy to the NanoXML
 * OFX reader. This class receives the reader's callbacks and builds nested TreeMaps keyed by tag
 * name.
 */
public final class OfxConverter extends BaseParser implements OFXHandler {
  private static StatusListener log;
  private Map headers = new HashMap();
  /**
   * The top of this stack is the map that receives the current element values. convert pushes the
   * root map, startAggregate pushes a child map and endAggregate pops it.
   */
  private Stack mapStack = new Stack();
  /**
   * These spec tables are static, so every new converter replaces them for all instances.
   */
  private static Hashtable aggregateSpecs;
  private static Hashtable elementSpecs;
  private static int passCount;
  private static int elementCount;
  private static boolean headerDone;
  private static boolean parseFailed;
  private static EmptyMarker marker;
  private static char[] ampTail = new char[] { 'a', 'm', 'p', ';' };

  public OfxConverter(StatementSource source, String id, boolean makeCopy, boolean switchSign) { super(source, id);
    this.switchSign = switchSign;
    OfxTagRegistry tags;
    tags = new OfxTagRegistry();
    aggregateSpecs = tags.elements;
    elementSpecs = tags.fields;

    new ArrayList();

    marker = null;
  }

  @Override
  public final ArrayList newEntryList(BaseExporter out, ProgressCallback progress) {
    log = settings.log;
    this.writer = out;
    this.actions.clear();

    TreeMap accountMap = new TreeMap();

    this.mapStack.push(accountMap);

    // 2147483647 is Integer.MAX_VALUE. Larger inputs are refused with a zero count before any byte
    // is read, because the cleaned copy is held in a single byte array.
    if (this.fileSize > 2147483647L) {
      log.onError("OFX file is too big");
      return singleEntry(0, null);
    }

    try {
      ByteArrayOutputStream fixed = new ByteArrayOutputStream();
      BufferedReader fixReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(this.input)));

      int c = 0;

      // Replace non-ASCII characters with spaces and turn a bare '&' into "&amp;"
      while ((c = fixReader.read()) != -1) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so mapping anything above 127 to
        // a space (32) keeps every written byte plain ASCII.
        if (c > 127) {
          c = 32;
        }
        char ch = (char)c;
        fixed.write(ch);

        // After a '&', up to 6 more characters are read, looking for ';'. If none is found, "amp;"
        // is written straight after the '&' and the read-ahead characters follow. For example
        // "A&B" becomes "A&amp;B", while "&lt;" passes through unchanged.
        if (ch == '&') {
          boolean found = false;
          char[] escape = new char[10];
          fixReader.mark(6);

          for (int i = 0; i < 6; i++) {
            int next = fixReader.read();
            if (next == -1) {
              break;
            }
            if (next == '&') {
              fixReader.reset();
              fixReader.skip(i);
              break;
            }

            if (next > 127) {
              next = 32;
            }
            escape[i] = (char)next;
            if (escape[i] == ';') {
              found = true;
              break;
            }
          }

          if (!found) {
            for (int i = 0; i < ampTail.length; i++) {
              fixed.write(ampTail[i]);
            }
          }

          // Slots past the last character read stay 0, so only the characters actually consumed
          // are written back, in their original order.
          for (int i = 0; i < 6; i++) {
            if (escape[i] != 0) {
              fixed.write(escape[i]);
            }

          }

        }

      }

      fixed.close();

      byte[] fixedBytes = fixed.toByteArray();

      // These flags are static, so they are reset for each conversion.
      parseFailed = false;
      headerDone = false;

      NanoXMLOFXReader ofxParse = new NanoXMLOFXReader();
      // This instance receives the header, element and aggregate callbacks during parse.
      ofxParse.setContentHandler(this);


      passCount = 1;
      if (passCount <= 2) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new ByteArrayInputStream(fixedBytes))));

        elementCount = 0;
        ofxParse.parse(reader);
      }

    } catch (OFXParseException e) {
      System.out.println("OFXParseException");
      log.onError("Unexpected OFX Parse Exception");
      if (e.getMessage() != null) {
        log.onInfo(e.getMessage());
      }
      e.printStackTrace();
    }
    catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException");
      log.onError("File Not Found Exception");
      if (e.getMessage() != null)
        log.onInfo(e.getMessage());
    }
    catch (IOException e) {
      System.out.println("IOException");

      log.onError("Unexpected OFX I/O Exception");
      if (e.getMessage() != null) {
        log.onInfo(e.getMessage());
      }
      e.printStackTrace();
    }
    catch (Exception e) {
      System.out.println("Unexpected OFX Parse Exception");

      log.onError("Unexpected OFX Parse Exception");
      if (e.getMessage() != null) {
        log.onInfo(e.getMessage());
      }
    }

    // Transactions are written once the whole file is read, so the security names of the list
    // at its end are known when the investment transactions are written.
    for (int i = 0; i < this.actions.size(); i++) {
      ((Runnable)this.actions.get(i)).run();
      if (progress != null) {
        progress.reportProgress((i + 1) * 100 / this.actions.size());
      }
    }

    if (out.transactionCount > 0) {
      log.onSuccess("Total of " + out.transactionCount + " transactions processed.\n");
    }

    log.onReset();

    // With transactions written, passing null makes finish skip its own summary (the total is
    // logged above); with none, finish says so. The count read lets the handler say where the file is.
    String outputFile = out.finish(out.transactionCount > 0 ? null : log);

    return singleEntry(this.entries, outputFile);
  }

  public final void onHeader(String name, String value)
  {
    // elementCount covers both headers and elements. It is used only to locate unknown names in
    // diagnostics.
    elementCount++;

    this.headers.put(name, value);
  }

  public final void onElement(String name, String value)
  {
    elementCount++;

    OfxField spec = (OfxField)elementSpecs.get(name);

    // An unknown name is reported, but its value is still stored below.
    if (spec == null) {
      System.out.println("Need to add element " + name + " at " + elementCount);
    }
    else if (spec.valueType != String.class) {
      if (spec.valueType == Double.class)
        new Double(com.dalmezo.util.MoneyParser.parseAmount(value));
      else if (spec.valueType == Integer.class)
        new Integer(parseIntSafe(value));
      else if (spec.valueType == com.dalmezo.util.DateValue.class) {
        // Reads characters 0-3 as the year, 4-5 as the month and 6-7 as the day. A value that is
        // not a date is ignored here.
        toDate(value);
      }

    }

    Map topMap = (Map)this.mapStack.peek();

    // The raw string is stored whatever the spec type. A repeated name in the same aggregate
    // overwrites the earlier value.
    topMap.put(name, value);
  }

  public final void startAggregate(String name) {
    // The init method runs before the child map is pushed, so it still sees the parent map on top.
    OfxElement spec = (OfxElement)aggregateSpecs.get(name);

    if (spec == null) {
      System.out.println("Need to add aggregate " + name + " at " + elementCount);
    }
    else if (spec.initMethod != null)
    {
      try {
        // getMethod finds only public methods of this class with no parameters. Any lookup or
        // invocation failure is printed and parsing continues.
        Method aMethod = getClass().getMethod(spec.initMethod, new Class[0]);
        aMethod.invoke(this, new Object[0]);
      }
      catch (SecurityException e) {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e) {
        System.out.println("Need to implement " + spec.initMethod);
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    TreeMap newMap = new TreeMap();

    Map topMap = (Map)this.mapStack.peek();

    // A repeated aggregate name replaces the earlier child map in its parent.
    topMap.put(name, newMap);

    this.mapStack.push(newMap);
  }

  public final void endAggregate(String name) {
    // The create method runs while this aggregate's map is still on top. When a category is set,
    // it is passed as the single String argument.
    OfxElement spec = (OfxElement)aggregateSpecs.get(name);

    if (spec != null) {
      if (spec.createMethod != null) {
        try {
          if (spec.category != null) {
            Method aMethod = getClass().getMethod(spec.createMethod, new Class[] { String.class });
            aMethod.invoke(this, new Object[] { spec.category });
          }
          else {
            Method aMethod = getClass().getMethod(spec.createMethod, new Class[0]);
            aMethod.invoke(this, new Object[0]);
          }
        }
        catch (SecurityException e) {
          e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
          System.out.println("Need to implement " + spec.createMethod);
        }
        catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }

    // This pop happens even for unknown aggregates, which keeps the stack balanced with
    // startAggregate.
    this.mapStack.pop();
  }

  // ---------------------------------------------------------------------------------------------
  // Handlers named in OfxTagRegistry, called by reflection. Init handlers run when an aggregate
  // opens (its parent map on top of the stack), create handlers when it closes (its own map on
  // top). They record the writer calls, which newEntryList runs after the parse.

  /** the writer of the running conversion */
  private BaseExporter writer;
  private ArrayList actions = new ArrayList();
  /** securities of the input's SECLIST by unique id: {name, ticker, type} */
  private Map securities = new TreeMap();
  private String accountCategory;
  private boolean accountStarted;
  private int entries;
  /** the Switch signs setting: every amount is written with its sign reversed */
  private boolean switchSign;

  public void InitAccount() {
    if (!this.accountStarted) {
      this.accountCategory = null;
    }
  }

  /** BANKACCTFROM, CCACCTFROM or INVACCTFROM closed: the account and its section begin. */
  public void CreateAccount(String category) {
    Map acct = (Map)this.mapStack.peek();
    final String type = category;
    final String bankId = text(acct, "BANKID");
    final String acctId = text(acct, "ACCTID");
    final String currency = text(this.currentStatement(), "CURDEF");
    final String acctType = text(acct, "ACCTTYPE");
    this.accountCategory = category;
    this.accountStarted = true;
    this.actions.add(new Runnable() {
      public void run() {
        if (!writer.startAccount(type, null, null, bankId, acctId, currency, log)) {
          if (writer.message != null && writer.message.length() > 0) {
            log.onError(writer.message);
          }
          return;
        }
        if (writer instanceof OfxWriter) {
          ((OfxWriter)writer).setBankAccountType(acctType);
        }
        writer.startTransactions(type, log);
        if ("Invst".equals(type)) {
          Iterator ids = securities.keySet().iterator();
          while (ids.hasNext()) {
            String id = (String)ids.next();
            String[] sec = (String[])securities.get(id);
            writer.writeMemo(sec[0], sec[1], id, sec[2]);
          }
        }
      }
    });
  }

  /** STMTTRNRS, CCSTMTTRNRS or INVSTMTRS closed: the section and the account end. */
  public void EndAccount(String category) {
    if (!this.accountStarted) {
      return;
    }
    this.accountStarted = false;
    this.accountCategory = null;
    this.actions.add(new Runnable() {
      public void run() {
        writer.finishTransactions();
        writer.endAccount();
      }
    });
  }

  /** LEDGERBAL closed (after the transaction list): the writer ends the section with this balance and date. */
  public void CreateBalance() {
    Map bal = (Map)this.mapStack.peek();
    final String amount = text(bal, "BALAMT");
    final DateValue date = toDate(text(bal, "DTASOF"));
    if (amount.length() > 0) {
      this.actions.add(new Runnable() {
        public void run() {
          log.onInfo("Ledger balance " + amount);
          if (writer instanceof OfxWriter) {
            ((OfxWriter)writer).setLedgerBalance(signed(amountOf(amount)), date);
          }
        }
      });
    }
  }

  public void InitBanktrans() {
  }

  /** STMTTRN closed: one bank or card transaction (inside INVBANKTRAN the investment handler writes it). */
  public void CreateBankTransaction() {
    if ("Invst".equals(this.accountCategory)) {
      return;
    }
    Map trn = (Map)this.mapStack.peek();
    final DateValue date = toDate(text(trn, "DTPOSTED"));
    if (date == null) {
      return;
    }
    final String fitid = text(trn, "FITID");
    String trnType = text(trn, "TRNTYPE");
    // DEBIT and CREDIT fix the sign the writer gives the amount, so under Switch signs they trade places
    if (this.switchSign && (trnType.equalsIgnoreCase("DEBIT") || trnType.equalsIgnoreCase("CREDIT"))) {
      trnType = trnType.equalsIgnoreCase("DEBIT") ? "CREDIT" : "DEBIT";
    }
    final String type = trnType;
    final String name = payeeName(trn);
    final String checkNum = text(trn, "CHECKNUM");
    final String memo = text(trn, "MEMO");
    final double amount = signed(amountOf(text(trn, "TRNAMT")));
    this.actions.add(new Runnable() {
      public void run() {
        report(++entries, writer);
        writer.writeAmountLine(date, fitid, type, name, "", "", "", checkNum, memo, amount, false);
      }
    });
  }

  public void InitInvtrans() {
  }

  /** An investment transaction aggregate closed; the category comes from the registry. */
  public void CreateInvTransaction(String category) {
    Map agg = (Map)this.mapStack.peek();
    if ("Cash".equals(category)) {
      Map trn = child(agg, "STMTTRN");
      final DateValue date = toDate(text(trn, "DTPOSTED"));
      if (date == null) {
        return;
      }
      final String fitid = text(trn, "FITID");
      final String name = payeeName(trn);
      final String memo = text(trn, "MEMO");
      final double amount = signed(amountOf(text(trn, "TRNAMT")));
      this.actions.add(new Runnable() {
        public void run() {
          report(++entries, writer);
          writer.writeInvestment(date, fitid, TransactionTypeLookup.findType("Cash"), "", "", "", null, "", "", "",
              memo, 0, 0, 0, amount, name);
        }
      });
      return;
    }
    // BUY* and SELL* hold their details in INVBUY or INVSELL
    Map inner = agg;
    if (child(agg, "INVBUY") != null) {
      inner = child(agg, "INVBUY");
    } else if (child(agg, "INVSELL") != null) {
      inner = child(agg, "INVSELL");
    }
    Map tran = child(inner, "INVTRAN");
    final DateValue date = toDate(text(tran, "DTTRADE"));
    if (date == null) {
      return;
    }
    String code = actionCode(category, agg, inner);
    final TransactionType type = TransactionTypeLookup.findType(code);
    if (type == null) {
      log.onCaution("Investment transaction " + category + " not converted");
      return;
    }
    final String fitid = text(tran, "FITID");
    final String memo = text(tran, "MEMO");
    Map secId = child(inner, "SECID");
    final String uniqueId = text(secId, "UNIQUEID");
    double units = Math.abs(amountOf(text(inner, "UNITS")));
    if ("StkSplit".equals(code)) {
      double oldUnits = amountOf(text(agg, "OLDUNITS"));
      units = oldUnits != 0 ? amountOf(text(agg, "NEWUNITS")) / oldUnits : 1;
    }
    final double shares = units;
    final double price = Math.abs(amountOf(text(inner, "UNITPRICE")));
    final double commission = Math.abs(amountOf(text(inner, "COMMISSION")));
    double total = amountOf(text(inner, "TOTAL"));
    if ("Buy".equals(code) || "Sell".equals(code) || "CvrShrt".equals(code) || "ShtSell".equals(code)) {
      total = Math.abs(total);
    }
    final double amount = signed(total);
    this.actions.add(new Runnable() {
      public void run() {
        String[] sec = (String[])securities.get(uniqueId);
        report(++entries, writer);
        writer.writeInvestment(date, fitid, type, sec != null ? sec[0] : "", sec != null ? sec[1] : "", uniqueId,
            sec != null ? sec[2] : null, "", "", "", memo, price, shares, commission, amount, "");
      }
    });
  }

  /** The action code of the transaction table for an aggregate of the given category. */
  private static String actionCode(String category, Map agg, Map inner) {
    String income = text(inner, "INCOMETYPE").toUpperCase();
    if ("Buy".equals(category)) {
      return "BUYTOCOVER".equalsIgnoreCase(text(agg, "BUYTYPE")) ? "CvrShrt" : "Buy";
    }
    if ("Sell".equals(category)) {
      return "SELLSHORT".equalsIgnoreCase(text(agg, "SELLTYPE")) ? "ShtSell" : "Sell";
    }
    if ("Inc".equals(category)) {
      if (income.equals("CGLONG")) return "CGLong";
      if (income.equals("CGSHORT")) return "CGShort";
      if (income.equals("INTEREST")) return "IntInc";
      if (income.equals("MISC")) return "MiscInc";
      return "Div";
    }
    if ("Reinv".equals(category)) {
      if (income.equals("CGLONG")) return "ReinvLg";
      if (income.equals("CGSHORT")) return "ReinvSh";
      if (income.equals("INTEREST")) return "ReinvInt";
      return "ReinvDiv";
    }
    if ("Shrs".equals(category)) {
      return "OUT".equalsIgnoreCase(text(inner, "TFERACTION")) ? "ShrsOut" : "ShrsIn";
    }
    return category;
  }

  public void InitInvPos() {
  }

  /** A position closed: positions are not carried over, only counted in the log. */
  public void CreateInvPos(String category) {
    Map pos = (Map)this.mapStack.peek();
    final String id = text(child(pos, "SECID"), "UNIQUEID");
    final String units = text(pos, "UNITS");
    this.actions.add(new Runnable() {
      public void run() {
        log.onInfo("Position " + id + ": " + units + " units");
      }
    });
  }

  public void CreateInvBalance() {
    Map bal = (Map)this.mapStack.peek();
    final String cash = text(bal, "AVAILCASH");
    if (cash.length() > 0) {
      this.actions.add(new Runnable() {
        public void run() {
          log.onInfo("Available cash " + cash);
        }
      });
    }
  }

  public void InitSecurityList() {
  }

  public void SecurityCount() {
    final int count = this.securities.size();
    this.actions.add(new Runnable() {
      public void run() {
        log.onInfo(count + " securities listed");
      }
    });
  }

  public void InitSecurity() {
  }

  /** STOCKINFO, MFINFO, OPTINFO, DEBTINFO or OTHERINFO closed; the category is the security type. */
  public void CreateSecurity(String category) {
    Map info = child((Map)this.mapStack.peek(), "SECINFO");
    String id = text(child(info, "SECID"), "UNIQUEID");
    if (id.length() > 0) {
      this.securities.put(id, new String[] { text(info, "SECNAME"), text(info, "TICKER"), category });
    }
  }

  /** The innermost open statement map (STMTRS, CCSTMTRS or INVSTMTRS) under the account-from one. */
  private Map currentStatement() {
    return this.mapStack.size() > 1 ? (Map)this.mapStack.get(this.mapStack.size() - 2) : new TreeMap();
  }

  private static Map child(Map map, String name) {
    Object value = map == null ? null : map.get(name);
    return value instanceof Map ? (Map)value : null;
  }

  private static String text(Map map, String name) {
    Object value = map == null ? null : map.get(name);
    return value instanceof String ? ((String)value).trim() : "";
  }

  /** NAME, or the NAME of a PAYEE aggregate. */
  private static String payeeName(Map trn) {
    String name = text(trn, "NAME");
    if (name.length() == 0) {
      name = text(child(trn, "PAYEE"), "NAME");
    }
    return name;
  }

  /** The amount with its sign reversed when Switch signs is set, as the CSV reader does. */
  private double signed(double amount) {
    return this.switchSign ? -amount : amount;
  }

  private static double amountOf(String value) {
    if (value == null || value.length() == 0) {
      return 0;
    }
    double amount = com.dalmezo.util.MoneyParser.parseAmount(value);
    return Double.isNaN(amount) ? 0 : amount;
  }

  /** An OFX date, YYYYMMDD followed by an optional time; null when it is not one. */
  private static DateValue toDate(String value) {
    if (value == null || !value.matches("^\\d{8}.*")) {
      return null;
    }
    try {
      return new DateValue(parseIntSafe(value.substring(0, 4)), parseIntSafe(value.substring(4, 6)),
          parseIntSafe(value.substring(6, 8)));
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }
}
