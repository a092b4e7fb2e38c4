/*
 * Holds the positions set for a row definition: the date minimum, the top, the description range
 * and the currency maximum, and prints them for logging.
 */
package com.dalmezo.convert;

final class RowDef {
    float dateMin;
    float top;
    private float description;

    float currencyMax;
    private PageTextAnalyzer parent;
    float descMax;

    public RowDef(PageTextAnalyzer parent, float dateMin, float top, float description, float descMax, float currencyMax) {
        this.parent = parent;
        this.dateMin = dateMin;
        this.top = top;
        this.description = description;
        this.descMax = descMax;
        this.currencyMax = currencyMax;
    }
    
    @Override
    public final String toString() {
        // The top field is not part of this text.
        return new StringBuilder().append("RowDef - Datemin: ").append(this.dateMin).append(", Desc: ").append(this.description).append(" - ").append(this.descMax).append(", Currmax: ").append(this.currencyMax).toString();
    }
}
