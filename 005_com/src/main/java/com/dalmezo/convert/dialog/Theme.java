/*
 * Central colour table for the UI, plus the code that installs its look and feel. Colours are
 * plain 0xRRGGBB ints. The public Color fields add -16777216 (alpha 255) so that Color(int, true)
 * yields opaque colours, and the HTML tags format the ints as six hex digits. applyLookAndFeel
 * turns the ints into "R G B" strings for the JTattoo Aero theme on Windows and uses the system
 * look and feel elsewhere.
 */
package com.dalmezo.convert.dialog;

import com.jtattoo.plaf.aero.AeroLookAndFeel;

import java.awt.Color;
import java.util.Properties;

import javax.swing.UIManager;

public final class Theme {
	
	/**
	 * Colour values here are 24-bit RGB ints with no alpha byte.
	 */
	private static int SELECTION_BLUE = 39241;
	private static int ROLLOVER_BLUE = 33852;
	public static int TEXT_GREEN 	= 6697881;
	private static int FOCUS_TEAL = 7030435;

    private static int CONTROL_SHADOW_GRAY  = 39372;
    private static int ARGB_BASE_GREEN = 224171;
    private static int ERROR_RED = 13369344;
    private static int WARN_AMBER = 16763904;
    private static int HEADER_ORANGE = 15361024;
    private static int TITLE_BROWN	= 4672332;
        
    private static int FRAME_GRAY = 10200231;
    private static int DISABLED_GRAY = 12503500;
    private static int LIGHT_GRAY = 14936040;
    public static int BACKGROUND_OFFWHITE = 16317178;
    /**
     * BORDER_GRAY and LINK_BROWN feed LOG_BACKGROUND and LOG_FOREGROUND; LINK_BROWN equals
     * TITLE_BROWN but is a separate field, so one can change without the other.
     */
    private static int BORDER_GRAY = 14938618;
    private static int LINK_BROWN = 4672332;
    /**
     * Static fields initialise in textual order, so aliases like this one must stay below the
     * constants they copy or they would copy 0. They are copies, so later changes to the source
     * field do not follow.
     */
    public static int HIGHLIGHT_BLUE = SELECTION_BLUE;
    public static int ROLLOVER_HIGHLIGHT = ROLLOVER_BLUE;
    public static int GREEN_ACCENT = TEXT_GREEN;
    public static int MENU_TEAL	= FOCUS_TEAL;
    
    private static int WINDOW_TITLE_FG = 2635045;
    private static int INACTIVE_TITLE_FG = 5136203;

    private static int SELECTION_BG = CONTROL_SHADOW_GRAY;
    private static int WHITE = 16777215;

    private static int CONTROL_BG = 13421772;

    private static int ROLLOVER_LIGHT = SELECTION_BLUE;
    private static int ROLLOVER_DARK = ROLLOVER_BLUE;

    private static int ARGB_BASE_GREEN_VALUE	= ARGB_BASE_GREEN;
    private static int ARGB_BASE_ORANGE_VALUE	= HEADER_ORANGE;
    private static int ARGB_BASE_RED_VALUE	 	= ERROR_RED;
    /**
     * LogPane uses these three for its info, warning and error lines.
     */
    public static Color INFO_COLOR = new Color(ARGB_BASE_GREEN_VALUE + -16777216, true);
    public static Color WARN_COLOR = new Color(ARGB_BASE_ORANGE_VALUE + -16777216, true);
    public static Color ERROR_COLOR = new Color(ARGB_BASE_RED_VALUE + -16777216, true); // ERROR_RED
    
    /**
     * LogPane shades even rows with LOG_BACKGROUND and writes every row in LOG_FOREGROUND.
     */
    public static Color LOG_BACKGROUND = new Color(BORDER_GRAY + -16777216, true);
    public static Color LOG_FOREGROUND = new Color(LINK_BROWN + -16777216, true);
    
    /**
     * Takes the low 24 bits as red, green and blue bytes and ignores any alpha: WHITE, 16777215,
     * gives "255 255 255".
     */
    private static String toRgbString(int i) {
        return ((i >> 16) & 0xFF) + " "
            + ((i >> 8) & 0xFF) + " "
            + ((i >> 0) & 0xFF);
    }
    
    public static void applyLookAndFeel() {
        try {
        	// Only OS names starting with Windows get the Aero theme; every other platform gets
        	// its own system look and feel.
        	String os = System.getProperty("os.name");
        	if (os.startsWith("Windows")) {
	            // Each key is a JTattoo theme property whose value is a space-separated "R G B"
	            // string, either from toRgbString or written literally.
	            Properties props = new Properties();
	            props.put("backgroundColor",			Theme.toRgbString(BACKGROUND_OFFWHITE));
	            props.put("backgroundColorLight",		"0 255 0");
	            props.put("backgroundColorDark",		"0 255 0");
	            props.put("alterBackgroundColor",		"0 255 0");
	            props.put("frameColor",					Theme.toRgbString(FRAME_GRAY));
	            props.put("windowTitleForegroundColor", 		Theme.toRgbString(WINDOW_TITLE_FG));
	            props.put("windowTitleBackgroundColor", 		"0 255 0");
	            props.put("windowTitleColorLight", 				Theme.toRgbString(BACKGROUND_OFFWHITE));
	            props.put("windowTitleColorDark",				Theme.toRgbString(TITLE_BROWN));

	            props.put("windowBorderColor",					Theme.toRgbString(FRAME_GRAY));
 
	            
	            props.put("windowInactiveTitleForegroundColor", Theme.toRgbString(INACTIVE_TITLE_FG));
	            props.put("windowInactiveTitleBackgroundColor", "0 255 0");
	            props.put("windowInactiveTitleColorLight", "0 255 0");
	            props.put("windowInactiveTitleColorDark", "196 196 196");
	            props.put("windowInactiveBorderColor",			Theme.toRgbString(LIGHT_GRAY));
	            

	            props.put("rolloverColorLight",			Theme.toRgbString(ROLLOVER_LIGHT));
	            props.put("rolloverForegroundColor",		Theme.toRgbString(BACKGROUND_OFFWHITE));
	            props.put("rolloverColorDark", 			Theme.toRgbString(ROLLOVER_DARK));
                props.put("pressedForegroundColor", 	Theme.toRgbString(BACKGROUND_OFFWHITE));

                props.put("controlColorLight", 			Theme.toRgbString(FRAME_GRAY));
                props.put("controlColorDark", 			Theme.toRgbString(LIGHT_GRAY));
                props.put("disabledForegroundColor",	Theme.toRgbString(DISABLED_GRAY));

                props.put("controlHighlightColor",		Theme.toRgbString(CONTROL_SHADOW_GRAY));
                props.put("controlShadowColor", 		Theme.toRgbString(CONTROL_SHADOW_GRAY));
                
                props.put("controlDarkShadowColor", "255 0 0");
                props.put("controlBackgroundColor", Theme.toRgbString(CONTROL_BG));
                
                props.put("selectionBackgroundColor", 	Theme.toRgbString(SELECTION_BG));
                props.put("selectionForegroundColor", 	Theme.toRgbString(WHITE));
                props.put("toolbarBackgroundColor", 	"0 255 0");
                props.put("toolbarColorLight", 			"0 255 0");
                props.put("toolbarColorDark", 			"0 255 0");
                props.put("tabAreaBackgroundColor", 	"0 255 0");
                props.put("tabSelectionForegroundColor",	"0 255 0");
                props.put("desktopColor", 				"0 255 0");
                props.put("buttonBackgroundColor", "255 0 0");
                props.put("buttonColorLight", Theme.toRgbString(LIGHT_GRAY));
                props.put("buttonColorDark", Theme.toRgbString(FRAME_GRAY));
	            props.put("menuBackgroundColor",		Theme.toRgbString(BACKGROUND_OFFWHITE));
	            props.put("menuSelectionForegroundColor", "0 0 255");
	            props.put("menuSelectionBackgroundColor", Theme.toRgbString(ROLLOVER_BLUE));
	            props.put("menuColorLight", "255 0 0");
	            props.put("menuColorDark", "255 0 0");
	            props.put("shadowColor", "0 0 255");
	            props.put("focusColor",						Theme.toRgbString(TITLE_BROWN));
	            props.put("focusCellColor", 				Theme.toRgbString(SELECTION_BG));		//Background color of selected item in dropdown
	            props.put("drawSquareButtons", "off");
	            props.put("logoString", "StatementKit");
	            
	            // The theme is set before the look and feel is installed, so the installed
	            // defaults pick up these colours.
	            AeroLookAndFeel.setCurrentTheme(props);
	            UIManager.setLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
        	} else {
        		UIManager.setLookAndFeel(
        		        UIManager.getSystemLookAndFeelClassName());
        	}
            Properties props1 = new Properties();
            props1.put("logoString", "StatementKit");
        	
        } catch (Exception e) {
            // Any failure, such as a missing look-and-feel class, is only printed, and the
            // previous look and feel stays in place.
            e.printStackTrace();
        }
    	
    }
    
    /**
     * LogPanel passes BG_WHITE to Color(int) without an alpha flag, which treats the value as
     * opaque RGB.
     */
    public static int BG_WHITE = 16777215;
	public static int PANEL_SHADE = 2073489;

	/** Background of the small button bar (the 005 LogPanel's 0xF1F0E2). */
	public static int lightBackgroundColor = 15855842;
	public static int whiteText = BG_WHITE;
	public static int blackText = 0;
	/** The "Important:" note of the column preview. */
	public static int toolbarColor = ERROR_RED;
	/** Titles and option headings: the focus colour of the theme. */
	public static Color focusPaint = new Color(TITLE_BROWN + -16777216, true);
	/**
	 * optionText is the same Color object as focusPaint, not a copy.
	 */
	public static Color optionText = focusPaint;
	/** The "Drop Zone" watermark behind the log. */
	public static Color controlPaint = new Color(LIGHT_GRAY + -16777216, true);
	/** Preview rows left out of the conversion, and highlighted preview cells. */
	public static Color buttonBackground = new Color(DISABLED_GRAY + -16777216, true);
	/**
	 * Alternate shade built from the same colour as LOG_BACKGROUND.
	 */
	public static Color buttonBackgroundAlt = new Color(BORDER_GRAY + -16777216, true);
	/** Span attributes for the credits and debits totals of the column preview. */
	public static String htmlTitleColorTag = "style=\"color:#" + String.format("%06x", PANEL_SHADE) + "\"";
	public static String htmlLightColorTag = "style=\"color:#" + String.format("%06x", ERROR_RED) + "\"";

}
