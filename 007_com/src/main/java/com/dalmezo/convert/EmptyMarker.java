/*
 * Declares a final class with no fields or methods.
 */
package com.dalmezo.convert;

public final class EmptyMarker
{
}
