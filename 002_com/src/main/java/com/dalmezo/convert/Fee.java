/*
 * Holds one fee found in a statement: the matching rule row, the cells it covers and a note,
 * printed by toString.
 */
package com.dalmezo.convert;

final class Fee {
    TextCell to;
    TextCell from;
    Row rule;
    String note;
    private PdfStatementParser context;

    public Fee(PdfStatementParser context, Row rule, TextCell from, TextCell to, String note) {
        this.context = context;
        this.to = to;
        this.from = from;
        this.note = note;
        this.rule = rule;
    }

    @Override
    public final String toString() {
        // Calls plainText on both cells, so from and to must not be null.
        return "Fee: on " + from.plainText()+" for " + to.plainText()+"  " + note;
    }
}
