/*
 * Bundles four conversion flags given to the constructor. skipHeader, trimWhitespace and quoted
 * are public and can be changed later; strict is private.
 */
package com.dalmezo.convert.util;

public final class ConverterOptions
{
  private boolean strict;
  public boolean skipHeader;
  public boolean trimWhitespace;
  public boolean quoted;
  
  public ConverterOptions(boolean strict, boolean skipHeader, boolean trimWhitespace, boolean quoted)
  {
    this.strict = strict;
    this.skipHeader = skipHeader;
    this.trimWhitespace = trimWhitespace;
    this.quoted = quoted;
  }
}
