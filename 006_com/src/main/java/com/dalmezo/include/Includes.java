/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalmezo.include;

public final class Includes  {
}
