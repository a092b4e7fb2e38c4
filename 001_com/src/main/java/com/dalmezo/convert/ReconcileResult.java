package com.dalmezo.convert;

/**
 * This class is used to return the results of the statement reconciliation.  If the direction is
 * reversed the first two balances are negated.
 */
public final class ReconcileResult {
  public int direction;
  public double[] adjustedTotals;
  private StatementReconciler owner;
  
  public ReconcileResult(StatementReconciler owner, int direction, double[] adjustedTotals) {
    this.owner = owner;
    this.direction = direction;
    this.adjustedTotals = adjustedTotals;
    // Negates the caller's array in place. The third entry is left unchanged.
    if (direction < 0) {
      this.adjustedTotals[0] = -this.adjustedTotals[0];
      this.adjustedTotals[1] = -this.adjustedTotals[1];
    }
  }
}
