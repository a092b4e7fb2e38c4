package com.dalmezo.convert;

import com.dalmezo.convert.util.BKProgressUpdate;
import com.dalmezo.convert.util.ConvertResult;
import com.dalmezo.convert.util.QTInput;
import com.dalmezo.util.StatusLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import net.sf.ofx4j.io.OFXHandler;
import net.sf.ofx4j.io.OFXParseException;
import net.sf.ofx4j.io.nanoxml.NanoXMLOFXReader;

/**
 * Converts an OFX input by cleaning it into an in-memory copy and handing that copy to the NanoXML
 * OFX reader. This class receives the reader's callbacks and builds nested TreeMaps keyed by tag
 * name.
 */
public final class OfxConverter extends BaseConverter implements OFXHandler {
  private static StatusLog log;
  private Map headers = new HashMap();
  /**
   * The top of this stack is the map that receives the current element values. convert pushes the
   * root map, startAggregate pushes a child map and endAggregate pops it.
   */
  private Stack mapStack = new Stack();
  /**
   * These spec tables are static, so every new converter replaces them for all instances.
   */
  private static Hashtable aggregateSpecs;
  private static Hashtable elementSpecs;
  private static int passCount;
  private static int elementCount;
  private static boolean headerDone;
  private static boolean parseFailed;
  private static EmptyMarker marker;
  private static char[] ampTail = new char[] { 'a', 'm', 'p', ';' };

  public OfxConverter(QTInput source, String id, boolean makeCopy) { super(source, id);
    OfxTagRegistry tags;
    tags = new OfxTagRegistry();
    aggregateSpecs = tags.elements;
    elementSpecs = tags.fields;

    new ArrayList();

    marker = null;
  }

  @Override
  public final ConvertResult convert(BaseAccountWriter out, BKProgressUpdate progress) {
    log = source.status;

    TreeMap accountMap = new TreeMap();

    this.mapStack.push(accountMap);

    // 2147483647 is Integer.MAX_VALUE. Larger inputs are refused with a zero count before any byte
    // is read, because the cleaned copy is held in a single byte array.
    if (this.inputLength > 2147483647L) {
      log.warn("OFX file is too big");
      return new ConvertResult(0);
    }

    try {
      ByteArrayOutputStream fixed = new ByteArrayOutputStream();
      BufferedReader fixReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(this.inputStream)));

      int c = 0;

      // Replace non-ASCII characters with spaces and turn a bare '&' into "&amp;"
      while ((c = fixReader.read()) != -1) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so mapping anything above 127 to
        // a space (32) keeps every written byte plain ASCII.
        if (c > 127) {
          c = 32;
        }
        char ch = (char)c;
        fixed.write(ch);

        // After a '&', up to 6 more characters are read, looking for ';'. If none is found, "amp;"
        // is written straight after the '&' and the read-ahead characters follow. For example
        // "A&B" becomes "A&amp;B", while "&lt;" passes through unchanged.
        if (ch == '&') {
          boolean found = false;
          char[] escape = new char[10];

          for (int i = 0; i < 6; i++) {
            int next = fixReader.read();
            if (next == -1) {
              break;
            }

            if (next > 127) {
              next = 32;
            }
            escape[i] = (char)next;
            if (escape[i] == ';') {
              found = true;
              break;
            }
          }

          if (!found) {
            for (int i = 0; i < ampTail.length; i++) {
              fixed.write(ampTail[i]);
            }
          }

          // Slots past the last character read stay 0, so only the characters actually consumed
          // are written back, in their original order.
          for (int i = 0; i < 6; i++) {
            if (escape[i] != 0) {
              fixed.write(escape[i]);
            }

          }

        }

      }

      fixed.close();

      byte[] fixedBytes = fixed.toByteArray();

      // These flags are static, so they are reset for each conversion.
      parseFailed = false;
      headerDone = false;

      NanoXMLOFXReader ofxParse = new NanoXMLOFXReader();
      // This instance receives the header, element and aggregate callbacks during parse.
      ofxParse.setContentHandler(this);


      passCount = 1;
      if (passCount <= 2) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new ByteArrayInputStream(fixedBytes))));

        elementCount = 0;
        ofxParse.parse(reader);
      }

    } catch (OFXParseException e) {
      System.out.println("OFXParseException");
      log.error("Unexpected OFX Parse Exception");
      if (e.getMessage() != null) {
        log.detail(e.getMessage());
      }
      e.printStackTrace();
    }
    catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException");
      log.error("File Not Found Exception");
      if (e.getMessage() != null)
        log.detail(e.getMessage());
    }
    catch (IOException e) {
      System.out.println("IOException");

      log.error("Unexpected OFX I/O Exception");
      if (e.getMessage() != null) {
        log.detail(e.getMessage());
      }
      e.printStackTrace();
    }
    catch (Exception e) {
      System.out.println("Unexpected OFX Parse Exception");

      log.error("Unexpected OFX Parse Exception");
      if (e.getMessage() != null) {
        log.detail(e.getMessage());
      }
    }

    if (out.transactionCount > 0) {
      log.note("Total of " + out.transactionCount + " transactions processed.\n");
    }

    log.flush();

    // Passing null makes finish skip its own summary; the total is logged above instead.
    String outputFile = out.finish(null);

    return new ConvertResult(out.transactionCount, outputFile);
  }

  public final void onHeader(String name, String value)
  {
    // elementCount covers both headers and elements. It is used only to locate unknown names in
    // diagnostics.
    elementCount++;

    this.headers.put(name, value);
  }

  public final void onElement(String name, String value)
  {
    elementCount++;

    OfxField spec = (OfxField)elementSpecs.get(name);

    // An unknown name is reported, but its value is still stored below.
    if (spec == null) {
      System.out.println("Need to add element " + name + " at " + elementCount);
    }
    else if (spec.valueType != String.class) {
      if (spec.valueType == Double.class)
        new Double(com.dalmezo.util.AmountParser.parseAmount(value));
      else if (spec.valueType == Integer.class)
        new Integer(com.dalmezo.util.IntParser.parseInt(value));
      else if (spec.valueType == com.dalmezo.util.OfxDateTime.class) {
        // Reads characters 0-3 as the year, 4-5 as the month and 6-7 as the day. A value shorter
        // than 8 characters throws out of this handler.
        new com.dalmezo.util.OfxDateTime(parseIntOrZero(value.substring(4, 6)), parseIntOrZero(value.substring(6, 8)), parseIntOrZero(value.substring(0, 4)));
      }

    }

    Map topMap = (Map)this.mapStack.peek();

    // The raw string is stored whatever the spec type. A repeated name in the same aggregate
    // overwrites the earlier value.
    topMap.put(name, value);
  }

  public final void startAggregate(String name) {
    // The init method runs before the child map is pushed, so it still sees the parent map on top.
    OfxElement spec = (OfxElement)aggregateSpecs.get(name);

    if (spec == null) {
      System.out.println("Need to add aggregate " + name + " at " + elementCount);
    }
    else if (spec.initMethod != null)
    {
      try {
        // getMethod finds only public methods of this class with no parameters. Any lookup or
        // invocation failure is printed and parsing continues.
        Method aMethod = getClass().getMethod(spec.initMethod, new Class[0]);
        aMethod.invoke(this, new Object[0]);
      }
      catch (SecurityException e) {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e) {
        System.out.println("Need to implement " + spec.initMethod);
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    TreeMap newMap = new TreeMap();

    Map topMap = (Map)this.mapStack.peek();

    // A repeated aggregate name replaces the earlier child map in its parent.
    topMap.put(name, newMap);

    this.mapStack.push(newMap);
  }

  public final void endAggregate(String name) {
    // The create method runs while this aggregate's map is still on top. When a category is set,
    // it is passed as the single String argument.
    OfxElement spec = (OfxElement)aggregateSpecs.get(name);

    if (spec != null) {
      if (spec.createMethod != null) {
        try {
          if (spec.category != null) {
            Method aMethod = getClass().getMethod(spec.createMethod, new Class[] { String.class });
            aMethod.invoke(this, new Object[] { spec.category });
          }
          else {
            Method aMethod = getClass().getMethod(spec.createMethod, new Class[0]);
            aMethod.invoke(this, new Object[0]);
          }
        }
        catch (SecurityException e) {
          e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
          System.out.println("Need to implement " + spec.createMethod);
        }
        catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }

    // This pop happens even for unknown aggregates, which keeps the stack balanced with
    // startAggregate.
    this.mapStack.pop();
  }
}
