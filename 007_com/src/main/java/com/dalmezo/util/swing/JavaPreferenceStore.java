/*
 * Adapts a java.util.prefs.Preferences node to the PreferenceStore interface, passing each get,
 * put and remove straight to the node. The put methods return the value they were given. flush
 * reports a backing-store failure as false rather than throwing it.
 */
package com.dalmezo.util.swing;

import com.dalmezo.util.PreferenceStore;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class JavaPreferenceStore implements PreferenceStore
{
	private Preferences prefs;

	public JavaPreferenceStore( Preferences prefs )
	{
		this.prefs = prefs;
	}

	@Override
	public final boolean getBoolean( String key, boolean defaultValue )
	{
		return this.prefs.getBoolean( key, defaultValue );
	}

	@Override
	public final int getInt( String key, int defaultValue )
	{
		return this.prefs.getInt( key, defaultValue );
	}

	@Override
	public final float getFloat( String key, float defaultValue )
	{
		return this.prefs.getFloat( key, defaultValue );
	}

	@Override
	public final String getString( String key, String defaultValue )
	{
		return this.prefs.get( key, defaultValue );
	}

	@Override
	public final boolean flush()
	{
		try
		{
			this.prefs.flush();
		} catch( BackingStoreException ex )
		{
			// A failed flush shows up only in this return value, so a caller that ignores it
			// cannot tell whether the values were persisted.
			return false;
		}
		return true;
	}

	@Override
	public final boolean putBoolean( String key, boolean value )
	{
		this.prefs.putBoolean( key, value );
		return value;
	}

	@Override
	public final float putFloat( String key, float value )
	{
		this.prefs.putFloat( key, value );
		return value;
	}

	@Override
	public final int putInt( String key, int value )
	{
		this.prefs.putInt( key, value );
		return value;
	}

	@Override
	public final String putString( String key, String value )
	{
		// Preferences refuse null: no value (a preview with too few columns mapped) is kept as "".
		this.prefs.put( key, value == null ? "" : value );
		// The caller's value is returned unchanged, so a null comes back as null even though an
		// empty string was stored.
		return value;
	}

	@Override
	public final void remove( String key )
	{
		this.prefs.remove( key );
	}

}
