/*
 * Receives progress percentages, whose boolean answer PDFProgressUpdater hands back to its caller,
 * along with completion and message notifications.
 */
package com.dalmezo.convert.util;

public abstract interface ProgressCallback
{
  public abstract boolean reportProgress(int paramInt);
  
  public abstract void onComplete(boolean paramBoolean);

  public abstract void showMessage(String paramString);

  public abstract void showMessageWithProgress(String paramString, int paramInt);
}
