/*
 * A serializable holder of public export options: date and amount format text, a delimiter
 * defaulting to a comma, source and target format objects, a mapping and several boolean switches.
 * It has no behaviour of its own.
 */
package com.dalmezo.convert.util;

import com.dalmezo.convert.dates.ColumnConfig;
import com.dalmezo.convert.dates.ParserSettings;

import java.io.Serializable;

public final class ExportSettings
  implements Serializable
{
  public String dateFormat = "";
  public String amountFormat = "";
  public String delimiter = ",";
  public FormatOptions mapping;
  public ParserSettings sourceFormat;
  public ColumnConfig targetFormat;
  public boolean flag;
  public boolean includeHeader;
  public boolean quoteAll;
  public boolean trimFields;
  public boolean useSemicolon;
  public boolean enabled;
  public String outputName;
  public boolean splitLines;
}
