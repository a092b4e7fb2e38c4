/*
 * Marks the first and last page of one statement within the parser's page list. The to field is
 * not set by the constructor and must be assigned before either method is called.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.List;

final class StatementRange {
    public PdfPage from;
    public PdfPage to;

    private ArrayList items;
    private PdfStatementParser context;

    public StatementRange(PdfStatementParser context, PdfPage pageFrom) {
        this.context = context;
        items = new ArrayList();
        from = pageFrom;
    }

    public final List sliceStatements() {
        // The subList end is exclusive, hence the +1 to include the last page: pages 3 to 5 give a
        // three-page view.
        List pages = context.groups.subList(from.pageNumber, to.pageNumber+1);
        int index = 0;
        for (PdfPage p : (List<PdfPage>) pages) {
            // Renumbers the slice's pages from zero; the page objects are shared with
            // context.groups.
            p.setPageNumber(index++);
        }
        return pages;
    }

    public final boolean logProgress(int statementCount, int numStatements) {
        if (numStatements <= 1 || context.fontInfo.statementSeq == 0) {
            return true;
        }
        // A positive statementSeq selects one statement by its 1-based number. With statementSeq
        // 2, only statementCount 1 goes on to log and return true.
        if (context.fontInfo.statementSeq > 0 && context.fontInfo.statementSeq != statementCount+1) {
            return false;
        }

        // Page numbers are printed 1-based, so startPage 0 shows as page 1.
        context.textSink.localize((new StringBuilder("\nProcessing statement number ")
                .append(statementCount+1)
                .append(" on pages ").append(from.startPage+1)
                .append(" to ").append(to.startPage + 1).toString()));
        return true;
    }
}
