/*
 * Holds one re-recognition candidate: the row and the words it replaces, their text, and the page
 * and padded region to read. It also keeps the character whitelist (label) and pattern text
 * (expected) passed to OCR, plus the pattern that checks the result. toString gives the text, the
 * region's two corner points and the row.
 */
package com.dalmezo.convert;

import java.awt.geom.Rectangle2D;
import java.util.TreeSet;
import java.util.regex.Pattern;

final class PinPointValue
{
  int pageNumber;
  Rectangle2D.Float bounds;
  String label;
  String text;
  String expected;
  Row row;
  TreeSet cells;
  Pattern pattern;
  private PinPointConverter owner;

  PinPointValue(PinPointConverter paramPinPointConverter, Row paramRow, TreeSet paramTreeSet, String paramString1, Pattern paramPattern, int paramInt, Rectangle2D.Float paramFloat, String paramString2, String paramString3)
  {
    this.owner = paramPinPointConverter;
    this.row = paramRow;
    this.cells = paramTreeSet;
    this.text = paramString1;
    this.pattern = paramPattern;
    this.pageNumber = paramInt;
    this.bounds = paramFloat;
    this.label = paramString2;
    this.expected = paramString3;
  }

  public final String toString()
  {
    return "PinPoint on '" + this.text + "' inside " + this.bounds.x + ", " + this.bounds.y + " : " + (this.bounds.x + this.bounds.width) + "," + (this.bounds.y +this.bounds. height) + " in row " + this.row.toString();
  }
}
