/*
 * Builds the fixed table of transaction actions that ActionLookup indexes, one ActionType per
 * entry. The lookup stores each entry's list position, so the order of the add calls defines those
 * numbers, and None is position 0. Entries built with hasTotal true can also be found by their
 * name plus an X suffix.
 */
package com.dalmezo.convert;

import java.util.ArrayList;

/**
 * Raw ArrayList that holds only ActionType elements; callers cast each element back to ActionType.
 */
final class ActionList extends ArrayList {
	ActionList() {
		// Arguments are positional: name, type string, hasSecurity, hasQuantity, hasPrice,
		// hasTotal, hasCash, quantitySign, cashSign, hasTransferAccount, transferSign,
		// description. For Buy below that gives quantitySign -1 and cashSign 1.
		add(new ActionType("None", null, false, false, false, false, false, 0, 0, false, 0, "None"));
		add(new ActionType("Buy", "BUY", true, true, true, true, true, -1, 1, false, 1, "Buy"));
		add(new ActionType("Sell", "SELL", true, true, true, true, true, 1, -1, false, -1, "Sell"));
		add(new ActionType("Div", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Dividend"));
		add(new ActionType("CGShort", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Short Term Capital Gain"));
		add(new ActionType("CGMid", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Mid Term Capital Gain"));
		add(new ActionType("CGLong", "INCOME", true, true, false, true, true, 1, 0, false, -1, "Long Term Capital Gain"));
		add(new ActionType("IntInc", "INCOME", true, false, false, true, true, 1, 0, false, -1, "Interest Income"));
		// The reinvest entries set hasTotal and hasCash false, so they get no X-suffixed lookup
		// keys.
		add(new ActionType("ReinvDiv", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Dividend"));
		add(new ActionType("ReinvSh", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Short Term Capital Gain"));
		add(new ActionType("ReinvMd", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Mid Term Capital Gain"));
		add(new ActionType("ReinvLg", "REINVEST", true, true, true, false, false, 0, 1, false, 0, "Reinvest Long Term Capital Gain"));
		add(new ActionType("ReinvInt", "REINVEST", true, false, true, false, false, 1, 0, false, 0, "Reinvest Interest"));
		// Share transfers set hasTransferAccount but not hasSecurity; cashSign and transferSign
		// are both 1 for ShrsIn and both -1 for ShrsOut.
		add(new ActionType("ShrsIn", "TRANSFER", false, true, true, false, false, 0, 1, true, 1, "Transfer Shares In"));
		add(new ActionType("ShrsOut", "TRANSFER", false, true, true, false, false, 0, -1, true, -1, "Transfer Shares Out"));
		// The six cash movements from XIn to OnlPmt have a null type string, and each has a
		// transferSign equal to its quantitySign.
		add(new ActionType("XIn", null, true, false, false, false, true, 1, 0, true, 1, "Transfer Cash In"));
		add(new ActionType("XOut", null, true, false, false, false, true, -1, 0, true, -1, "Transfer Cash out"));
		add(new ActionType("Cash", null, true, false, false, false, true, 1, 0, true, 1, "Cash"));
		add(new ActionType("Contrib", null, true, false, false, true, true, 1, 0, true, 1, "Contribution"));
		add(new ActionType("Deposit", null, true, false, false, true, true, 1, 0, true, 1, "Deposit"));
		add(new ActionType("OnlPmt", null, true, false, false, true, true, -1, 0, true, -1, "Online Payment"));
		add(new ActionType("MiscExp", "INVEXPENSE", true, false, false, true, true, -1, 0, false, -1, "Misc Expense"));
		add(new ActionType("MiscInc", null, true, false, false, true, true, 1, 0, false, 1, "Misc Income"));
		add(new ActionType("MargInt", "MARGININTEREST", true, false, false, true, true, -1, 0, false, -1, "Margin Interest"));
		add(new ActionType("RtrnCap", "RETOFCAP", true, true, false, true, true, 1, 0, false, 1, "Return of Capital"));
		// ShtSell and CvrShrt repeat the type string and sign values of Sell and Buy, so only the
		// name and description tell them apart.
		add(new ActionType("ShtSell", "SELL", true, true, true, true, true, 1, -1, false, -1, "Short Sell"));
		add(new ActionType("CvrShrt", "BUY", true, true, true, true, true, -1, 1, false, 1, "Cover Short Sell"));
		add(new ActionType("Exercise", "CLOSUREOPT", true, true, true, true, true, 1, 0, false, 1, "Option Exerise"));
		add(new ActionType("Expire", "CLOSUREOPT", false, true, false, false, false, 0, 0, false, 0, "Option Expire"));
		add(new ActionType("StkSplit", "SPLIT", false, true, true, false, false, 0, 0, false, 0, "Stock Split"));
		add(new ActionType("Grant", null, false, true, true, false, false, 0, 0, false, 0, "Option Grant"));
		add(new ActionType("Vest", null, false, true, true, false, false, 0, 0, false, 0, "Option Vest"));
		add(new ActionType("Reminder", null, false, false, false, false, false, 0, 0, false, 0, "Reminder"));
		add(new ActionType("AdjShBal", null, false, true, true, false, false, 0, 1, false, 0, "Adjust Share Balance"));
	}
}
