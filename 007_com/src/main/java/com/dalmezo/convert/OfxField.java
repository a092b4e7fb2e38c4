package com.dalmezo.convert;

/**
 * This keeps the data of an OFX field
 *
 */

public final class OfxField
{
	/**
	 * This specifies the valueType of this field.
	 */
	Class valueType;

	/**
	 * Constructor. Only the value type is stored.
	 */
	public OfxField(OfxTagRegistry qc, String name, Class valueType)
	{
		// The registry and name are not kept; the table key names the field.
		this.valueType = valueType;
	}
}
