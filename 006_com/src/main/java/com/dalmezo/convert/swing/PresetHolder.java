/*
 * Holds a preset's name and label, both null until set, along with its owning dialog.
 */
package com.dalmezo.convert.swing;

public final class PresetHolder
{
	String name = null;
	String label = null;
	private LicenseDialog2 owner;

	public PresetHolder(final LicenseDialog2 owner2)
	{
		owner = owner2;
	}
}
