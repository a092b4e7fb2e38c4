/*
 * Sends a CSV file of transactions to an upload service as a multipart HTTP request, then opens
 * the user's browser on a confirmation page and records the import. uploadAndImport uses a test
 * address when DeploymentCheck reports the test path. It reports each outcome through the
 * StatusListener and goes on to the browser step only when a response line says the file was
 * uploaded. parseAmount is a separate helper that reads whole-number amounts with an optional
 * multiplier suffix.
 */
package com.dalmezo.util;

import com.dalmezo.convert.license.TransactionImporter;
import com.dalmezo.convert.util.FormatOptions;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

/**
 * Supports uploading and importing of transactions to QBO
 * via an HTTP upload to the SlickConnect server.
 *
 */
public class SlickImporter {

    public static int parseAmount(String amount) {

        return parseAmount(amount, 0);
    }

    /**
     * Strips $, * and commas. Text ending in a suffix that SuffixMultiplier recognises is parsed
     * by CurrencyParser without the suffix and then scaled; with a suffix worth 1000, "2.5" gives
     * 2500. Anything else must be a plain integer, or the result is 0.
     */
    private static int parseAmount(String amount, int expectedAmount) {

        int tempAmount = 0;

        if (amount == null) return tempAmount;

        // Remove all $, * and , chars
        String tempAmountStr = amount.replaceAll("[$,\\*]","");

        tempAmountStr = (amount==null||amount.length()<0)?"":tempAmountStr.trim(); // Trim white spaces

        if (tempAmountStr.matches(SuffixMultiplier.suffixPattern)) {
            int multiplier =
                    (int) SuffixMultiplier.multiplierFor(tempAmountStr.charAt(tempAmountStr.length() - 1));

            tempAmountStr = tempAmountStr.substring(0, tempAmountStr.length() - 1);
            tempAmountStr = tempAmountStr.trim();

            // The int cast truncates toward zero, so a fractional product loses its decimals.
            tempAmount = (int) (CurrencyParser.parseAmount(tempAmountStr) * multiplier);
        } else {
            try {
                // Integer.parseInt rejects decimals, so "12.50" without a suffix gives 0.
                tempAmount = Integer.parseInt(tempAmountStr.replaceAll("[$,\\*]",""));
            } catch (NumberFormatException e) {
                tempAmount = 0;
            }
        }

        return tempAmount;
    }

    public static void uploadAndImport(File csvFile, String licenseKey, FormatOptions fo,
                                       StatusListener statusListener) {

        String charset = "UTF-8";
        String url = "https://upload-service.example";
        
        if (DeploymentCheck.isRunningFromTestPath()) {
        	
        	url = "http://upload-test.example";
        }
        
        String uploadUrl = url + "/import/upload.php";
        boolean wasUploaded = false;

        try {

           MultipartUploader multipart = new MultipartUploader(uploadUrl, charset);

           // The license key becomes the uploaded file name, e.g. "key.csv".
           multipart.addFormField("filename", licenseKey + ".csv");
           multipart.addFilePart("fileupload", csvFile);

           List<String> response = multipart.finish();

          // A null response counts as a server error and is reported with the uploader's response
          // code; the method returns before the browser step.
          if (response==null) {
              statusListener.onError("Server returned error code " + multipart.getResponseCode() + ". File upload failed");
              return;
          }
           for (String line : response) {
		     // Success depends only on a line equal to "Status_Return:uploaded", case ignored; any
		     // other reply leaves wasUploaded false and ends in "File upload failed".
		     if (line.equalsIgnoreCase("Status_Return:uploaded")) {
		         statusListener.onSuccess("Transactions uploaded successfully to " + 
		        		url + ".\nLaunching your web browser to confirm the import into QuickBooks Online");
		         wasUploaded = true;
		     }            
           }

        } catch (IOException ex) {
            System.err.println(ex);
            statusListener.onError("File upload error");
            return;
        }


        if (wasUploaded) {

            String qboName = fo.getAccountName();
            try {
                
                String accountType = fo.getAccountType();
                
                // Values that are too short get defaults: an account type under three characters
                // becomes "bank", and a name under two becomes "Test Account".
                if (accountType.length() < 3) {
						
					accountType = "bank";	
                }

                if(qboName.length() < 2) {

                    qboName = "Test Account";
                }
               
                // The license and the name are URL-encoded; the type is only lower-cased.
                String localUrl = url + "/import/confirm.php/?license=" + URLEncoder.encode(String.valueOf(licenseKey), "UTF-8")  + 
                		"&type=" + accountType.toLowerCase() + "&name=" + 
                		URLEncoder.encode(qboName, "UTF-8");

                // If browsing throws IOException, "File import error" is reported and the import
                // is not recorded.
                Desktop.getDesktop().browse(URI.create(localUrl));
                
            } catch (IOException ex) {
                ex.printStackTrace();
                statusListener.onError("File import error");
                return;
            }
          // The import is recorded only after the browser step succeeded.
          TransactionImporter t = new TransactionImporter();
          t.recordImport(licenseKey, "0", "SlickConnect", qboName);

        } else {
            // file upload failed
            statusListener.onError("File upload failed");
        }

    }
}
