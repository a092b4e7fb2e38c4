package com.cybemex.ofx2ofx;

import com.dalmezo.convert.swing.ConversionResultHandler;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.swing.OutputFileCreator;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.OfxConverter;
import com.dalmezo.convert.OfxWriter;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.util.PreferenceStore;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The file converter object starts the file conversion process after verifying the input file and
 * the account information.
 * 
 */
public final class FileConverter
{
	private String title, format;
	private Container parent;
	private PreferenceStore prefs;
	private LogPane log;

	/**
	 * Constructor
	 * 
	 * @param title
	 *            The converter title
	 * @param parent
	 *            The parent container
	 * @param format
	 *            The output format of the conversion
	 * @param prefs
	 *            Preferences for the converter
	 * @param log
	 *            The status log to write messages to
	 */
	public FileConverter( String title, Container parent, String format, PreferenceStore prefs, LogPane log )
	{
		this.title = title;
		this.log = log;
		this.parent = parent;
		// Lower-cased here so that the output format is passed to FileHeader and ConversionConfig
		// in one case.
		this.format = format.toLowerCase();
		this.prefs = prefs;
	}

	/**
	 * Saves the account info, converts the chosen file and records it in the window.
	 */
	public final void processFile( ConvertWindow window, String format, File inputFile )
	{
		// The account info is saved before converting, so it is kept even if the conversion stops
		// early.
		if ( this.prefs != null ) window.getAccountSettings().saveSettings( this.prefs );
		convert( inputFile, false, window.getAccountSettings() );
		window.setFiles( inputFile, null );
	}

	/**
	 * Convenience method to convert a file given a previously processed account info object
	 * 
	 * @param inputName
	 *            Full path and name of the input file
	 * @param acctInfo
	 *            The account info for the conversion
	 * @param format
	 *            The source format
	 * @return Name of the output file (or null)
	 */
	public final String convertFile( String inputName, AccountSettings acctInfo, String format )
	{
		File file;
		// A missing input file is logged and gives null rather than an exception.
		if ( ( file = new File( inputName ) ).exists() ) return convert( file, true, acctInfo );
		this.log.onWarning( "Input file " + inputName + " not found\n" );
		return null;
	}

	/**
	 * Convert the input file using the account information
	 * 
	 * @param file
	 *            The input file
	 * @param batch
	 *            True if this is a batch conversion
	 * @param acctInfo
	 *            The account info for the conversion
	 * @return Name of the output file (or null)
	 */
	private String convert( File file, boolean batch, AccountSettings acctInfo )
	{
		boolean okToGo = true;
		String fid = acctInfo.getInstitutionId();
		String outFormat = this.format;

		// Only qbo and qfx output needs an FID, so other formats skip this check.
		if ( outFormat.equalsIgnoreCase( "QBO" ) || outFormat.equalsIgnoreCase( "QFX" ) )
		{
			String prod = outFormat.equalsIgnoreCase( "QBO" ) ? "QuickBooks" : "Quicken";
			// An FID that is null or shorter than four characters counts as missing, but the user
			// may still choose to go on.
			if ( fid == null || fid.length() < 4 )
			{
				JDialog.setDefaultLookAndFeelDecorated( true );
				int response = JOptionPane.showConfirmDialog( this.parent, prod
						+ " will not process the file without a valid FID.\n(Use the Set " + prod
						+ " Account Info menu to select an FID)\n\nDo you wish to continue?", "Warning",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
				if ( response != JOptionPane.YES_OPTION )
				{
					okToGo = false;
				}
			}
		}
		// Declining the warning returns null before the input file is opened.
		if ( !okToGo ) return null;
		StatementSource input = new StatementSource( file, this.log );
		// A null stream from QTInput ends the conversion with no output name.
		if ( input.stream == null ) return null;
		// The input is read before the output is opened: with input and output of one kind they are
		// the same file, which the output would truncate.
		try
		{
			byte[] content = input.stream.readAllBytes();
			input.close();
			input = new StatementSource( content, file, this.log );
		} catch( IOException e )
		{
			this.log.onWarning( "ERROR - file could not be processed: " + file.getPath() + "\n" );
			input.close();
			return null;
		}
		OutputFileCreator header = new OutputFileCreator( input, this.format, this.parent, this.log, batch, false );
		// A null account name from the header also stops the conversion with no output name.
		if ( header.stream == null ) return null;
		String outputFile = header.fileName;
		Container parentLocal = this.parent;
		AccountSettings accountInfo = acctInfo;
		String outFile = outputFile;
		OutputFileCreator head = header;
		StatementSource qtInput = input;
		ConversionResultHandler options;
		ConversionWorker processor;
		OfxWriter config;
		OfxConverter converter;
		converter = new OfxConverter( qtInput, this.title, true, accountInfo.isSwitchSign() );
		processor = new ConversionWorker( converter );
		config = new OfxWriter( this.title, head.stream, accountInfo, outFile, this.format, new ArrayList(),
				false, 0.0, true, true, this.prefs == null ? 1 : this.prefs.getInt( "lastbounds_depth", 1 ) );
		options = new ConversionResultHandler( processor, this.log, qtInput, this.title, head, false, this.parent );
		// The runner starts the conversion when it is built; a batch run waits for the output.
		ProgressPanel runner = new ProgressPanel( parentLocal, processor, config, this.log, options );
		if ( batch ) runner.awaitResult();
		// Joins the input's folder with the header's output name, so "/data" and "stmt.qbo" give
		// "/data/stmt.qbo".
		return file.getAbsoluteFile().getParent() + File.separator + header.fileName;
	}
}
