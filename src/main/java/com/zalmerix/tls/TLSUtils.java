/*
 * Stateless static helpers: hex formatting and parsing of byte arrays, array intersection tests,
 * wrapping one certificate into an array, and extracting the leading numeric version from the
 * library version string.
 */
package com.zalmerix.tls;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

public final class TLSUtils {
  private final static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6',
      '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Dumps hex representation of bytes from x starting at offset len-1 down to
   * 0.
   */
  public final static String dumpHex(byte[] x, int offset, int len, int nmod) {
    if (x == null)
      return "null";

    if (len == 0 || len == 1 && x[0] == 0)
      return "00";

    int i, j, cnt;
    // Two hex digits per byte plus one space per nmod digits, minus one when the digits divide
    // evenly into groups; for example, len=4 and nmod=4 gives 8+2-1=9 chars, "AABB CCDD".
    j = len * 2;
    if (nmod > 0) {
      j += j / nmod;
      if ((len * 2) % nmod == 0) {
        j--;
      }
    } else
      nmod = j;

    char val[] = new char[j];
    // The buffer is filled from its right end starting at the last byte, so groups are counted
    // from the right: len=3 and nmod=4 gives "AA BBCC".
    for (i = len - 1, j = val.length - 1, cnt = 0;;) {
      if (j < 0)
        break;
      if (cnt % nmod == 0 && cnt > 0)
        val[j--] = ' ';
      val[j--] = hexChar[x[i + offset] & 0xf];
      // Shifting a signed byte sign-extends it, so the mask keeps only the high nibble.
      val[j--] = hexChar[x[(offset + i--)] >> 4 & 0xf];
      cnt += 2;
    }
    return new String(val);
  }

  public static byte[] HexString2OS(String str) {
    /* make strLen even */
    if ((str.length() & 1) != 0)
      str = "0" + str; // pad leading 0 if not even number of digits

    // An odd-length input was padded with a leading zero above, so "ABC" yields the two bytes 0x0A
    // and 0xBC.
    byte[] res = new byte[str.length() >>> 1];
    int sidx = 0, didx = 0;
    while (didx < res.length)
      res[didx++] = (byte) ((Character.digit(str.charAt(sidx++), 16) << 4) + Character.digit(str.charAt(sidx++), 16));
    return res;
  }

  public static boolean matchArrayItem(String[] array1, String[] array2) {
    for (int j = 0; j < array1.length; j++) {
      for (int k = 0; k < array2.length; k++) {
        if (array1[j].equalsIgnoreCase(array2[k]))
          return true;
      }
    }

    return false;
  }

  // Returns the common elements, or null if there are none, so callers
  // check the result like the following:
  //
  // int[] match = TLSUtils.matchArrayItem(array1, array2);
  // if(match != null && match.length > 0) {
  // //do something ...
  // }
  //
  public static int[] matchArrayItem(int[] array1, int[] array2) {
    // Each equal pair is added, so duplicates repeat: {1,1} against {1} gives {1,1}, in the order
    // of array1.
    ArrayList commonElements = new ArrayList();

    for (int j = 0; j < array1.length; j++) {
      for (int k = 0; k < array2.length; k++) {
        if (array1[j] == array2[k]) {
          commonElements.add(new Integer(array1[j]));
        }
      }
    }

    if (commonElements.size() > 0) {
      int[] commonItems = new int[commonElements.size()];
      for (int i = 0; i < commonElements.size(); i++)
        commonItems[i] = ((Integer) commonElements.get(i)).intValue();

      return commonItems;
    }

    return null;
  }

  
  public static X509Certificate[] convertToX509CertificateArray(X509Certificate cert) {
    X509Certificate[] certArray = new X509Certificate[1];
    certArray[0] = cert;
    return certArray;
  }

  
  
  public static String extractMainVersionNumber(){
    String version = TLSContext.getLibVersion();
    char[] versionChars = version.toCharArray();
    String versionNumber = "";
    int dot = 0;
    
    // Skips leading non-digits, then copies digits and dots until the second dot, so "v5.2.1"
    // gives "5.2"; the break below limits this to one pass, and a string with no digits gives "".
    for (int i=0; i<versionChars.length;){
      
      while(i < versionChars.length && !Character.isDigit(versionChars[i]))
        i++;
      
      //Character.isDigit('.') is false!
      while(i < versionChars.length && (Character.isDigit(versionChars[i]) || versionChars[i] == '.')){
        if(versionChars[i] == '.')
          dot++;       
        if(dot > 1)    //Only main version number is returned!
          break;
        
        versionNumber += versionChars[i];
        i++;
      }
      break;
    } 
    
    return versionNumber;
  }

}
