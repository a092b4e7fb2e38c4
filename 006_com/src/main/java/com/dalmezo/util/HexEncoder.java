/*
 * Converts a byte array to uppercase hexadecimal text, two characters per byte with the high
 * nibble first, so byte 0xA5 becomes "A5".
 */
package com.dalmezo.util;

public final class HexEncoder {

   private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

   public static String toHex(byte[] data) {
      char[] out = new char[data.length << 1];

      for (int i=0; i < data.length; i++) {
         int b = data[i] & 0xFF;
         out[i << 1] = HEX_DIGITS[b >>> 4];
         out[(i << 1) + 1] = HEX_DIGITS[b & 0x0F];
      }

      return new String(out);
   }

}
