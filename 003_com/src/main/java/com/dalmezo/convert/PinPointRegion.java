package com.dalmezo.convert;

import java.awt.geom.Rectangle2D;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Class describing where the pin-point OCR will be run for part of a Row
 */
final class PinPointRegion {

  /**
   * Its line number and font size are given to the replacement words.
   */
  Row row;        // row where the conversion region is
  /**
   * Words whose OCR entries are removed from the document when a result replaces them.
   */
  TreeSet fragments;    // fragments cut off, if any
  /**
   * Compared with the OCR result; an equal result changes nothing.
   */
  String text;        // text in the region
  /**
   * A result matching this counts as a correction.
   */
  Pattern pattern;
  int pageNumber;
  Rectangle2D.Float bounds;        // actual bounds
  /**
   * Passed to doOCR as the allowed characters and the pattern text, in that order.
   */
  String prefix, suffix;        // characters that the OCR intelligence should keep around

  /**
   * All fields are assigned here
   */
  PinPointRegion(OcrCorrectingConverter writeTo, Row row, TreeSet fragments, String text, Pattern pattern,
                 int pageNumber, Rectangle2D.Float bounds, String prefix, String suffix) {
    this.row = row;
    this.fragments = fragments;
    this.text = text;
    this.pattern = pattern;
    this.pageNumber = pageNumber;
    this.bounds = bounds;
    this.prefix = prefix;
    this.suffix = suffix;
  }

  @Override
  public final String toString() {
    // Shows the region as its x,y corner followed by the opposite corner.
    return "PinPoint on '" + text + "' inside " + bounds.x + ", " + bounds.y + " : "
        + (bounds.x + bounds.width) + "," + (bounds.y + bounds.height) + " in row " + row.toString();
  }
}
