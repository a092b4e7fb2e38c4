/*
 * Looks up a TransactionType by name. The index maps several spellings to each entry's position in
 * the ordered table and is built once when the class loads.
 */
package com.dalmezo.convert;

import java.util.HashMap;
import java.util.List;

public final class TransactionTypes
{
  private static List types = new TransactionTypeList();
  private static HashMap typeIndex = new HashMap(150);

  /**
   * Strings under three characters give null at once. Otherwise the code as written, in all lower
   * or all upper case, or the description matches. So "buy", "BUY" and "Buy" reach the same entry,
   * while "bUy" gives null; s must not be null.
   */
  public static TransactionType findType(String s)
  {
    if (s.length() < 3) {
      return null;
    }
    Integer index = (Integer)typeIndex.get(s);
    if (index == null) {
      return null;
    }
    return (TransactionType)types.get(index.intValue());
  }

  static
  {
    int offset = 0;
    for (TransactionType t : (List<TransactionType>) types) {
      typeIndex.put(t.code, Integer.valueOf(offset));
      typeIndex.put(t.code.toLowerCase(), Integer.valueOf(offset));
      typeIndex.put(t.code.toUpperCase(), Integer.valueOf(offset));
      if (t.cashFlag) {
        typeIndex.put(t.code + "X", Integer.valueOf(offset));
        typeIndex.put(t.code.toUpperCase() + "X", Integer.valueOf(offset));
        typeIndex.put(t.code.toLowerCase() + "x", Integer.valueOf(offset));
      }
      typeIndex.put(t.description, Integer.valueOf(offset));
      offset++;
    }
  }
}
