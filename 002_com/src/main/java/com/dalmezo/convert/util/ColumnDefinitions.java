/*
 * A fixed, ordered list of 24 entries, each pairing lower-case column heading text with a
 * TextCleaner constant, all added in the constructor.
 */
package com.dalmezo.convert.util;

import java.util.ArrayList;

final class ColumnDefinitions
  extends ArrayList
{
  ColumnDefinitions()
  {
    // An entry whose text contains another entry's text comes first: "gross amount" precedes
    // "amount", and "payee & memo" precedes both "payee" and "memo". A lookup that scans in list
    // order for a contained heading therefore meets the longer heading first, so keep that order
    // when adding entries.
    add(new ColumnDefinition("security name", TextCleaner.SECURITY_NAME));
    add(new ColumnDefinition("transaction id", TextCleaner.TRANSACTION_ID));
    add(new ColumnDefinition("transaction fee", TextCleaner.TRANSACTION_FEE));
    add(new ColumnDefinition("gross amount", TextCleaner.GROSS_AMOUNT));
    add(new ColumnDefinition("refund", TextCleaner.REFUND));
    add(new ColumnDefinition("transfer accnt", TextCleaner.TRANSFER_ACCOUNT));
    add(new ColumnDefinition("action", TextCleaner.ACTION));
    add(new ColumnDefinition("amount", TextCleaner.AMOUNT));
    add(new ColumnDefinition("category", TextCleaner.CATEGORY));
    add(new ColumnDefinition("cleared", TextCleaner.CLEARED));
    add(new ColumnDefinition("commission", TextCleaner.COMMISSION));
    add(new ColumnDefinition("payee & memo", TextCleaner.PAYEE_AND_MEMO));
    add(new ColumnDefinition("memo add-on", TextCleaner.MEMO_ADD_ON));
    add(new ColumnDefinition("memo", TextCleaner.MEMO));
    add(new ColumnDefinition("date", TextCleaner.DATE));
    add(new ColumnDefinition("credits", TextCleaner.CREDITS));
    add(new ColumnDefinition("debits", TextCleaner.DEBITS));
    add(new ColumnDefinition("number", TextCleaner.NUMBER));
    add(new ColumnDefinition("payee", TextCleaner.PAYEE));
    add(new ColumnDefinition("price", TextCleaner.PRICE));
    add(new ColumnDefinition("quantity", TextCleaner.QUANTITY));
    add(new ColumnDefinition("symbol", TextCleaner.SYMBOL));
    add(new ColumnDefinition("tag", TextCleaner.TAG));
    add(new ColumnDefinition("type", TextCleaner.TYPE));
  }
}
