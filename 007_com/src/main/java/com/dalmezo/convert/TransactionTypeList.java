/*
 * Builds the fixed, ordered table of investment transaction types, one entry per code.
 * TransactionTypes stores each entry's position in this list in its lookup index.
 */
package com.dalmezo.convert;

import java.util.ArrayList;

final class TransactionTypeList extends ArrayList
{
  TransactionTypeList()
  {
    // Every flag is false and both signs are 0; its four-letter code can itself be found.
    add(new TransactionType("None", null, false, false, false, false, false, 0, 0, false, 0, "None"));

    // cashSign -1 and sharesSign 1 mean cash goes out and shares come in, and Sell reverses both.
    // A true sixth argument sets cashFlag, which gives findType the aliases "BuyX", "BUYX" and
    // "buyx".
    add(new TransactionType("Buy", "BUY", true, true, true, true, true, -1, 1, false, 1, "Buy"));

    add(new TransactionType("Sell", "SELL", true, true, true, true, true, 1, -1, false, -1, "Sell"));

    // The income types carry cashSign 1 and sharesSign 0, so cash comes in and holdings stay the
    // same.
    add(new TransactionType("Div", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Dividend"));

    add(new TransactionType("CGShort", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Short Term Capital Gain"));

    add(new TransactionType("CGMid", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Mid Term Capital Gain"));

    add(new TransactionType("CGLong", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Long Term Capital Gain"));

    add(new TransactionType("IntInc", "INCOME", true, false, false, true, true, 1, 0, false, -1, "Interest Income"));

    // The reinvest types flip that, with cashSign 0, sharesSign 1 and priceFlag true.
    add(new TransactionType("ReinvDiv", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Dividend"));

    add(new TransactionType("ReinvSh", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Short Term Capital Gain"));

    add(new TransactionType("ReinvMd", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Mid Term Capital Gain"));

    add(new TransactionType("ReinvLg", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Long Term Capital Gain"));

    // Unlike the other reinvest entries it has no action, sharesFlag false, cashSign 1 and
    // sharesSign 0.
    add(new TransactionType("ReinvInt", null, true, false, true, false, false, 1, 0, false, 0, "Reinvest Interest"));

    // Share transfers move only shares, with sharesSign 1 in and -1 out and cashSign 0; their
    // false sixth argument gives them no X aliases.
    add(new TransactionType("ShrsIn", "TRANSFER", false, true, true, false, false, 0, 1, true, 1, "Transfer Shares In"));

    add(new TransactionType("ShrsOut", "TRANSFER", false, true, true, false, false, 0, -1, true, -1, "Transfer Shares Out"));

    // XIn, XOut and Cash change only cash, with cashSign 1, -1 and 1 and sharesSign 0.
    add(new TransactionType("XIn", null, true, false, false, false, true, 1, 0, true, 1, "Transfer Cash In"));

    add(new TransactionType("XOut", null, true, false, false, false, true, -1, 0, true, -1, "Transfer Cash out"));

    add(new TransactionType("Cash", null, true, false, false, false, true, 1, 0, true, 1, "Cash"));

    add(new TransactionType("Contrib", null, true, false, false, true, true, 1, 0, true, 1, "Contribution"));

    add(new TransactionType("Deposit", null, true, false, false, true, true, 1, 0, true, 1, "Deposit"));

    add(new TransactionType("OnlPmt", null, true, false, false, true, true, -1, 0, true, -1, "Online Payment"));

    add(new TransactionType("MiscExp", "INVEXPENSE", true, false, false, true, true, -1, 0, false, -1, "Misc Expense"));

    add(new TransactionType("MiscInc", null, true, false, false, true, true, 1, 0, false, 1, "Misc Income"));

    add(new TransactionType("MargInt", "MARGININTEREST", true, false, false, true, true, -1, 0, false, -1, "Margin Interest"));

    add(new TransactionType("RtrnCap", "RETOFCAP", true, true, false, true, true, 1, 0, false, 1, "Return of Capital"));

    // ShtSell and CvrShrt carry the same signs as Sell and Buy.
    add(new TransactionType("ShtSell", "SELL", true, true, true, true, true, 1, -1, false, -1, "Short Sell"));

    add(new TransactionType("CvrShrt", "BUY", true, true, true, true, true, -1, 1, false, 1, "Cover Short Sell"));

    add(new TransactionType("Exercise", "CLOSUREOPT", true, true, true, true, true, 1, 0, false, 1, "Option Exerise"));

    add(new TransactionType("Expire", "CLOSUREOPT", false, true, false, false, false, 0, 0, false, 0, "Option Expire"));

    // From StkSplit on every cashSign is 0, and only AdjShBal moves shares, with sharesSign 1.
    add(new TransactionType("StkSplit", "SPLIT", false, true, true, false, false, 0, 0, false, 0, "Stock Split"));

    add(new TransactionType("Grant", null, false, true, true, false, false, 0, 0, false, 0, "Option Grant"));

    add(new TransactionType("Vest", null, false, true, true, false, false, 0, 0, false, 0, "Option Vest"));

    add(new TransactionType("Reminder", null, false, false, false, false, false, 0, 0, false, 0, "Reminder"));

    add(new TransactionType("AdjShBal", null, false, true, true, false, false, 0, 1, false, 0, "Adjust Share Balance"));
  }
}
