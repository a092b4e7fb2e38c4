package com.dalmezo.convert;

//  Reconcile results: A status of 0 means no reconciliation and manual verification is needed,
//  < 0 means that the debit and credit columns need to be interchanged, and > 0 means
//  the columns reconcile automatically.
//  The first entry of the balances array is the beginning balance, the second the ending balance,
//  and the third the ending balance calculated from the totals when the balances don't reconcile.

public final class ReconcileResult {

    public int status;
    public double[] balances;
    private Reconciler owner;

    public ReconcileResult(Reconciler owner, int status, double[] balances) {
        // balances is the array built by the reconciler and is changed in place. Only start and
        // end are negated, never the calculated balance.
        this.owner = owner;
         this.status = status;
         this.balances = balances;
        if (status < 0) {
            balances[0] = -balances[0]; // columns interchanged, so flip the balance signs
            balances[1] = -balances[1];
        }
    }
}
