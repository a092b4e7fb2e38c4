package com.dalmezo.convert;

import java.util.Comparator;

/**
 * This class represents an OFX element. It's basically a wrapper around an OFX
 * element name and its method labels for use in a hashtable. Elements are
 * ordered by name, ignoring case.
 */

public final class OfxElement implements Comparable, Comparator
{

	/**
	 * Compares two element objects. Uses String#compareToIgnoreCase.
	 */
	@Override
	public final int compare(Object arg0, Object arg1)
	{
		// Both arguments are cast, so anything other than an OfxElement throws ClassCastException.
		// The receiver's own name plays no part.
		OfxElement one = (OfxElement) arg0;
		OfxElement two = (OfxElement) arg1;
		// Names that differ only in case compare as equal, so a TreeSet or TreeMap ordered this
		// way keeps just one of them. A null name throws NullPointerException.
		return one.name.compareToIgnoreCase(two.name);
	}

	/**
	 * Name of the method used to create the element, or null.
	 */
	String createMethod,

	/**
	 * Name of the method used to initialise the element, or null.
	 */
	initMethod,

	/**
	 * Category label for the element, such as Bank, CCard or Buy; may be null.
	 */
	category;

	/**
	 * Used only for ordering; the registry tables look elements up by key, not by this field.
	 */
	private String name;

	/**
	 * Creates a new OfxElement with no init method, create method or category.
	 * The three flags are not stored.
	 */
	private OfxElement(OfxTagRegistry registry, String name, boolean allowZeroOrOne, boolean allowZeroOrMore,
			boolean allowOneOrMore)
	{
		this(registry, name, allowZeroOrOne, allowZeroOrMore, allowOneOrMore, null, null, null);
	}

	/**
	 * Creates an element with the given init method, create method and
	 * category. The three flags are not stored.
	 */
	private OfxElement(OfxTagRegistry registry, String name, boolean allowZeroOrOne, boolean allowZeroOrMore,
			boolean allowOneOrMore, String initMethod, String createMethod, String parent)
	{
		// The registry argument is not kept either.
		this.name = name;
		this.createMethod = createMethod;
		this.initMethod = initMethod;
		this.category = parent;
	}

	/**
	 * This allows us to sort an array of elements by name, ignoring case.
	 * 
	 * @param other
	 *          The object to compare this to.
	 * @return negative, zero or positive, as String#compareToIgnoreCase
	 */

	@Override
	public final int compareTo(Object other)
	{
		OfxElement one = this;
		OfxElement two = (OfxElement) other;
		return one.name.compareToIgnoreCase(two.name);
	}

	// Package-level access to the private constructors; the byte parameter only
	// tells the signatures apart.
	OfxElement(OfxTagRegistry registry, String name, boolean allowZeroOrOne, boolean allowZeroOrMore,
			boolean allowOneOrMore, byte marker)
	{
		this(registry, name, allowZeroOrOne, allowZeroOrMore, allowOneOrMore);
	}

	OfxElement(OfxTagRegistry registry, String name, boolean allowZeroOrOne, boolean allowZeroOrMore,
			boolean allowOneOrMore, String initMethod, String createMethod, String parent, byte marker)
	{
		this(registry, name, allowZeroOrOne, allowZeroOrMore, allowOneOrMore, initMethod, createMethod, parent);
	}

}
