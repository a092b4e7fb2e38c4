package com.dalmezo.convert.options;

/**
 * Names of settings options that messages refer the user to.
 */
public class SettingsOption
{
    /** Label of the option that runs text recognition on a PDF even when it has text. */
    public static final String OPTION_NAME = "Process PDF as a scanned image";
}
