package com.dalmezo.convert.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.dalmezo.util.MessageLogger;

/**
 * A simple wrapper for incoming streams that reads the contents while
 * computing an MD5 hash of them
 */
public final class HashingFileReader {
    public InputStream stream;
    private InputStream baseStream;
    private DigestInputStream digestStream;

    public long length;
    public File file;
    
    private byte digest[];
    
    // is verbose logging turned on (for debugging)? Or requested?
    private boolean debugEnabled;
    private boolean debugLogRequested;
    public MessageLogger logger;

    /**
     * @param file the file to import
     * @param logger
     */
    public HashingFileReader(File file,MessageLogger logger) {
        if (logger!=null) {
            // Announced before opening, so the log names the file even when it is missing.
            logger.beginFile(file.getPath());
        }
        try {
            length=file.length();
            stream=new FileInputStream(file);
            MessageDigest md=MessageDigest.getInstance("MD5");
            digestStream=new DigestInputStream(stream,md);
            // Reads must go through the digest wrapper for the MD5 to cover the file's bytes.
            stream=digestStream;
        } catch (FileNotFoundException fe) {
            if (logger!=null) {
                logger.error("ERROR - file not found: "+file.getPath()+"\n");
            }
            System.out.println("FileNotFoundExeception: "+fe.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        // init replaces a null logger with a NullLogger.
        init(file,length,logger);
    }

    public HashingFileReader(InputStream stream,long len,File file,MessageLogger logger) {
        this.stream=stream;
        // This constructor records the given length and logger. A stream passed in here has
        // no digest unless it is already a DigestInputStream.
        init(file,len,logger);
    }

    public HashingFileReader(byte data[],File file,MessageLogger logger) {
        stream=new ByteArrayInputStream(data);
        init(file,data.length,logger);
    }
    
    private void init(File file, long len,MessageLogger logger) {
        this.length=len;
        this.file=file;
        this.logger=logger;
        if (this.logger==null) {
            this.logger=new NullLogger();
        }
        
        // do we ask for debugging
        if (file!=null && file.getName().toLowerCase().contains("generatemoneythumbdebuglog")) {
            this.debugLogRequested=true;
            this.debugEnabled=true;
        }
    }

    /**
    * Method to close open file
    */
    public final void close() {
        try {
            if (stream!=null) {
                // capture the digest before closing
                computeDigest();
                
                // close out file reference
                stream.close();
            }
            // Clearing stream makes a second close() a no-op.
            stream=null;
            baseStream=null;

        } catch (IOException ie) {
            System.out.println("Close file error");
        }
    }

    /**
     * Get the MD5 digest for this file
     * @return the byte array containing the digest
     */
    public final byte[] computeDigest() {
        // Streams that are not DigestInputStream have no digest, so null is returned. After close()
        // the stream is gone and the digest that close() took is returned.
        if (stream instanceof DigestInputStream) {
            if (null==this.digest) {
                // digest() resets the MessageDigest, so the result is cached and later calls
                // return the same bytes.
                this.digest=((DigestInputStream)stream).getMessageDigest().digest();
            }
        }
        
        return this.digest;
    }
}
