/*
 * Decides whether OCR can be used. It returns false at once on Mac OS X; otherwise it tries to
 * load the native OCR library and then checks that the OCR Java classes resolve. When
 * java.library.path contains "shared/lib", it walks two levels up the class loader chain, loads
 * the loader class there and calls its native loader. If that did not load the library, it falls
 * back to System.loadLibrary. isOcrInstalled returns true only when a library is loaded and
 * loadOcrClass passes its version check.
 */
package com.dalmezo.convert;

import com.dalmezo.ocr.load.OCRLoader;
import com.cybemex.nicomsoft.OCRVersion;

public class OcrAvailability {
	public static boolean isOcrInstalled(){
		boolean libraryLoaded=false;
        // The check uses contains, so any os.name holding this text skips all loading.
        if (System.getProperty( "os.name").contains("Mac OS X")){
        	return false;
        }
		if (System.getProperty("java.library.path").contains("shared/lib")){
		
			// load the native library through the OCR loader
			try{
				// Load the OCR loader class through the grandparent class loader
		        ClassLoader networkClassLoader=OcrAvailability.class.getClassLoader();
		        System.out.println("Current classloader="+networkClassLoader.getClass().getName());
				ClassLoader appClassLoader=networkClassLoader.getParent();
		        System.out.println("Parent classloader="+appClassLoader.getClass().getName());
				// If getParent returns null here, the next getClass call throws; the outer catch
				// reports it and control falls through to the fallback load.
				ClassLoader sysClassLoader=appClassLoader.getParent();
		        System.out.println("Grandparent classloader="+sysClassLoader.getClass().getName());

		        Class ocrClass=sysClassLoader.loadClass("com.dalmezo.ocr.load.OCRLoader");
				System.out.println("ocrClass is "+(ocrClass!=null?ocrClass.toString():"NULL!"));
				ClassLoader ocrClassLoader=OCRLoader.class.getClassLoader();
		        System.out.println("OCRLoader loaded with classloader "+ocrClassLoader.getClass().getName());
				try {
					System.out.println("Calling OCRLoader.loadNSOCR with java.library.path = "+ System.getProperty("java.library.path"));
					libraryLoaded=OCRLoader.loadNSOCR(); 
					System.out.println("Called OCRLoader.loadNSOCR and got back "+libraryLoaded);
				}catch(Throwable throwable){
					System.out.println("Problem loading the jni library");
					throwable.printStackTrace();
				}
			}catch (Throwable throwable){
				System.out.println("Problem loading the OCR Loader");
			}
		 }
		 	
	  // This runs when the path lacks "shared/lib", when loadNSOCR returned false, or when any
	  // step above threw.
	  if (!libraryLoaded) {
			try{
				System.loadLibrary("jnsocr");
				libraryLoaded=true;
			}catch(Throwable throwable){
				throwable.printStackTrace();
			}
	  }
	  
	  if (libraryLoaded==false)
			return false;
	  Class ocrClass=loadOcrClass();
	  if (ocrClass==null)
			return false;
	  return true;
	}
	
	
	
	
	public static Class loadOcrClass(){
	
		// Look up the OCR classes by name
		Class ocrClass=null,ocrVersionClass=null;
		// First check the jar version
		try { 
			ocrVersionClass=Class.forName("com.cybemex.nicomsoft.OCRVersion");
			if (ocrVersionClass!=null){
				String pdfocrLibVersion=OCRVersion.get();
				// The jar's version string must equal the reader's version exactly. A mismatch or
				// any exception returns null, which makes isOcrInstalled return false.
				if (!pdfocrLibVersion.equals(PdfStatementReader.version())){
					System.err.println("Incorrect version of pdfocr.jar libary");
					return null;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}	
	
		try{
			// The class is looked up by name only, so a missing jar surfaces here as a caught
			// exception and a null result.
			ocrClass=Class.forName("com.cybemex.nicomsoft.NicomOCR");
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return ocrClass;
	}
	
	
	public static String notInstalledMessage(){
		return "PDF+ is not installed correctly\n.  Text recognition can not be invoked.\n";
	}

}
