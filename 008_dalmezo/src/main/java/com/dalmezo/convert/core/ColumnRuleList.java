/*
 * Builds the ordered list of HeaderRule entries that ColumnHeaders.canonicalHeader scans. Each
 * entry pairs a canonical column name with one of the ColumnHeaders patterns.
 */
package com.dalmezo.convert.core;

import java.util.ArrayList;

final class ColumnRuleList extends ArrayList {
    ColumnRuleList() {
        super();
        
        // rules are applied in the order in which they are added.
        // the first rule that matches decides the column name.
        this.add(new HeaderRule("security name",ColumnHeaders.securityNamePattern));
        this.add(new HeaderRule("transaction id",ColumnHeaders.transactionIdPattern));
        // Because this rule comes before the commission rule, a title containing "fees" always
        // becomes "transaction fee"; commission is reached only through the word "commission".
        this.add(new HeaderRule("transaction fee",ColumnHeaders.feePattern));
        this.add(new HeaderRule("gross amount",ColumnHeaders.grossAmountPattern));
        this.add(new HeaderRule("refund",ColumnHeaders.refundPattern));
        this.add(new HeaderRule("transfer accnt",ColumnHeaders.transferPattern));
        this.add(new HeaderRule("date",ColumnHeaders.datePattern));
        // Amount comes before credits and debits, so "total credits" maps to "amount" through its
        // word "total".
        this.add(new HeaderRule("amount",ColumnHeaders.amountPattern));
        this.add(new HeaderRule("category",ColumnHeaders.categoryPattern));
        // This rule must precede the memo rule, or "payee / memo" would map to "memo".
        this.add(new HeaderRule("payee & memo",ColumnHeaders.payeeAndMemoPattern));
        this.add(new HeaderRule("memo add-on",ColumnHeaders.memoAddOnPattern));
        this.add(new HeaderRule("memo",ColumnHeaders.memoPattern));
        this.add(new HeaderRule(ColumnHeaders.creditsLabel,ColumnHeaders.creditPattern));
        this.add(new HeaderRule(ColumnHeaders.debitsLabel,ColumnHeaders.debitPattern));
        this.add(new HeaderRule("number",ColumnHeaders.numberPattern));
        this.add(new HeaderRule("payee",ColumnHeaders.payeePattern));
        this.add(new HeaderRule("action",ColumnHeaders.actionPattern));
        this.add(new HeaderRule("cleared",ColumnHeaders.clearedPattern));
        this.add(new HeaderRule("commission",ColumnHeaders.commissionPattern));
        this.add(new HeaderRule("price",ColumnHeaders.pricePattern));
        this.add(new HeaderRule("quantity",ColumnHeaders.quantityPattern));
        this.add(new HeaderRule("symbol",ColumnHeaders.symbolPattern));
        this.add(new HeaderRule("tag",ColumnHeaders.tagPattern));
        this.add(new HeaderRule("type",ColumnHeaders.typePattern));
        // This is the last fallback: a description or address title maps to "payee" only when no
        // earlier rule, including the payee rule itself, has matched.
        this.add(new HeaderRule("payee",ColumnHeaders.descriptionPattern));
    }
}
