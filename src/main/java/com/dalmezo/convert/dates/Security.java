package com.dalmezo.convert.dates;

/**
 * One security of an investment statement (OFX SECLIST entry).
 */
public class Security
{
    public String name;
    public String ticker;
    public String cusip;
    public String type;

    public Security(String name, String ticker, String cusip, String type)
    {
        this.name = name;
        this.ticker = ticker;
        this.cusip = cusip;
        this.type = type;
    }
}
