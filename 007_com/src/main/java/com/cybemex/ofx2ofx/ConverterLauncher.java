/*
 * Works out which statement format is read and which is written, builds the conversion window for
 * that pair, and then either converts one file named on the command line or leaves the window open
 * for the user. The formats come from probing for optional classes, and an environment variable
 * can override them; the result gives the conversion name, which also keys the stored preferences.
 * The launcher registers itself as the window's action listener, so each action opens the file
 * chooser and passes the chosen file to FileConverter.processFile.
 */
package com.cybemex.ofx2ofx;

import com.dalmezo.convert.swing.ResultsPanel;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.util.PreferenceStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Sets up the converter window for the available source and destination formats, and converts
 * either a file given on the command line or a file chosen by the user.
 * 
 */
public final class ConverterLauncher implements ActionListener
{
	private JFileChooser fileChooser;
	private BoundsFrame window;
	private ResultsPanel state;
	private ConvertWindow converter;
	private PreferenceStore prefs;
	private String conversionName;
	/**
	 * These "ofx" defaults remain when none of the probed classes can be loaded, giving the
	 * conversion name "ofx2ofx" and the label "Destination".
	 */
	private String targetFormat = "ofx";
	private String sourceFormat = "ofx";

	/**
	 * Constructor
	 * 
	 * @param args
	 *            The command line arguments
	 */
	public ConverterLauncher( String[] args )
	{
		Class includeQBO = null;
		try
		{
			includeQBO = Class.forName( "com.dalmezo.include.QTQBO" );
			if ( includeQBO != null )
				targetFormat = "qbo";
		} catch( ClassNotFoundException e )
		{
		} // ignore this exception

		Class includeQFX = null;
		try
		{
			// The QFX class is probed only when QBO was not found, so QBO takes precedence; the
			// paired source is the other of the two formats.
			if ( includeQBO == null )
			{
				includeQFX = Class.forName( "com.dalmezo.include.QTQFX" );
				if ( includeQFX != null )
					targetFormat = "qfx";
			}
		} catch( ClassNotFoundException e )
		{
		} // ignore this exception

		String qLabel = "Destination";
		if ( targetFormat.equals( "qfx" ) )
		{
			qLabel = "Quicken";
			sourceFormat = "qbo";
		} else if ( targetFormat.equals( "qbo" ) )
		{
			qLabel = "QuickBooks";
			sourceFormat = "qfx";
		}

		Class includeOFX = null;
		try
		{
			// When this class loads, the source becomes "ofx" whatever was chosen above, so QBO
			// plus OFX gives "ofx2qbo".
			includeOFX = Class.forName( "com.dalmezo.include.QTOFX" );
			if ( includeOFX != null )
				sourceFormat = "ofx";
		} catch( ClassNotFoundException e )
		{
		} // ignore this exception

		this.conversionName = sourceFormat + "2" + targetFormat;

		try
		{
			if ( System.getenv( "QTPRODUCTSOURCEDEST" ) != null )
			{
				// A value such as "QFX2QBO" becomes "qfx2qbo", giving source "qfx" (characters 0
				// to 2) and target "qbo" (from index 4); any exception here is ignored.
				this.conversionName = System.getenv( "QTPRODUCTSOURCEDEST" ).toLowerCase();
				sourceFormat = this.conversionName.substring( 0, 3 );
				targetFormat = this.conversionName.substring( 4 );
				qLabel = "Destination";
				if ( targetFormat.equals( "qfx" ) )
					qLabel = "Quicken";
				if ( targetFormat.equals( "qbo" ) )
					qLabel = "QuickBooks";
			}
		} catch( Exception e )
		{
		} // ignore this exception

		// The settings may be null, so account settings are loaded below only when they exist.
		this.prefs = SettingsStore.openSettings( this.conversionName );
		this.converter = new ConvertWindow( args, this.conversionName + " Convert",
				this.conversionName, com.cybemex.ofx2ofx.Version.version, sourceFormat, targetFormat, false, false, false, qLabel
						+ " Account Info", this.prefs, this );
		this.state = this.converter.getResults();
		this.window = this.converter.getFrame();
		this.fileChooser = this.converter.getFileChooser();

		if ( this.prefs != null ) this.converter.getAccountSettings().loadSettings( this.prefs );

		// Any first argument other than "-console" is treated as an input file, which is converted
		// in batch mode so the call waits for the output before the log is written.
		if ( args.length > 0 && !args[0].equals( "-console" ) )
		{
			String inputFile = args[0];
			FileConverter fc = new FileConverter( this.window.getTitle(), this.window, this.targetFormat, this.prefs,
					this.state.log );
			String outputFile = fc.convertFile( inputFile, this.converter.getAccountSettings(), this.sourceFormat );

			if ( args.length > 1 )
			{
				this.state.log.onWarning( "WARNING: Only one file name may be input.\n  Additional argments will be ignored." );
			}
			// The log goes next to the output as "<output>.log", or to a file named "ERROR" when
			// the conversion returned no name.
			this.converter.writeLog( new File( ( outputFile == null ) ? "ERROR" : outputFile + ".log" ), true );
			System.exit( 0 ); // exit after a console conversion
		}
	}

	/**
	 * On an approved file choice, processFile saves the account settings, starts a non-batch
	 * conversion and records the file in the window; cancelling the chooser does nothing.
	 */
	@Override
	public final void actionPerformed( ActionEvent ae )
	{
		FileConverter fc = new FileConverter( this.window.getTitle(), this.window, this.targetFormat, this.prefs,
				this.state.log );
		ConvertWindow converter = this.converter;
		String format = this.sourceFormat;
		JFileChooser fileChooser = this.fileChooser;

		if ( fileChooser.showOpenDialog( this.window ) == JFileChooser.APPROVE_OPTION )
		{
			File inputFile = fileChooser.getSelectedFile();
			fc.processFile( converter, format, inputFile );
		}
	}
}
