package com.dalmezo.include;

/**
 * Bogus class that gets an additional check for QuickBooks as the destination product.
 */
public final class QTQBO {
}
