/*
 * Collects static helpers for the import program. They cover amount parsing, loading an OCR class
 * after a version check, uploading a CSV and opening a confirmation page, locating and writing
 * settings files, loading serialized options or CSV header presets through file choosers, and
 * finding help files and a key resource. findDataFile is the hub for settings files: readFileText
 * and writeFileSafely both resolve their target through it, and it records some chosen files in
 * the shared static settingsFile. loadSettingsFromChooser rewrites the serialized bytes with
 * replaceStringInBytes and replaceUid before deserializing, so streams naming the util-package
 * classes resolve to the listed classes and UIDs.
 */
package com.dalmezo.util;

import com.csvreader.CsvReader;
import com.dalmezo.convert.PdfStatementReader;
import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.convert.currency.HeaderMatcher;
import com.dalmezo.convert.report.UsageRecorder;
import com.dalmezo.convert.swing.ExtensionFileFilter;
import com.cybemex.nicomsoft.OCRVersion;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ImportUtils {
    
    /**
     * Convert a string to an integer amount.
     * @param value
     */
    public static int parseAmount(String value) {
        return parseAmount(value, 0);
    }
    
    private static int parseAmount(String value, int reversalField) {
        if (value == null)
            return 0;
        double amount = 0;
        String s = value;
        if (s != null) {
            // Dollar signs, commas and asterisks are removed first, so '$1,234*' becomes '1234'.
            s = s.replaceAll("[$,\\*]", ""); 
            s = s.trim();    
        }
        else
            s = "";
        // A value matching AmountSuffix.SUFFIX_PATTERN has its last character turned into a
        // whole-number scale factor, and the rest is parsed by MoneyParser. The product is
        // truncated to int.
        if (s.matches(AmountSuffix.SUFFIX_PATTERN)) {
            //parse off the suffix
            int scaleFactor = (int) AmountSuffix.scaleFactor(s.charAt(s.length()-1));
            s = s.substring(0,s.length()-1).trim();
            amount = (int) (scaleFactor * MoneyParser.parseAmount(s));
        }
        else
            try {
                // Otherwise only a plain integer is accepted. Text with a decimal point, letters,
                // or a value beyond int range throws and yields 0, so '12.50' gives 0.
                amount = Integer.parseInt(s.replaceAll("[$,\\*]", ""));
            } 
            catch (NumberFormatException nfe) {
                amount = 0;
            }
        return (int) amount;
    }
    
    public static Class loadOcrClass() {
        try {
            // Class.forName throws when the OCR jar is absent, which lands in the catch and
            // returns null. It never returns null, so the version check always runs once the class
            // loads.
            Class rtn = Class.forName("com.cybemex.nicomsoft.OCRVersion");
            if (rtn != null) {
                String detectedOCRVersion = OCRVersion.get();
                String expectedOCRVersion = PdfStatementReader.version();
                // A mismatch between the OCR library version and the version the PDF reader
                // expects returns null before the main OCR class is loaded. Null therefore means
                // OCR is unavailable for either reason.
                if (!detectedOCRVersion.equals(expectedOCRVersion)) {
                    System.err.println("Incorrect version of pdfocr.jar libary");
                    return null;
                }
            }
            rtn = Class.forName("com.cybemex.nicomsoft.NicomOCR");
            return rtn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static void uploadTransactions(File theFile, String acctID, AccountSettings preferences, StatusListener logger) { 
        String charset = "UTF-8";
        // The upload.url system property overrides the base URL. Without it, the
        // installed-location check chooses between the two built-in hosts.
        String baseURL = System.getProperty("upload.url", AppLocation.isInstalledLocation() ? "http://upload-test.example" : "https://upload.example");
        String targetURL = baseURL + "/import/upload.php";       
        boolean success = false;
        try {
            // Sends a multipart form whose 'fileupload' part is theFile, with the form field
            // 'filename' set to acctID.csv. A null result from finish is reported as a failure
            // together with the response code.
            UploadClient multipart = new UploadClient(targetURL, charset);
            multipart.addFormField("filename", acctID+".csv");
            multipart.addFilePart("fileupload", theFile);
            List<String> response = multipart.finish();
            if (response == null) {
                logger.onError("Server returned error code " + multipart.getResponseCode()+". File upload failed");
                return;
            }
            final String SUCCESSFUL_COMPLETION = "Status_Return:uploaded";
            // Every response line is scanned. Success needs at least one line equal to the status
            // marker, ignoring case, and an info message is sent for each such line.
            for (String s : response) {
                if (s.equalsIgnoreCase(SUCCESSFUL_COMPLETION)) {
                    success = true;
                    logger.onInfo("Transactions uploaded successfully to "+baseURL+".\nLaunching your web browser to confirm the import into QuickBooks Online");
                }
            }
        } catch (IOException ex) {
            System.err.println(ex);
            logger.onError("File upload error");
            return;
        }
        // The confirm page opens and usage is recorded only after a confirmed upload. An
        // IOException while browsing returns before usage is recorded.
        if (success) {
            // after successful upload, launch the user response link
            String urlParam = preferences.getDisplayName();
            try {
                String type = preferences.getAccountType();
                // Short values are replaced with defaults: a type under 3 characters becomes
                // 'bank', and a name under 2 characters becomes 'Test Account'. Only the name is
                // URL-encoded; the type is lowercased and acctID goes in unchanged.
                if (type.length() < 3)
                    type = "bank";
                if (urlParam.length() < 2)
                    urlParam = "Test Account";
                URI uri  = URI.create(baseURL + "/import/confirm.php/?license=" + acctID + "&type="+type.toLowerCase()+"&name=" + URLEncoder.encode(urlParam,"UTF-8"));        
                Desktop.getDesktop().browse(uri);
            } catch (IOException ex) {
                ex.printStackTrace();
                logger.onError("File import error");
                return;
            }
            new UsageRecorder().recordUsage(acctID, "0", "SlickConnect", urlParam, null);
        }
        else
            logger.onError("File upload failed");
    }
    
    /**
     * Set as a side effect of findDataFile when the chosen file name contains '2' or is longer
     * than 10 characters; otherwise it keeps its earlier value.
     */
    public static File settingsFile;
    public static  String readFileText(String prefix) {
        // findDataFile always returns a File, so file is not null here, but it may not exist; in
        // that case readFileHeader returns an empty string.
        File file = findDataFile(prefix,false);
        // The located file is marked for deletion when the JVM exits, and its header text is
        // returned now.
        file.deleteOnExit();
        String contents = readFileHeader(file);
        return contents;
    }

    public static String readFileHeader(File file) {
        String contents = "";
        // At most 500 bytes are read in one call, so only the start of the file comes back,
        // decoded with the platform charset.
        byte[] buffer = new byte[500];
        try {
            FileInputStream is = new FileInputStream(file);
            // read header
            int readSize = is.read(buffer);
            is.close();
            // A read of 10 bytes or fewer, including an empty file where read returns -1, yields
            // the placeholder '0000' instead of text.
            if (readSize <= 10) {
                return "0000";
            }
            contents = new String(buffer,0,readSize);
        }
        catch (IOException ioe) {
        }
        return contents;
    }

    /** 
     * find the file in the users preferences path
     * @param prefix - prefix of settings file name
     * @param writable - if true, choose a file that the user can write to
     */
    public static File findDataFile(String prefix, boolean writable) {
        File chosenFile = null, usersFile = null, dirFile = null, appFile = null, defaultLocation = null;
        // The extension comes from rot13 of a fixed string and is shared by every candidate name
        // below.
        String ext = rot13("yvp");
        try {
            String os = System.getProperty("os.name");
            String t = os.toLowerCase();
            // get the location of the best settings file
            if (!writable) {
                {  // first look in the working directory
                    // Only when reading is the working directory checked, first for 'prefix+.ext'
                    // and then for 'prefix.ext'. A hit becomes appFile, which the newest-wins
                    // comparison uses later.
                    defaultLocation = new File(System.getProperty("user.dir"));
                    if (defaultLocation.canRead()) {
                        File t1 = new File(defaultLocation, prefix + "+." + ext);
                        if (t1.exists())
                            appFile = t1;
                        else {
                            File t2 = new File(defaultLocation, prefix + "." + ext);
                            if (t2.exists())
                                appFile = t2;
                        }
                    }
                }
            }

            // On Mac the folder sits under Library/Application Support. When reading, a missing
            // DalmeZo folder falls back to 'QIF Tools'; when writing, DalmeZo is created.
            if (t.contains("mac")) {
                File prefDirBase = new File(System.getProperty("user.home") + File.separator + "Library"+File.separator + "Application Support");
                if (prefDirBase.exists()) {
                    File dd = new File(prefDirBase, "DalmeZo");
                    if (!writable && !dd.exists())
                        dd = new File(prefDirBase, "QIF Tools");
                    if (writable && !dd.exists())
                        dd.mkdir();
                    if (dd.exists())
                        dirFile = dd;
                }
            }
            else if (t.contains("win")) {
                // On Windows the folders sit under APPDATA, and reading has two fallback names.
                // Other systems skip both branches and rely on the working directory.
                String filesBase = System.getenv("APPDATA");
                File dd = new File(filesBase, "DalmeZo");
                if (!writable) {
                    if (!dd.exists())
                        dd = new File(filesBase, "QIF Tools");
                    if (!dd.exists())
                        dd = new File(filesBase, "CybeMex");
                }
                try {
                    if (writable && !dd.exists())
                        dd.mkdir();
                }
                catch (Exception noway) {}
                if (dd.exists())
                    dirFile = dd;
            }

            // If no per-user folder was found, reading falls back to the working directory. When
            // writing, defaultLocation stays null, so dirFile can remain null.
            if (dirFile == null && defaultLocation != null)
                dirFile = defaultLocation; 

            if (dirFile != null) {
                if (dirFile.canRead()) {
                    // In the chosen folder, as in the working directory, a plus file is preferred
                    // over the plain one.
                    File uf = new File(dirFile, prefix + "+." + ext);
                    //plus files have highest priority
                    if (uf.exists())
                        usersFile = uf;
                    else {
                        File t2 = new File(dirFile, prefix + "." + ext);
                        if (t2.exists())
                            usersFile = t2;
                    }
                }

                // Writing always targets the plain 'prefix.ext' in a writable folder, never the
                // plus file, and it replaces any file found for reading.
                if (writable) {
                    if (dirFile.canWrite()) {
                        File sf = new File(dirFile, prefix + "." + ext);
                        usersFile = sf;
                    }
                }
                else if (appFile != null && usersFile != null) {
                    if (appFile.lastModified() > usersFile.lastModified())
                        usersFile = appFile;  // take the newest
                }
                else if (usersFile == null)
                    usersFile = appFile;
            }

            if (chosenFile == null)
                chosenFile = usersFile;        
        } 
        catch (Exception e) {}
        // When nothing was found, a bare relative 'prefix.ext' is returned and resolved against
        // the working directory. Callers therefore always get a non-null File that may not exist.
        if (chosenFile == null)
            chosenFile = new File(prefix + "."+ext); 
        String fileName = chosenFile.getName();
        if (fileName.contains("2") || (fileName.length() > 10))
            settingsFile = chosenFile;
        return chosenFile;
    }

    public static boolean writeFileSafely(String txt, File file) {
        boolean result = false;
        // Surrounding whitespace and every newline are removed, so the text is written as one
        // line.
        txt = txt.trim().replaceAll("\n","");
        String s = file.getAbsolutePath();
        boolean exists = new File(s).exists();
        String s2 = null;
        // optional rename main filename to .filename 
        boolean hasBackup = false;
        if (exists) {
            // An existing file is first renamed to a dot-prefixed backup in the same folder. If
            // that rename fails, nothing is written and false is returned.
            s2 = file.getParent() + File.separator + "." + file.getName(); 
            hasBackup = file.renameTo(new File(s2));
        }
        if (hasBackup || !exists) {
            try {
                // getBytes uses the platform default charset.
                byte[] contents = txt.getBytes();
                String name = file.getName();
                // The last four characters of the name are dropped as the extension, so 'abcd.xyz'
                // gives 'abcd', and names need at least four characters. The target is then
                // resolved again with findDataFile in writable mode, so the bytes can land in the
                // user settings folder rather than at the given path.
                String path = name.substring(0, name.length()-4);
                FileOutputStream os = new FileOutputStream(findDataFile(path,true));
                os.write(contents);
                os.flush(); 
                os.close();
                result = true;
            }
            catch (IOException ioe2) {
                ioe2.printStackTrace();
                //although we could not write the master file, put back the backup as the main file
                if (s2 != null) {
                    File f2 = new File(s2);
                    boolean b = f2.renameTo(new File(s));
                }
            }
            // The backup is deleted only after a successful write.
            if (result && hasBackup) {
                File f2 = new File(s2);
                f2.delete();
            }
        }
        return result;
    }

    public static ConversionOptions loadSettingsFromChooser(JFrame frame, PreferenceStore preferences) { 
        ConversionOptions usersOptions = null;
        File p = null;
        // The chooser opens in the last folder used, stored under 'lastdir'. A cancelled dialog
        // leaves no selection, and null is returned.
        String defaultDirectory = preferences.getString("lastdir", "");
        JFileChooser chooser = new JFileChooser(defaultDirectory);
        //set approve button text                      
        chooser.setApproveButtonText("Load"); 
        //set dialog title            
        chooser.setDialogTitle("Open Settings file");  
        chooser.setFileFilter(new ExtensionFileFilter("mthumb"));  
        chooser.setToolTipText("Select Bankwise Settings file ");  
        chooser.showOpenDialog(frame);
        //if user selected a file or not   
        p = chooser.getSelectedFile();
        if (p == null) 
            return null;
        FileInputStream is = null;
        try {
            // The buffer is sized from the file length and filled by a single read call.
            byte[] prefs = new byte[(int)p.length()];
            is = new FileInputStream(p);
            is.read(prefs);
            is.close();
            // The util-package options class name is rewritten in both its L-prefixed descriptor
            // form and its dotted form, and each two-byte length prefix is adjusted to fit.
            prefs = replaceStringInBytes(prefs, "Lcom/dalmezo/convert/util/OptionsPDF", "Lcom/dalmezo/convert/internal/OptionPDF");
            prefs = replaceStringInBytes(prefs, "com.dalmezo.convert.util.OptionsPDF",  "com.dalmezo.convert.internal.OptionPDF");
            // Each named class descriptor then gets its serial UID set to the listed value before
            // the stream is read.
            prefs = replaceUid(prefs, "com.dalmezo.convert.util.OptionsMT",   3L);
            prefs = replaceUid(prefs, "com.dalmezo.convert.util.QTAccount",    1L);
            prefs = replaceUid(prefs, "com.dalmezo.convert.internal.OptionPDF",10L);
            prefs = replaceUid(prefs, "com.dalmezo.convert.internal.OptionsClean",2L);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(prefs));
            // The filter admits classes from the program's own packages and subpackages,
            // java.lang, java.util and Pattern; '!*' rejects every other class.
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.dalmezo.**;java.lang.*;java.util.*;java.util.regex.Pattern;!*"));
            usersOptions = (ConversionOptions) in.readObject();
            in.close();
        } 
        catch (InvalidClassException ice) {
            // An InvalidClassException yields default options instead of an error dialog.
            usersOptions = new ConversionOptions();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(frame, "File Read Error.", "Error", JOptionPane.ERROR_MESSAGE); 
            return null;
        }
        // The folder is remembered only when its path is longer than 3 characters, which skips a
        // bare drive root such as 'C:\'.
        String newFolder = p.getParent();      
        if ((newFolder != null) && (newFolder.length() > 3))
            preferences.putString("lastdir", newFolder);
        // Deserialized or default options can lack amountOptions, so a new CleanSettings is
        // created before it loads from preferences.
        if (usersOptions.amountOptions == null)
            usersOptions.amountOptions = new CleanSettings();
        usersOptions.amountOptions.load(preferences);
        return usersOptions;
    }

    public static String loadPresetFromChooser(JFrame frame, PreferenceStore preferences, java.lang.String delimeter) {   
        File p = null;
        String presetDir = preferences.getString("presetdir", "");
        // Without a stored preset folder, a fixed absolute path is tried first, then a 'presets'
        // folder under the working directory.
        if (presetDir.length() < 3) {
            try {
                presetDir = "h:\\\\Alex\\\\Dvlp\\\\Java\\\\Convert\\\\presets";
                File folder = new File(presetDir);
                if (!folder.exists())
                    presetDir = new File(".").getCanonicalPath() + File.separator+"presets";
            }
            catch (IOException ioe) {
                JOptionPane.showMessageDialog(frame, "Folder Read Error.", "Error", JOptionPane.ERROR_MESSAGE);               
                return null;
            }
        }
        JFileChooser chooser = new JFileChooser(presetDir);
        //set approve button text                      
        chooser.setApproveButtonText("Load"); 
        //set dialog title            
        chooser.setDialogTitle("Open preset file");  
        chooser.setFileFilter(new ExtensionFileFilter("csv"));  
        chooser.setToolTipText("Select a csv to define column presets ");  
        chooser.showOpenDialog(frame);
        //if user selected a file or not 
        String presetsFromFile = new String();
        p = chooser.getSelectedFile();
        if (p == null) 
            return null;
        try {
            // The first character of the delimiter is the CSV separator. Only the header row is
            // read, and the finally block closes the reader even when reading fails.
            CsvReader csvReader = new CsvReader(new FileInputStream(p),delimeter.charAt(0), Charset.defaultCharset());
            try {
            csvReader.readHeaders();
            String[] headers = csvReader.getHeaders();
            String separator = "";
            for (String h: headers) {
                // Headers like split<...>, with an optional leading + or -, keep their text. All
                // other headers go through HeaderMatcher.normalizeHeader. Every header is then
                // title-cased and joined with the full delimiter.
                if (!h.toLowerCase().matches("[-+]?split<.*>"))
                    h = HeaderMatcher.normalizeHeader(h);
                presetsFromFile += separator + ImportUtils.toTitleCase(h);
                separator = delimeter;
            }
            }
            finally {
                csvReader.close();
            }
        }
        catch(FileNotFoundException e2) {
            JOptionPane.showMessageDialog(frame, "File Read Error.", "Error", JOptionPane.ERROR_MESSAGE);               
            return null;
        }
        catch(IOException ioe) {
            JOptionPane.showMessageDialog(frame, "File Read Error.", "Error", JOptionPane.ERROR_MESSAGE);               
            return null;
        }                      
        String newFolder = p.getParent();      
        if ((newFolder != null) && (newFolder.length() > 3))
            preferences.putString("presetdir", newFolder);
        return presetsFromFile;
    }
    
    public static URL findHelpFile(String fileName, boolean inDebugger) {
        // The system class path is searched first. If the file is not there, it is looked for in a
        // 'helpfiles' folder beside the parent of the class-path root, and null is returned when
        // neither place has it.
        URL helpURL = ClassLoader.getSystemResource(fileName);
        if (helpURL == null) {
            
            String location = "";
            try {
                location = URLDecoder.decode(ClassLoader.getSystemClassLoader().getResource(".").getPath(),"UTF-8");
            } catch (UnsupportedEncodingException e) {}
            File f = new File(location).getParentFile();
            File file = new File(f,"helpfiles");
            File options = new File(file, fileName);
            if (options.exists())
                try {
                    helpURL = options.toURI().toURL();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
        }
        return helpURL;
    }
    
    public static Key loadKey(boolean inDebugger) {
        Key key = null;
        try {
            // The resource name comes from rot13 of a constant. It is looked up through the system
            // class loader, then the thread context loader, and finally as a file relative to the
            // working directory.
            String path = rot13("choyvp" + ".xrl");
            InputStream is = ClassLoader.getSystemResourceAsStream(path);
            if (is == null) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader != null)
                    is = loader.getResourceAsStream(path);
            }
            if (is == null)
                is = new FileInputStream(path);
            // The stream holds one serialized Key. Any I/O or class-loading error, including a
            // missing file, leaves the result null.
            ObjectInputStream s = new ObjectInputStream(is);
            key = (Key) s.readObject();
            s.close();
        } catch (IOException ex) {
        } catch (ClassNotFoundException ex) {
        }
        return key;
    }

    public static String getMacAddress() {
        try {
            InetAddress ip = InetAddress.getLocalHost();
            // Uses the interface bound to the local host address. A missing interface, a null
            // hardware address or any exception all end at the '00-00-00-00' fallback.
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            if (network != null) {              
                byte[] mac = network.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        // Each byte becomes two uppercase hex digits, with dashes between bytes,
                        // so bytes 0x0A and 0xFF give '0A-FF'.
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));		
                    }
                    return sb.toString();
                }
            }
            else 
                return "00-00-00-00";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00-00-00-00";
    }
    
    public static void sleepMillis(int ms) {
        try {
          // An interrupt is printed and swallowed, and catching it leaves the thread's interrupted
          // flag cleared.
          Thread.sleep(ms);
        } catch(InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    static public String rot13(String word) {
        char[] arr2 = word.toCharArray();
        for (int i = 0; i < arr2.length; i++) {
            // Each ASCII letter moves 13 places within its case, so applying the method twice
            // gives back the input: 'a' becomes 'n' and 'N' becomes 'A'. Digits, dots and other
            // characters are left unchanged.
            if ((arr2[i] >= 'a') && (arr2[i] <= 'm')) {
                arr2[i] += 13;
            }
            else if ((arr2[i] >= 'A') && (arr2[i] <= 'M')) {
                arr2[i] += 13;
            }
            else if ((arr2[i] >= 'n') && (arr2[i] <= 'z')) {
                arr2[i] -= 13;
            }
            else if ((arr2[i] >= 'N') && (arr2[i] <= 'Z')) {
                arr2[i] -= 13;
            }
        }
        return new String(arr2);
    }

    /*
     * replaceStringInBytes
     * replaces each length-prefixed occurrence of search in serialized bytes
     * with replace, adjusting the two-byte length prefix.
     */
    public static byte[] replaceStringInBytes(byte[] bytes, String search, String replace) throws IOException {
        byte[] searchBytes = search.getBytes("UTF-8");
        byte[] replaceBytes = replace.getBytes("UTF-8");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Every index is tested as the start of two length bytes followed by the search bytes; the
        // length bytes themselves are not compared.
        for (int i = 0; i < bytes.length; i++) {
            boolean hit = false;
            int next = i + searchBytes.length+2;
            if (next <= bytes.length) {
                hit = true;
                for (int k = i + 2; k < next; k++) {
                    if (searchBytes[k-i-2] != bytes[k]) {
                        hit = false;
                        break;
                    }
                }
            }
            if (hit) {
                // The big-endian length is shifted by the size difference rather than replaced, so
                // a prefix covering more than the name stays right.
                // 'Lcom/dalmezo/convert/util/OptionsPDF' (36 bytes) followed by ';' under length
                // 37 becomes 40 with the 39-byte replacement.
                int oldLength = ((((int)bytes[i] & 0xFF) << 8) + ((int)bytes[i+1] & 0xFF)); 
                int newLength = oldLength + (replaceBytes.length - searchBytes.length);
                b.write((newLength >> 8)& 0xFF);
                b.write(newLength & 0xFF);
                b.write(replaceBytes);
                // i jumps to the last matched byte so that the loop increment resumes just after
                // the match.
                i = next-1; // advance increment to last replaced character
            }
            else 
                b.write(bytes[i]);
        }
        b.flush();
        b.close();
        return b.toByteArray();
    }
    
    /*
     * replaceUid
     * overwrites the serial UID that follows the given class name in serialized bytes.
     * the array is changed in place and returned.
     */
    public static byte[] replaceUid(byte[] prefs, String className, long newUid) throws UnsupportedEncodingException {
        // The new UID is laid out as 8 big-endian bytes, the byte order Java serialization uses
        // for it.
        ByteBuffer b = ByteBuffer.allocate(8);
        b.putLong(newUid);
        byte[] searchBytes = className.getBytes("UTF-8");
        for (int i = 0; i < prefs.length; i++) {
            boolean hit = false;
            // A hit is the class name found 4 bytes after index i, leaving room for two marker
            // bytes and the two-byte name length.
            int next = i + searchBytes.length + 4;
            if (next <= prefs.length) {
                hit = true;
                for (int k = i + 4; k < next; k++) {
                    if (searchBytes[k-i-4] != prefs[k]) {
                        hit = false;
                        break;
                    }
                }
            }
            int newLength;
            if (hit) {
                // Index i must hold 's' (0x73, the serialization object marker that comes before a
                // class descriptor), and the two-byte length must equal the class name length. The
                // 8 bytes after the name are the UID slot.
                if ((prefs[i] == 's') && (prefs[i] == 's')) {
                    newLength = ((((int)prefs[i+2] & 0xFF) << 8) + ((int)prefs[i+3] & 0xFF));
                    if (newLength == className.length()) {
                        int uidLoc = i + 4+newLength;
                        // The UID is overwritten only when both of its first two bytes are
                        // nonzero. Either way the method returns at the first full match.
                        if ((prefs[uidLoc] != 0) && (prefs[uidLoc+1] != 0)) {
                            for (int j = 0; j < 8; j++)
                                prefs[uidLoc+j] = b.get(j);
                            System.out.println("Replaced UID for "+className);
                            return prefs;
                        }
                        else
                            return prefs;
                    }
                }

            }
        }
        // When no descriptor matches, the array is returned unchanged.
        return prefs;
    }
    
    public static String toTitleCase(String s) {
        StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;
        // The first character and each character after a space are title-cased and the rest keep
        // their case, so 'post date' becomes 'Post Date' and 'ID no' becomes 'ID No'.
        for (char c : s.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }
    
}
