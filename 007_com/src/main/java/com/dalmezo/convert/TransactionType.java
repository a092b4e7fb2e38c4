/*
 * Holds one investment transaction type: its code, action, flags, cash and share signs and
 * description. Instances compare by code alone, case-sensitively.
 */
package com.dalmezo.convert;

public final class TransactionType
  implements Comparable
{
  public String code;
  public String action;
  public boolean sharesFlag;
  public boolean priceFlag;
  public boolean cashFlag;
  public int cashSign;
  public int sharesSign;
  public String description;

  /**
   * sharesFlag takes the fourth argument, priceFlag the fifth, cashFlag the sixth, cashSign the
   * eighth and sharesSign the ninth.
   */
  public TransactionType(String aCode, String anAction, boolean buyFlag, boolean transferFlag, boolean aPriceFlag, boolean incomeFlag, boolean closeFlag, int cashSignFlag, int aSharesSign, boolean cashFlag, int anAmountSign, String aDescription)
  {
    this.code = aCode;
    this.action = anAction;
    this.sharesFlag = transferFlag;
    this.cashFlag = incomeFlag;
    this.priceFlag = aPriceFlag;
    this.cashSign = cashSignFlag;
    this.sharesSign = aSharesSign;
    this.description = aDescription;
  }

  @Override
  public final int compareTo(Object otherObj)
  {
    TransactionType o = (TransactionType)otherObj;

    return this.code.compareTo(o.code);
  }
}
