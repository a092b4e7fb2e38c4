/*
 * Static helpers for the converter: they find and write a per-user config file, load serialized
 * conversion options and CSV column presets through file choosers, find resources, give a bounded
 * fuzzy string distance, and rewrite class names inside serialized bytes. locateConfigFile chooses
 * the file that readConfigText reads and that saveTextToFile writes, and it updates the shared
 * static lastFile as a side effect. loadOptions passes the file bytes through substituteClassName
 * before it deserializes them under an allow-list filter, then fills the amount settings from the
 * preference store. Each instance only holds a font, the font's name and page dimensions for an
 * owning analyzer.
 */
package com.dalmezo.convert;

import com.csvreader.CsvReader;
import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.swing.ExtensionFileFilter;
import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.convert.currency.HeaderMatcher;
import com.dalmezo.util.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class ConvertUtils {
	PDFont font;
	String fontName;
	float height;
	float width;

	private PageTextAnalyzer owner;
	/**
	 * Set by locateConfigFile only when the chosen file's name contains '2' or is longer than ten
	 * characters; otherwise it keeps its previous value.
	 */
	public static File lastFile;

  	/**
  	 * font must be non-null, since its name is read at once.
  	 */
  	public ConvertUtils(PageTextAnalyzer owner, PDFont font, float width, float height) {
  		this.owner = owner;
  		this.font = font;
  	    this.width = width;
		this.height = height;
  	    this.fontName = font.getName();
	}

  	public static void reloadJpeg2000Reader( ) {
  		try {
			ImageReader reader;

  			// findJpeg2000Reader returns non-null whenever any JPEG2000 reader is registered, even
  			// one that cannot read rasters, so the classpath is re-scanned only when no reader is
  			// registered.
  			if(( reader = findJpeg2000Reader()) != null) {
  				return;
  			}

			System.out.println("Reloading JPEG2000 imageio");

			IIORegistry ioReg;
			( ioReg = IIORegistry.getDefaultInstance( )).registerApplicationClasspathSpis();

			// The result of this second lookup is discarded, and any Throwable in the method is
			// printed rather than thrown.
			findJpeg2000Reader();
  		} catch (Throwable t) {
  			t.printStackTrace();
  		}
  	}
  	
  	/**
  	 * Walks the registered JPEG2000 readers and stops at the first one that can read rasters; if
  	 * none can, the last one seen is returned, and null only when none is registered.
  	 */
  	private static ImageReader findJpeg2000Reader() {
  		ImageReader reader = null;

  		Iterator<ImageReader> readers= ImageIO.getImageReadersByFormatName("JPEG2000");

  		while(readers.hasNext()) {
  			if(( reader = readers.next()) != null && reader.canReadRaster()) {
  				break;
  			}
  		}

  		return reader;
  	}

	/**
	 * Reads at most the first 500 bytes in one read call and decodes them with the platform
	 * charset. A read of ten bytes or fewer, including an empty file where read returns -1, yields
	 * the fixed text "0000"; an IOException such as a missing file yields an empty string.
	 */
	public static String readHeaderText(File file) {
		byte[] ba = new byte[500];
		int i;
		FileInputStream fis;
		String contents = "";

		try {
				fis = new FileInputStream(file);
				i = fis.read(ba);
				fis.close();

				if (i > 10) {
					contents = new String(ba, 0, i);
				} else
					contents = "0000";
				return contents;
		} catch(IOException e) {
			return "";
		}
	}

	/**
	 * Reads the file that locateConfigFile picks for reading, and marks that file for deletion
	 * when the JVM exits.
	 */
	public static String readConfigText( String basename ) {
		File f = locateConfigFile( basename, false);
		f.deleteOnExit();
		return readHeaderText( f );
	}

	/**
	 * Find appropriate location to search or save to
	 *
     * @param basename    the file we are looking for
     * @param writing  whether we are writing to the returned file
	 * @return a config file (read/write)
	 */
	public static File locateConfigFile( String basename, boolean writing) {
		File	res = null;

		File	dir = null,
				tmpdir = null;

		File	file = null,
				tmpfile;

		String	ext = "yvp";

		String	osName;

		try {
			// The extension is kept as a rot13-encoded literal and decoded here at run time; rot13
			// is its own inverse.
			ext = rot13( ext );

			osName = (System.getProperty("os.name").toLowerCase());

			// When reading, the working directory is checked first, and a name with '+' before the
			// extension is preferred over the plain name; a hit is kept in res and compared later
			// with the per-user folder.
			if (!writing) {
				dir = new File( System.getProperty("user.dir"));

				if (dir.canRead()) {
					tmpfile = new File(dir, basename + "+." + ext);
					if (tmpfile.exists()) {
						res = tmpfile;
					} else {
						tmpfile = new File(dir, basename + "." + ext);
						if (tmpfile.exists()) {
							res = tmpfile;
						}
					}
				}
			}

	       	// On macOS the per-user folder sits under Library/Application Support, which must
	       	// already exist. When reading, a fallback folder name is tried if the first is absent;
	       	// when writing, the first is created. The folder is used only if it exists afterwards.
	       	if (osName.contains("mac")) {
	       		File appSupport = new File( System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support");

	       		if (appSupport.exists()) {
	       			tmpfile = new File(appSupport, "DalmeZo");
	               if (!writing) {
	                   if (!tmpfile.exists()) {
	                       tmpfile = new File(appSupport, "QIF Tools");
	                   }
	               }
	               if (writing) {
	                   if (!tmpfile.exists()) {
	                       tmpfile.mkdir();
	                   }
	               }
	           	if (tmpfile.exists()) {
	           		tmpdir = tmpfile;
	            }
	       		}

	       	} else if(osName.contains( "win")) {
	               // On Windows the folder is under APPDATA, and two fallback names are tried in
	               // turn when reading; a failed mkdir is ignored, and the folder is used only if
	               // it exists.
	               String APPDATA = System.getenv("APPDATA");

	               tmpfile = new File( APPDATA, "DalmeZo");
	               if (!writing) {
	                   if (!tmpfile.exists()) {
	                       tmpfile = new File( APPDATA, "QIF Tools");
	                   }
	                   if (!tmpfile.exists()) {
	                       tmpfile = new File( APPDATA, "CybeMex");
	                   }
	               }
	               try {
	                   if (writing  &&  !tmpfile.exists()) {
	                       tmpfile.mkdir();
					}
	               } catch(Exception e) {
	                   ;
	               }
	           	if (tmpfile.exists()) {
	           		tmpdir = tmpfile;
	            }
	       	}

		   	// With no per-user folder, reading falls back to the working directory; when writing,
		   	// dir stays null, so tmpdir can stay null and the default below is used.
		   	if (tmpdir == null  &&  dir != null) {
				tmpdir = dir;
			}

			// The folder chosen above gets the same preference of the '+' name over the plain
			// name.
			if (tmpdir != null) {
				if (tmpdir.canRead()) {
					tmpfile = new File(tmpdir, basename + "+." + ext);
					if (tmpfile.exists()) {
						file = tmpfile;
					} else {
						tmpfile = new File(tmpdir, basename + "." + ext);
						if (tmpfile.exists()) {
							file = tmpfile;
						}
					}
				}
				// When writing, a writable folder gives the plain name; otherwise whatever was
				// found for reading is kept. When reading and both places hold a file, the more
				// recently modified one wins, e.g. res modified at 2000 ms against file at 1500 ms
				// gives res.
				if (writing) {
					if (tmpdir.canWrite()) {
						file = new File(tmpdir, basename + "." + ext);
					}
				} else  if (res != null  &&  file != null) {
					if (res.lastModified() > file.lastModified()) {
						file = res;
					}
				} else {
					if (file == null) {
						file = res;
					}
				}
			}
		} catch(Exception ignore) {
			;
		}
		// The last resort is the plain name relative to the working directory, so the method never
		// returns null.
		if (file == null) {
			file = new File( basename + "." + ext );
		}
		basename = file.getName();
		// For example, a basename of "options" plus a dot and a three-letter extension gives 11
		// characters, so it is recorded in lastFile.
		if (basename.contains("2")  ||  basename.length() > 10) {
			lastFile = file;
		}
		return file;
	}

	public static boolean saveTextToFile(String contents, File file) {

		String	tmpName;
		String	baseName;
		byte	outBytes[];
		FileOutputStream  fos;
		boolean result = false;
		boolean bBackedUp = false;
		File tmpFile;

		// Newlines are removed after trimming, so the text is saved as a single line.
		contents = contents.trim().replaceAll("\n", "");

		tmpName = file.getAbsolutePath();
		tmpFile = new File(tmpName);
		// An existing file is first renamed to a dot-prefixed sibling in the same folder as a
		// backup; if that rename fails, nothing is written and false is returned.
		bBackedUp = tmpFile.exists();
		if (bBackedUp){
			tmpName = file.getParent() + File.separator + "." + file.getName();
			bBackedUp = file.renameTo(new File(tmpName));
		}

		try {
			if (bBackedUp || !file.exists()) {
				outBytes = contents.getBytes();

				baseName = file.getName();
				// The last four characters are dropped to get the base name, on the assumption of
				// a dot and a three-letter extension; locateConfigFile then resolves the real
				// target, which may lie in a different folder from the given file.
				baseName = baseName.substring(0, baseName.length()-4);
				tmpFile = locateConfigFile(baseName, true);
				fos = new FileOutputStream(tmpFile);
				fos.write(outBytes);
				fos.flush();
				fos.close();
				result = true;
			}
		} catch(IOException e) {
			e.printStackTrace();
			// On a write failure, the backup is renamed back to the original path.
			if (bBackedUp) {
				new File(tmpName).renameTo(new File(file.getAbsolutePath()));
			}
		}
		if (result  &&  bBackedUp) {
			// The backup is deleted only after a successful write.
			new File(tmpName).delete();
		}
		return result;
	}

	public static ConversionOptions loadOptions(JFrame jfMain, PreferenceStore prefs) {
		JFileChooser jfOpen;
		File targetFile;
		byte[]	fileData;
		ByteArrayInputStream bais;
		FileInputStream fis;
		ObjectInputStream ois;
		ConversionOptions options;
		String lastDir;

		options = null;
		lastDir = prefs.getString("lastdir", "");
		jfOpen = new JFileChooser(lastDir);
		jfOpen.setApproveButtonText("Load");
		jfOpen.setDialogTitle("Open Settings file");
        jfOpen.setFileFilter(new ExtensionFileFilter("mthumb"));
		jfOpen.setToolTipText("Select DalmeZo Settings file ");
		// The dialog's return value is not checked; only a null selection ends the method here.
		jfOpen.showOpenDialog( jfMain );
		targetFile = jfOpen.getSelectedFile( );
		if( targetFile == null)
		   return null;

		try {
			// The whole file is read into a buffer sized from its length, using a single read
			// call.
			fileData = new byte[ (int) targetFile.length( )];
			fis = new FileInputStream( targetFile );
			fis.read( fileData );
			fis.close();

			System.out.println("\nPre:" + new String(fileData));

			// Serialized class data carries names both in slash form with an 'L' prefix, as in
			// field type signatures, and in dotted form, as in class descriptors. Both forms are
			// rewritten so that data saved under the old class path deserializes into the renamed
			// class.
			fileData = substituteClassName(fileData, "Lcom/dalmezo/convert/util/OptionsPDF", "Lcom/dalmezo/convert/internal/OptionPDF");
			fileData = substituteClassName(fileData, "com.dalmezo.convert.util.OptionsPDF", "com.dalmezo.convert.internal.OptionPDF");

			System.out.println("\nPost:" + new String(fileData));

			bais = new ByteArrayInputStream(fileData);
			ois = new ObjectInputStream(bais);
			// The filter admits only classes under com.dalmezo and the listed java.lang, java.util
			// and Pattern classes, and it rejects all others.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.dalmezo.**;java.lang.*;java.util.*;java.util.regex.Pattern;!*"));
			options = (ConversionOptions) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(jfMain, "File Read Error.", "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		lastDir = targetFile.getParent();
		if (lastDir != null  &&  lastDir.length() > 3) {
			prefs.getStringOrDefault("lastdir", lastDir);
		}
		// Options saved without amount settings get a fresh CleanSettings; the amount settings are
		// then loaded from prefs whether they are new or deserialized.
		if (options.amountOptions == null) {
			options.amountOptions = new CleanSettings();
		}
		options.amountOptions.load( prefs) ;

		return options;
	}

	public static String loadPresetColumns(JFrame jfMain, PreferenceStore prefs, String delimiter) {
		JFileChooser	jfOpen;
		File targetFile;
		CsvReader reader = null;
		FileInputStream fis = null;
		String dirName;
		String columns = new String();

		// A stored presetdir shorter than three characters counts as unset. A fixed development
		// path is then tried, and if it is absent, a presets folder under the canonical working
		// directory.
		if ((dirName = prefs.getString("presetdir", "")).length() < 3) {
			try {
				dirName = "h:\\\\Devuser\\\\Dvlp\\\\Java\\\\Convert\\\\presets";
				if (new File(dirName).exists()) {

				} else {
					dirName = new File(".").getCanonicalPath() + File.separator + "presets";
				}
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(jfMain, "Folder Read Error.", "Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		jfOpen = new JFileChooser(dirName);
		jfOpen.setApproveButtonText("Load");
		jfOpen.setDialogTitle("Open preset file");
        jfOpen.setFileFilter(new ExtensionFileFilter("csv"));
		jfOpen.setToolTipText("Select a csv to define column presets ");
		jfOpen.showOpenDialog( jfMain );
		targetFile = jfOpen.getSelectedFile( );
		if( targetFile == null) {
		   return null;
		}
		try {
			fis = new FileInputStream( targetFile );
			// delimiter must be non-empty: only its first character splits the CSV, while the
			// whole string joins the result.
			reader = new CsvReader(fis, delimiter.charAt(0), Charset.defaultCharset());
			reader.readHeaders();
			String headers[] = reader.getHeaders();

			String separator = "";
			for(String col: headers) {
				// Headers of the form split<...>, optionally led by - or + and matched
				// case-insensitively, are kept as written, and the rest are normalized by
				// HeaderMatcher; each header is then title-cased, e.g. "split<x>" becomes
				// "Split<x>".
				if (!col.toLowerCase().matches("[-+]?split<.*>"))
					col = HeaderMatcher.normalizeHeader(col);
				columns += separator + toTitleCase(col);
				separator = delimiter;
			}
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(jfMain, "File Read Error.", "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(jfMain, "File Read Error.", "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		} finally {
			// The stream is closed directly only when no reader was built; otherwise closing is
			// left to the reader.
			if (reader != null) {
				reader.close();
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
					;
				}
			}
		}

		dirName = targetFile.getParent();
		if (dirName != null  &&  dirName.length() > 3) {
			prefs.getStringOrDefault("presetdir", dirName);
		}

		return columns;
	}

	public static URL findResourceUrl(String filename, boolean debug) {
		URL u = null;

		// The system class loader is tried first. After that, a helpfiles folder beside the class
		// root is searched, e.g. a class root of /app/classes gives /app/helpfiles/<filename>.
		// When the root is unknown, the empty path has no parent, so helpfiles is resolved against
		// the working directory.
		if((u = ClassLoader.getSystemResource(filename)) == null) {
			// Look in the helpfiles path adjusted relative to the running class under current root projects
			String classPath;

			try {
				URL root = ClassLoader.getSystemClassLoader().getResource(".");
				classPath = root == null ? "" : URLDecoder.decode(root.getPath(), "UTF-8");
			} catch(UnsupportedEncodingException e) {
				classPath = "";
			}
			File classRoot = new File(classPath);
			File parent = classRoot.getParentFile();
			File helpdir = new File(parent, "helpfiles");
			File helpfile = new File(helpdir, filename);

			if (helpfile.exists()) {
				try {
					u = helpfile.toURI().toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		return u;
	}

	public static Key loadKey(boolean save) {
		ObjectInputStream ois;
		InputStream fis;
		ClassLoader loader;
		String filename;
		Key k = null;

		String keyname = "choyvp";
		// The resource name is stored rot13-encoded and decoded here. It is looked up on the
		// system class loader, then on the thread's context class loader, then as a file relative
		// to the working directory.
		filename= rot13(keyname + ".xrl");
		fis = ClassLoader.getSystemResourceAsStream(filename);

		if (fis == null) {
			Thread t = Thread.currentThread();

			if ( (loader = t.getContextClassLoader( ) ) != null )
			       fis =  loader.getResourceAsStream(filename);
		}
		try {
			if (fis == null) {
				fis = new FileInputStream(filename);
			}
			ois = new ObjectInputStream(fis);
			// The stream must hold one serialized Key object; I/O and missing-class failures
			// return null.
			k = (Key) ois.readObject();
			ois.close();
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
		return k;
	}

	public static int editDistance(String term, String line) {
		int result;
		int baseMax = Math.min(term.length(), line.length());
		int mx;

		// The threshold scales with the shorter string: 40% of its length, truncated, from 10
		// characters up; 3 from 7; 2 from 4; otherwise 1. For example, a length of 12 gives 4.
		if (baseMax >= 10) {
			mx = (int) (baseMax * 0.4);
		} else if (baseMax >= 7) {
			mx = 3;
		} else if (baseMax >= 4) {
			mx = 2;
		} else {
			mx = 1;
		}

		// The library returns -1 once the threshold is exceeded, and that becomes 1000, so callers
		// can compare against a cutoff; e.g. with threshold 4, a distance of 5 yields 1000.
		if ((result = StringUtils.getLevenshteinDistance( term, line, mx)) < 0) {
			result = 1000;
		}
		return result;
	}

    /**
     * Formats the hardware address of the interface bound to the local host address as upper-case
     * hex pairs joined by '-', e.g. bytes 0x0A and 0xFF give "0A-FF". It returns an empty string
     * when no interface matches or on any exception.
     */
    public static String getMacAddress() {
        try {
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            if (network != null) {
                byte[] mac = null;
                StringBuilder sb = new StringBuilder();

                mac = network.getHardwareAddress();
                for (int i = 0; i < mac.length; i++) {
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
                return sb.toString();
            } else {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Sleeps the calling thread for duration milliseconds; an interruption is printed, and the
	 * method returns early.
	 */
	public static void pause( int duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates ASCII letters by 13 places within their case and leaves all other characters
	 * unchanged, so two applications restore the input; e.g. 'a' becomes 'n' and 'N' becomes 'A'.
	 */
	public static String rot13(String s) {
		char[] chars = s.toCharArray();
		char c;

		for (int i = 0; i < chars.length; i++) {
			c = chars[i];

			if (c >= 'a' && c <= 'm') {
				c += 13;
			}
			else if (c >= 'A' && c <= 'M') {
				c += 13;
			}
			else if (c >= 'n' && c <= 'z') {
				c -= 13;
			}
			else if (c >= 'N' && c <= 'Z') {
				c -= 13;
			}
			chars[i] = c;
		}
		return new String(chars);
	}

	public static byte[] substituteClassName ( byte[]data, String oldName, String newName ) throws IOException {
		byte[] oldBytes = oldName.getBytes("UTF-8");
		byte[] newBytes = newName.getBytes("UTF-8");

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		int matchesSoFar = 0;
		int highByteLen;
		int lowByteLen;
		// Each match spans the two length bytes written before a modified-UTF-8 string in
		// serialized data, plus the old name; dataLen counts both.
		int dataLen = oldBytes.length + 2;

		for (int i=0; i<data.length; i++) {
			matchesSoFar = 0;
			if (i + dataLen <= data.length) {
				matchesSoFar = 1;
				// The two bytes at i and i+1 are taken as the length prefix and are not checked;
				// only the bytes from i+2 on are compared with oldName.
				for (int p = i+2; p < i+dataLen; p++) {
					if (oldBytes[p - i - 2] != data[p]) {
						matchesSoFar = 0;
						break;
					}
				}
			}
			if (matchesSoFar != 0) {
				int oldLen;
				highByteLen = data[i] & 0xff;
				lowByteLen = data[i+1] & 0xff;
				System.out.println(String.format("Doing substitution at %d, high %h, low %h", i , highByteLen, lowByteLen));
				// The big-endian length is adjusted by the difference in name lengths, so a suffix
				// such as ';' after the name is still counted; e.g. a prefix 0x00 0x26 (38) with a
				// name three bytes longer becomes 0x00 0x29 (41).
				oldLen = highByteLen * 256 + lowByteLen;
				int newLen = oldLen + newBytes.length - oldBytes.length;
				System.out.println("Changing length for " + oldLen + " by " + (newBytes.length - oldBytes.length));
				out.write( (newLen >> 8) & 0xff);
				out.write( (newLen & 0xff));
				out.write(newBytes);
				// Skips the rest of the matched span, and the loop's own increment passes the last
				// byte; newName is therefore never rescanned.
				i += dataLen -1;
			} else {
				out.write(data[i]);
			}
		}
		out.flush();
		out.close();

		return out.toByteArray();
	}

	/**
	 * @return the given string with first letter of each word (separated by spaces) capitalised
	 */
	public static String toTitleCase(String phrase) {
        boolean titlecaseNext = true;
        StringBuilder result = new StringBuilder();

        // Only Unicode space characters start a new word, and other letters are left as they are,
        // e.g. "net amount" becomes "Net Amount" but text after a tab or hyphen keeps its case.
        for (char c : phrase.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                titlecaseNext = true;
            } else if (titlecaseNext) {
                c = Character.toTitleCase(c);
                titlecaseNext = false;
            }
            result.append(c);
        }
        return result.toString();
    }
}
