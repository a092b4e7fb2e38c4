/*
 * Receives a list of records once they have been loaded.
 */
package com.dalmezo.convert.util;

import java.util.List;

public abstract interface RecordListener
{
  public abstract void onRecordsLoaded(List<?> recentList);
}
