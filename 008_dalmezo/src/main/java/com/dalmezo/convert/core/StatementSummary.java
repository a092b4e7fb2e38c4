/*
 * Records the counts, totals, balances and dates for one imported statement and reports them as a
 * single line of text. Both public constructors forward to one private constructor with zero
 * balances and no running balance. That constructor zeroes the credit and debit counts and totals,
 * creates empty lists, and keeps each balance both as a double and as a BigDecimal rounded to
 * cents. The double balance and total fields are transient, so Java serialization writes the
 * BigDecimal fields but not these doubles.
 */
package com.dalmezo.convert.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import com.dalmezo.convert.Formats;

/**
 * Holds summary statistics about a statement, and some other data
 */
public final class StatementSummary implements Serializable {
    /**
     * toString treats a negative value as an error code rather than a count.
     */
    public int transactionCount;
    
    public boolean reconciled;
    public int creditCount;
    public int debitCount;

    public StatementSummary(int transactionCount) {
        // The balances array holds start, end and running balances; NaN in the running slot means
        // no running balance was given.
        this(transactionCount,false,false,false,false,0,0,0,0,
                new double[] {0,0,Double.NaN},null,null,null,null,null,"");
    }
    public StatementSummary(int transactionCount,String label) {
        this(transactionCount,false,false,false,false,0,0,0,0,
                new double[] {0,0,Double.NaN},null,null,null,null,null,label);
    }
    
    private BigDecimal startBalanceDecimal;
    public transient double startBalance;
    private BigDecimal endBalanceDecimal;
    public transient double endBalance;
    private BigDecimal runningBalanceDecimal;
    private transient double runningBalance;
    private boolean hasRunningBalance =false;
    public transient double creditTotal;
    public transient double debitTotal;
    private BigDecimal creditSum;
    private BigDecimal debitSum;
    
    private LocalDate startDate;
    
    private LocalDate asOfDate;
    private LocalDate periodEnd;
    
    private LocalDate endDate;
        
    private List items;
    
    private List errors;
    
    private ArrayList warnings;
    private ArrayList notes;
    
    private int lineIndex=-1;
    public String label;
    private String statementNote;
    private String currency;
    private String accountName;
    
    private transient boolean initialized;
    private boolean hasPrecision;
    private transient boolean dirty;
        
    private StatementSummary(int transactionCount,boolean reconciled,boolean hasRunningBalance,boolean hasPrecision,boolean dirty,
    double creditTotal,double debitTotal,
    int creditCount,int debitCount,double balances[],
    LocalDate startDate,LocalDate endDate,LocalDate asOfDate,LocalDate periodEnd,String statementNote,String label) {
        
        this.transactionCount=transactionCount;

        this.initialized=false;
        this.hasPrecision=false;
        this.dirty=false;
        
        this.reconciled=false;
        this.creditTotal=0;
        this.debitTotal=0;
        this.creditCount=0;
        this.debitCount=0;
        
        // balances must have at least three entries: index 0 is the start balance, 1 the end
        // balance, 2 the running balance.
        this.startBalance=balances[0];
        this.endBalance=balances[1];
        this.runningBalance=balances[2];
        
        // Rounds half up to cents after converting through the double's decimal string, so 12.345
        // becomes 12.35.
        this.startBalanceDecimal=BigDecimal.valueOf(startBalance).setScale(2,BigDecimal.ROUND_HALF_UP);
        this.endBalanceDecimal=BigDecimal.valueOf(endBalance).setScale(2,BigDecimal.ROUND_HALF_UP);
        // NaN means no running balance was given
        if (Double.isNaN(runningBalance)) {
            // Without a running balance, the decimal copy falls back to the unrounded end balance,
            // and the double is zeroed so that NaN stays out of later arithmetic.
            this.runningBalanceDecimal=BigDecimal.valueOf(endBalance);
            this.hasRunningBalance=false;
            this.runningBalance=0;
        } else {
            this.runningBalanceDecimal=BigDecimal.valueOf(runningBalance).setScale(2,BigDecimal.ROUND_HALF_UP);
            this.hasRunningBalance=true;
        }
        this.creditSum=BigDecimal.valueOf(0.0);
        this.debitSum=BigDecimal.valueOf(0.0);
        
        this.startDate=null;
        this.endDate=null;
        this.asOfDate=null;
        this.periodEnd=null;

        this.items=new ArrayList();
        this.errors=new ArrayList();
        this.notes=new ArrayList();
        this.warnings=new ArrayList();

        this.statementNote=null;

        // A label is kept only for a statement with at least one transaction: (0, "Checking")
        // stores "", and so does a null label.
        this.label=label!=null && transactionCount>0 ? label : "";

        this.accountName="";
        this.currency="";
    }
    
    @Override
    public final String toString() {
        // A count of -3 prints as "Error code 3"; otherwise amounts are formatted through
        // Formats.amountFormat.
        if (transactionCount<0) {
            return "Error code "+(-transactionCount);
        }
        return "Got "+transactionCount+" transactions, "
        +creditCount+" credits ( "+Formats.amountFormat.format(creditTotal)+"), "
        +debitCount+" debits ( "+Formats.amountFormat.format(debitTotal)+"), "
        +"startbalance of "+Formats.amountFormat.format(startBalance)+", "
        +"endbalance of "+Formats.amountFormat.format(endBalance)+", "
        +(reconciled ? "Reconciled" : " Did not reconcile");
    }
}
