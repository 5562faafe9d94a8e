/*
 * Supports a license-file checker with static helpers: a hand-written base64 codec, a literal
 * string splitter, DSA verification of property sets against an embedded public key, and checks on
 * dates, IP ranges, unit limits and host lists. validateCRC turns the product, the release and the
 * sorted properties into one text and verifies it with SHA1withDSA. For one signature layout it
 * also compares a SHA digest built by valDynamicCase, sagb and mds. processUtilClass caches this
 * class for the resource lookups in msgDigest, testV and getProcessPathName.
 * nonDefaultLicLocation, once set, is returned by getProcessPathName before any search.
 */
package com.bea.utils.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Has only static members, so its shared state is the static fields below.
 */
public class ProcessUtil
{  
    
    // DER-encoded DSA public key used to verify process signatures.
     private static final byte[] derCode = {
     48,-126,1,-73,48,-126,1,43,6,7,42,-122,72,-50,56,4
,1,48,-126,1,30,2,-127,-127,0,-2,34,45,114,54,-39
,-106,127,78,5,-62,-16,-15,110,40,93,125,89,11,37,-26
,113,-110,-32,71,-5,123,116,-106,-8,60,-102,100,-86,-65
,-73,26,87,-67,75,45,-103,-54,-31,5,-100,112,99,42
,63,-8,-114,28,21,-38,-16,48,-95,44,77,56,-3,68
,51,47,-61,2,109,65,-124,-117,-10,111,-1,-43,-103
,-104,72,-79,120,-125,-72,-58,-107,-12,-2,29,-128,54,-17
,-107,-95,57,77,44,-19,-89,24,22,-79,-75,115,122
,68,-54,-3,53,-48,-76,-11,22,-21,-120,-45,53,-72
,102,40,-104,85,68,-89,83,-66,69,-77,90,3,2
,21,0,-28,87,-80,-64,105,-63,-91,-17,-23,16,58
,-50,-2,-57,-43,-9,123,117,-47,119,2,-127,-128,55
,36,104,-105,-1,43,5,69,77,94,-21,26,33,-124
,-74,-51,122,66,-3,21,-43,80,-120,39,19,46,71
,18,89,-83,93,-51,-102,52,89,-62,87,101,-10
,-45,83,34,31,124,74,-74,-31,116,17,12,-118,61
,-29,5,-4,99,117,76,-98,-3,35,-100,-118,-76,122
,-76,119,-105,99,-111,-58,-31,9,46,-12,114,51,45
,-88,-13,114,-77,58,-89,-9,32,-70,-7,88,114,-127
,23,-113,-33,38,18,-37,23,75,-88,16,58,102,-92
,13,60,91,-17,62,85,-85,94,31,-97,114,10,-92
,-105,48,71,21,-76,96,-24,101,-108,4,-124,3,-127
,-123,0,2,-127,-127,0,-125,-24,-108,28,64,13,62,-4
,24,100,-60,-74,110,-50,90,59,-65,-60,74,-73,-62
,-71,63,78,-21,-54,41,-124,-7,-36,76,81,-115,52
,-127,-62,-109,-53,-47,-34,-71,8,19,-127,-28,-57,116,-72,96
,-15,-11,19,28,-84,-44,-30,11,114,-17,30,48,-58,99
,-124,-104,-33,-23,39,43,93,80,13,-127,-53,20,-93,78
,-106,91,-110,-41,46,3,48,-5,87,121,45,8,126
,17,62,-22,-117,43,32,-111,14,-31,-115,-45,106,40
,102,8,-78,-10,117,-121,125,7,7,110,100,7,3,42
,45,-48,-12,-11,95,-33,51,27,71,-124,-30
};   
    /**
     * Filled by the first resource lookup through loadClass and reused by later lookups.
     */
    private static Class processUtilClass;
    /**
     * Decimal constant that valDynamicCase turns into bytes and transforms into the value of its
     * "s" property.
     */
    private static final String DK = "-3917062155353965317134059878775458820789696784138286396834682881159332937602067";
      
    /**
     * A single byte marks the wildcard address: ipParse returns this array for "any" or "*", and
     * ipIsAny matches on length and content.
     */
    static final byte[] ANYIP = {-1};
    static final String ANYIPSTR = "any";  
    
    /**
     * Maps a base64 character to its 6-bit value and gives -1 for characters outside the alphabet.
     * Example: 'c' gives 26+2=28 and '5' gives 52+5=57.
     */
    static int base64Int(char c) {
         if (c >= 'a') {
           if (c > 'z') return -1;
           return 26 + (c - 'a');
         }
         if (c>= 'A') {
           if (c > 'Z') return -1;
           return 0 + (c - 'A');
         }
         if (c>= '0') {
           if (c > '9') {
             // '=' falls between '9' and 'A' in ASCII, so it is caught here, and padding decodes
             // as zero bits.
             if (c == '=') return 0;
             else return -1;
           }
           return 52 + (c - '0');
         }
         if (c == '+') return 0x3e;
         if (c == '/') return 0x3f;
         return -1;
       }
     
     /**
      * Decodes four characters at a time into one 24-bit value and then three bytes. Example:
      * "QUJD" gives 16<<18|20<<12|9<<6|3 = 0x414243, which is the bytes 65, 66, 67.
      */
     static byte[] base64ToBytes(String b64) {
       int nbits = 0;
       char[] b64bytes = b64.toCharArray();
       int i=0;
       int x = 0;
       int pad=0;
       // Calculate the length of the output array.
       if (b64bytes[b64bytes.length - 1] == '=') ++pad;
       if (b64bytes[b64bytes.length - 2] == '=') ++pad;
       // One base64 char encodes 6 bits.  Four base64 chars padded out to 3 bytes.
       int len = (b64bytes.length / 4) * 3 - pad;
       byte[] ret = new byte[len];
       // We convert the input string in quads <size=4>, building a 24 bit value.
       // The 24 bit value is stored in an int.
       // Each byte of it is then converted to the appropriate output byte.
       while (i + 3 < b64bytes.length) {
         nbits = ((base64Int(b64bytes[i+0]) << 18) |
                  (base64Int(b64bytes[i+1]) << 12) |
                  (base64Int(b64bytes[i+2]) <<  6) |
                  (base64Int(b64bytes[i+3]) <<  0));
         i += 4;
         // Stops writing whole triples once fewer than three slots remain, so nbits keeps the last
         // quad for the tail writes below. For "QUI=", x=0 >= 0 breaks at once.
         if (x >= ret.length - 2) break;
         ret[x++] = (byte)((nbits >> 16) & 0xff);
         ret[x++] = (byte)((nbits >>  8) & 0xff);
         ret[x++] = (byte)((nbits >>  0) & 0xff);
       }
       // The tail writes up to two bytes of the last quad. For "QUI=", nbits 0x414200 gives 0x41
       // and 0x42.
       if (x < ret.length) ret[x++] = (byte) ((nbits >> 16) & 0xff);
       if (x < ret.length) ret[x++] = (byte) ((nbits >> 8) & 0xff);
       return ret;
     }
     
     /**
      * Inverse of base64Int for 0..63; any other value becomes '?'.
      */
     static char base64Char(int i) {
         // Maps integers 0..63 to base64 characters.
         if (i >= 52) {
           if (i < 62) return (char)('0' + (i - 52));
           if (i == 62) return '+';
           if (i == 63) return '/';
           return '?';
         }
         if (i >= 26) return (char)('a' + (i - 26));
         if (i >= 0) return (char)('A' + (i - 0));
         return '?';
       }
     /**
      * Encodes to standard padded base64. The array holds ceil(n/3)*4 chars, e.g. 5 bytes give
      * (5+2)/3*4 = 8; empty input gives "".
      */
     static String bytesToBase64(byte[] bs) {
       int out = 0;
       int nbits = 0;
       int i = 0;
       byte[] inb = bs;
       char[] ret = new char[(bs.length + 3 - 1) / 3 * 4];

       // Loop through the input bytes, turning them into
       // 24-bit values.
       while (i<inb.length - 2) {
         // We encode left-to-right, so we slide each input
         // byte (8 bits unsigned) left by multiples of 8 and store them
         // in an int.  <verbatim>
         //           bits 24-16     bits: 15-8      bits: 7-0
         //         +--------------+--------------+--------------+
         //         |  0  0  0  0  |  0  0  0  0  |  0  0  0  0  | int
         //         +--------------+--------------+--------------+
         //         |   inb[i+0]   |  inb[i+1]    |  inb[i+2]    |
         //         +--------------+--------------+--------------+
         //                8 bits          8 bits        8 bits
         // </verbatim>
         // All intermediate results are treated as positive.
         // Then we store the 6 bit values into the output char array.
         nbits = (((inb[i+0] & 0xff) << 16) |
                  ((inb[i+1] & 0xff) <<  8) |
                  ((inb[i+2] & 0xff) <<  0));
         i += 3;
         ret[out++] = base64Char((nbits >> 18) & 0x3f);
         ret[out++] = base64Char((nbits >> 12) & 0x3f);
         ret[out++] = base64Char((nbits >>  6) & 0x3f);
         ret[out++] = base64Char((nbits >>  0) & 0x3f);
       }
       // Handle the last one or two bytes (which are short of a full 24-bit length).
       if (i < inb.length - 1) {
         nbits = ((inb[i+0] & 0xff) << 16 |
                  (inb[i+1] & 0xff) << 8);
         ret[out++] = base64Char((nbits >> 18) & 0x3f);
         ret[out++] = base64Char((nbits >> 12) & 0x3f);
         ret[out++] = base64Char((nbits >> 6) & 0x3f);
         ret[out++] = '=';
       } else if (i < inb.length) {
         nbits = (inb[i+0] & 0xff) << 16;
         ret[out++] = base64Char((nbits >> 18) & 0x3f);
         ret[out++] = base64Char((nbits >> 12) & 0x3f);
         ret[out++] = '=';
         ret[out++] = '=';
       }
       // out is the count actually written, so the string has exact length.
       return new String(ret, 0, out);
     }
     
     //--StringUtils--------------------------------------------------------------
     // split splits its argument on a string delimiter, without regular
     // expressions. Empty pieces are skipped.
     //-------------------------------------------------------------------------
     static String[] split(String separator, String src) {
       // Two passes: the first counts non-empty pieces to size the array and the second fills it.
       // The separator is found with indexOf, so "." or "||" match literally. It must be
       // non-empty, or indexOf keeps returning 0 and the loop does not advance. Example:
       // split(".", "..a..b.") gives ["a","b"].
       String temp = src;
       int ndx = temp.indexOf(separator);
       int count =0;
       while (ndx>=0) {
         if (ndx>0) ++count;
         temp = temp.substring(ndx+separator.length());
         ndx = temp.indexOf(separator);
       }
       if (temp.length() >0) ++count;
   
       String[] ret = new String[count];
       temp = src;
       ndx = temp.indexOf(separator);
       count =0;
       while (ndx>=0) {
         if (ndx>0) ret[count++] = temp.substring(0,ndx);
         temp = temp.substring(ndx+separator.length());
         ndx = temp.indexOf(separator);
       }
       if (temp.length() >0) ret[count] = temp;
   
       return ret;
     }
     
     //--Process Utility-------------------------------------------------------
     // Concatenates the properties in sorted order; integer values are left out.
     //----------------------------------------------------------------------
     static String sortProps(Properties props) {
       // Each entry becomes key+value, or only the key when the value parses as an int; the
       // strings are then sorted and joined. Example: {b=x, a=7} gives ["bx","a"], sorted to
       // "abx".
       String retStr = "";
       Enumeration e = props.propertyNames();
       String[] propsSort = new String[props.size()];
       int ii = 0;
       boolean isInt;
       while (e.hasMoreElements()) {
         String stkey = (String) e.nextElement();
         String stval = (String) props.get(stkey);
         isInt = false;
         try {
           Integer.parseInt(stval);
           isInt = true;
         } catch (Exception ex) {}
         if (!isInt){
           propsSort[ii] = stkey + stval;
           ii++;
         } else {
           propsSort[ii] = stkey +"";
           ii++;
         }
       }
       int len = props.size();
       Arrays.sort(propsSort);
       for(int i=0; i<len; i++){
         retStr =  retStr + propsSort[i];
       }
       return retStr;
     }
     
     //----------------------------------------------------------------------
     // end method sortProps
     //----------------------------------------------------------------------
     
     static int getGenType(Properties prop) {     
        // Returns 1 for a signature longer than 65 chars when type is EVAL in any case, else 2 for
        // a serial starting with "I", else 0. The first test wins, and signature and type must
        // both be present.
        int retFlg = 0;
        String psig = prop.getProperty("signature");
        String pserial = prop.getProperty("serial");

        if( psig.length() > 65 && prop.getProperty("type").equalsIgnoreCase("EVAL")) {
          retFlg = 1;
        } else if( pserial != null && pserial.startsWith("I") ) {
          retFlg = 2;
        }
       return retFlg;
     }
     
     //----------------------------------------------------------------------
     // end method getGenType
     //----------------------------------------------------------------------
     
      //----------------------------------------------------------------------
       // Validate the signature of the properties in the file
       //----------------------------------------------------------------------
       static boolean validateCRC(String arg, String loc, Properties prop) throws Exception {
       	// arg and loc enter the signed text as product and release. A failed DSA check throws
       	// rather than returning false.
       	boolean ret = false;
          
          // For ISV type, the digest of a class resource is added as isvfile, so it becomes part
          // of the text being verified.
          if( prop.getProperty("type").equalsIgnoreCase("ISV")) {
            prop.setProperty("isvfile", msgDigest());
          }
          
          // In type 1 the signature holds a 28-char digest, then a one-char flag at index 28, then
          // the DSA signature from index 29. 28 chars is the base64 length of a 20-byte SHA-1
          // digest: (20+2)/3*4.
          if (getGenType(prop)==1){          
            Properties np = new Properties();
            String tmpSig = prop.getProperty("signature");
            Enumeration eNames = prop.propertyNames();
            
            while (eNames.hasMoreElements()) {
              String name = (String) eNames.nextElement();
              String value = prop.getProperty(name);
              // expiration is left out of the DSA-checked copy; valDynamicCase covers it through
              // the digest instead.
              if (!name.equalsIgnoreCase("expiration"))
                np.setProperty(name, value);
            } 
            np.setProperty("signature", prop.getProperty("signature").substring(29));

            // && short-circuits, so the digest check runs only after the DSA check has returned
            // true.
            if( validateCRCNormal(arg, loc, np) && 
                valDynamicCase(prop.getProperty("expiration"),
   																 				 tmpSig.substring(0,28),
   																 				 tmpSig.substring(29),
   																 				 tmpSig.substring(28,29))) {     
              ret = true;
            }
          } else {
            ret = validateCRCNormal(arg, loc, prop);  
          }
          return ret;
       }


      /**
       * Builds "\n", then "name=value\n" for each entry in ascending key order (product and
       * release included, signature left out), then a NUL. Each char's low byte is verified with
       * SHA1withDSA against the embedded key. Example: product P, release 1, type X gives
       * "\nproduct=P\nrelease=1\ntype=X\n\0". Returns true, or throws naming the component.
       */
      private static boolean validateCRCNormal(String arg, String loc, Properties prop)
      		throws Exception {
      	// Check signature
          PublicKey pKey = getPK();
          Signature dsa = Signature.getInstance("SHA1withDSA");
          dsa.initVerify(pKey);
  
          String buf = "\n";
          String bsig = "";
          // TreeMap orders keys by case-sensitive String order. A property named product or
          // release is put later and replaces the argument.
          TreeMap sbuf = new TreeMap();
  
          sbuf.put("product", arg);
          sbuf.put("release", loc);
          String ssig = null;
          String sname = null;       
          Enumeration eNames = prop.propertyNames();
          while (eNames.hasMoreElements()) {
            String name = (String) eNames.nextElement();
            String value = prop.getProperty(name);
            // Any casing of signature is taken out as the signature; if several occur, the last
            // one enumerated wins.
            if (name.equalsIgnoreCase("signature")) {
              bsig = value;
            } else
              sbuf.put(name, value);
          }   
          
         int stSize = sbuf.size();
         // Takes and removes the smallest key each round, so lines come out in ascending key
         // order.
         for (int i=0; i<stSize; i++) {
           sname = (String) sbuf.firstKey();
           ssig = (String) sbuf.get(sname); 

           buf = buf + sname + "=" + ssig + "\n";
           sbuf.remove(sname);
         }
         
          // The trailing NUL is part of the verified bytes.
          buf = buf  + "\0";   
          
          byte[]  bufbytes = new byte[buf.length()];
          for(int j=0; j<buf.length(); j++){
            // The cast keeps only the low 8 bits of each char, so characters above 255 are
            // verified as truncated bytes.
            bufbytes[j] = (byte)(buf.charAt(j));
          }          
          dsa.update(bufbytes);                        
          boolean verify = dsa.verify(base64ToBytes(bsig));
          String com = prop.getProperty("component");
  
          // The message carries the component property, which is null when absent.
          if (!verify) {
            String destr1 = "Failed sig validation: ";
            String destr2 = com;
            throw new Exception(destr1+destr2);
          }          
          return true;
      }

      /**
       * Rebuilds a string from DK and stores it with the expiration, the DSA part of the signature
       * and the flag. sagb and mds then digest these, and the base64 SHA result must equal the
       * 28-char prefix.
       */
      private static boolean valDynamicCase(String sexp, 
            				 															String sbig, 
            				 															String sold,
            				 															String f ) throws Exception {
            				 		       BigInteger dk = new BigInteger(DK);
            								
          							byte[] sb = dk.toByteArray();
          							byte[] sarg = new byte[dk.toByteArray().length-1];
          							byte[] sfnl = new byte[sarg.length];
          							// The first byte of DK's byte form is kept as the offset for
          							// odd positions below.
          							byte spre = sb[0];
          						
          							// reverse the bytes following the first one
          							for(int i=1; i<sb.length; i++){
          								// The remaining bytes are reversed: sb index i goes to
          								// sarg index sb.length-1-i.
          								sarg[(sb.length-i) -1] = sb[i];
          							}	
          						
          						
          							for(int i=0; i<sarg.length; i++) {
          								int term = (i/2);
          								
          								// Even positions are bitwise inverted; odd positions are
          								// lowered by the first byte.
          								if(i == 2*term) {
          									sfnl[i] = (byte)(~sarg[i]);
          								}else {
          									sfnl[i] = (byte)(sarg[i] - spre);
          								}		
          			     	}
          							// new BigInteger reads sfnl as signed big-endian two's
          							// complement before turning it to decimal text.
          							String ddk = new BigInteger(sfnl).toString();
          							
          							Properties p = new Properties();
          							p.setProperty("s", ddk);
          							p.setProperty("expiration", sexp);
          							p.setProperty("old", sold);
          							p.setProperty("f", f);
          							Object field = null;      							
          							byte[] msz = sagb(p);
          							String m = mds(msz);
   																					
          							return (m.equals(sbig));
        }      
      
      
      //-------------------------------------------------------------------------
      // Creates a digest of the SysPropInfo class resource, or "" if it is absent.
      //-------------------------------------------------------------------------
      
       static String msgDigest() {
       	// Returns base64 of the SHA-1 digest of a class-path resource, 28 chars for 20 bytes.
       	// Returns "" when the resource is missing or any step throws.
       	String rv = "";
       	try{    
       		URL lookup = null;
       		Object ob = null, tmpob2 = null;
       		
       		lookup = (processUtilClass == null ? 
       							(processUtilClass = loadClass("com.bea.utils.misc.ProcessUtil")) : processUtilClass)
       		.getResource("/utils/SysPropInfo.class");
              
       		if( lookup == null ){
       			return "";        		
       		}
       			
       		MessageDigest md = MessageDigest.getInstance("SHA");
       		byte[] b = new byte[512];
       		
       		InputStream f = lookup.openStream();

       		int nRead;

       		// read returns -1 only at end of stream, so only bytes actually read are digested.
       		while( (nRead = f.read( b )) >= 0 ) {
       			md.update(b,0,nRead);
       		}
       		f.close();
       		b = md.digest();
       		rv = bytesToBase64(b);
       	} catch ( Exception e){
       		rv = "";
       	}
       	return rv;
       }
      
      /**
       * Joins, in sorted order, key+value for each property whose key does not start with "s",
       * then appends "old" and its value once more, as US-ASCII bytes. The array holds size()-1
       * entries, which fits valDynamicCase's single "s" key. Example: keys s, expiration, old, f
       * give "expiration…f…old…" then "old…". Returns null if the encoding fails.
       */
      private static byte[] sagb(Properties p)
      {
        String sbufMsg = "";
        String oldName = "old";
        String[] sbuf=null;        
        Enumeration eNames = p.keys();
        sbuf = new String[p.size()-1];
        int ii = 0;
        byte[] b =null;        
        while (eNames.hasMoreElements()) {
          String name = (String) eNames.nextElement();
          String value = (String) p.get(name);        
          if (name == null || name.startsWith("s"))
                        continue;
          sbuf[ii] = name + value;
          ii++;        
        }        
                                             
        int st = p.size();
        Arrays.sort(sbuf);
        for(int i=0; i<(st -1); i++){
          sbufMsg = sbufMsg + sbuf[i];
        }        
        sbufMsg = sbufMsg + oldName + p.getProperty(oldName); 
        
       try{
        b = sbufMsg.getBytes("US-ASCII");
       } catch( Exception e){
         System.out.println("Unsupport US_ASCII error");
       }
     return b;
      }
      /**
       * Returns base64 of the SHA-1 digest of the bytes, 28 chars long.
       */
      private static String mds(byte[] mbm)
      {
        byte[] b = null;
        try
        {
          MessageDigest md = MessageDigest.getInstance("SHA");

          md.update(mbm);
          b = md.digest();
        }
        catch(Exception e)
        {
          System.out.println("Got error in mds!");
        }

        return ProcessUtil.bytesToBase64(b);
      }      
 
   
  /**
   * Accepts "never" or a year-month-day string split on "-". Example: "2030-01-15" gives
   * cal.set(2030, 0, 15); the time of day stays at the moment getInstance ran. The limit has
   * passed when that instant is before now.
   */
  static boolean isExpired(String pLimit){
   
    //if pLimit is "never", return FALSE, not expired
    if(pLimit.equals("never")) return false;
      
    //else assume that there is a date (specifying the day[use .before(new Date())])
    String[] limit = split("-",pLimit);
   
    Calendar cal = Calendar.getInstance();
    cal.set(Integer.parseInt(limit[0]), Integer.parseInt(limit[1])-1 , Integer.parseInt(limit[2]));
    Date d = cal.getTime();

    if(d.before(new java.util.Date())) {       
    return true;
    }
    else{
      return false;
    }
  }

  /**
   * True only for a one-byte array equal to ANYIP; parsed addresses have five bytes and never
   * match.
   */
  static boolean ipIsAny(byte[] ip) {
    int okCount = 0;
    if (ip.length != ANYIP.length) return false;
    for (int i=0; i<ip.length; i++) {
      if (ip[i] == ANYIP[i]) okCount++;
    }
    return okCount == ip.length;
  }

  static String ipString(byte[] ip) {
    if (ipIsAny(ip)) return ANYIPSTR;
    String ipstr = "";
    int ln = Math.min(ip.length, 4);
    for (int i=0; i<ln; i++) {
      ipstr += "." + Integer.toString(ip[i] & 0xff);
    }
    if (ip.length> 4 && ip[3] != ip[4]) {
      ipstr += "-" + Integer.toString(ip[4] & 0xff);
    }
    return ipstr.substring(1);
  }

  private static byte[] ipParse(String ips)  {
    if (ips == null) return null;
    if (ips.equalsIgnoreCase(ANYIPSTR) || ips.equals("*")) return ANYIP;
    String[] endp = split("-",ips);
    String beginIP = endp[0];
    String endIP = null;
    // A range end is read only when '-' is past the first char.
    if (ips.indexOf('-') > 0) endIP = endp[1];
    String[] split = split(".",beginIP);
    split = split(".", beginIP);
    if (split.length != 4) return null;
    byte[] endpoints = new byte[5];
    try{
              
      // & 0xff wraps values above 255, e.g. 300 becomes 44.
      endpoints[0] = (byte)(Integer.parseInt(split[0]) & 0xff);
      endpoints[1] = (byte)(Integer.parseInt(split[1]) & 0xff);
      endpoints[2] = (byte)(Integer.parseInt(split[2]) & 0xff);
      endpoints[3] = (byte)(Integer.parseInt(split[3]) & 0xff);
    } catch(Exception e){
      // There doesn't appear to be an IP here
      return null;
    }
    try{
      // With no range, endIP is null and parseInt throws, so the catch copies byte 3 as the upper
      // bound.
      endpoints[4] = (byte)(Integer.parseInt(endIP) & 0xff);
    } catch(Exception e){
      endpoints[4] = (byte)(endpoints[3] & 0xff);
    }
    return endpoints;
  }

  /**
   * Accepts the wildcard at once. Otherwise passes when any address of the local host name matches
   * the first three bytes exactly and has its last byte, unsigned, within the range. Example:
   * pattern {10,1,2,5,20} accepts host 10.1.2.7.
   */
  static boolean isValidIP(String ipPattern){
    boolean pass = false;

    byte[] ourmin = new byte[4];
    byte[] ourmax = new byte[5];

    byte[] pMinMax = ipParse(ipPattern);
    if (pMinMax == null) return false;
    if (ipIsAny(pMinMax)) return true;

    InetAddress ia = null;
    InetAddress mya[] = null;
    try {
      ia = InetAddress.getLocalHost();
      String hostname =  ia.getHostName();

      mya = InetAddress.getAllByName(hostname);
      // A single loopback result (first byte 127) is replaced by getLocalHost's own address.
      if (mya.length == 1) {
        if ((mya[0].getAddress()[0] & 0xff) == 127) {
          mya[0] = ia;
        }
      }
    } catch (Exception e) {
      System.out.println("Failed to find host: " + e);
    }

    for (int n=0; n<mya.length; n++) {
      ia = mya[n];
      byte[] myip = ia.getAddress();
      // The non-short-circuit | joins the mismatch tests; pass is true only when none holds.
      pass = (
      (myip[0] != pMinMax[0]) |
      (myip[1] != pMinMax[1]) |
      (myip[2] != pMinMax[2]) |
      ((myip[3] & 0xff) < (pMinMax[3] & 0xff)) |
      ((myip[3] & 0xff) > (pMinMax[4] & 0xff))) == false;
      if (pass) return pass;
    }
    return pass;
  }

  /**
   * "unlimited" or "*" always passes; otherwise pValue must be at most the number. A non-numeric
   * limit leaves 0, so only values up to 0 pass. Example: limit "10" accepts 10 and rejects 11.
   */
  static boolean isValidUnits(int pValue, String pLimit){

    int limit = 0;
    if(pLimit.equals("unlimited") || pLimit.equals("*") )
                     return true;

    try{
      limit = Integer.parseInt(pLimit);
    }catch( Exception e){
          // Do nothing this isnt a number
    }

    if (pValue <= limit){
      return true;
    }

    return false;
  }

  /**
   * Same rule as isValidUnits with the arguments swapped: lim must not exceed the parsed pLimit.
   */
  static boolean isValidValue(String pLimit, int lim){

    int limit = 0;
    if(pLimit.equals("unlimited") || pLimit.equals("*") )
                    return true;

    try{
      limit = Integer.parseInt(pLimit);
    }catch( Exception e){
       // Do not do anything
    }

    if (lim <= limit) return true;

    return false;
  }

  /**
   * A "*" key matches anything. Otherwise pKey may list alternatives split on "||" and key may
   * list values split on ",". It matches when any key value equals any alternative. Example: key
   * "a,b" with pKey "x||b" is true.
   */
  static boolean isValidValue(String key, String pKey){
    if(key.equals("*")) return true;
    // Several host names may be given, separated by "||"
    String[] pList = null;
    String sep="||";
    // pKey is split only when "||" occurs after its first char; otherwise it is compared whole.
    if (pKey !=null && pKey.indexOf(sep)>0) pList = split(sep, pKey);
    if(key != null && pKey != null && !pKey.trim().equals("")){
      if(pList != null) {
           for(int i=0; i<pList.length; i++) {
              if (internalStringCompare(key, pList[i])) {
                  return true;
              }
           }
      } else {
         if (internalStringCompare(key, pKey)) {
          return true;
         }
      }
    }
    return false;
  }

  /**
   * A key containing a comma matches when any of its pieces equals pKey exactly; otherwise the
   * whole key must equal it. Case-sensitive.
   */
  private static boolean internalStringCompare(String key, String pKey) {
        if (key == null || pKey == null) return false;
        String separator = ",";
        boolean match = false;
        if (key.indexOf(separator)>-1) {
            String[] keys = split(separator,key);
            for (int ii=0; ii<keys.length;ii++) {
                if (pKey.equals(keys[ii])) {
                    return true;
                }
            }
            return match;
        } else {
            boolean rc = key.equals(pKey);
            return rc;
        }
    }
  
  /**
   * True when the same class-path resource that msgDigest digests can be found.
   */
  static boolean testV(){
    URL lookup = null;
    lookup = (processUtilClass == null ? (processUtilClass = loadClass("com.bea.utils.misc.ProcessUtil")) : processUtilClass).
            getResource("/utils/SysPropInfo.class");
    if(lookup != null){
      return true;
    }
    return false;
  }  

  //--ProcessParser------------------------------------------------------------
  // Parses a "yyyy-mm-dd" date (year 20xx) to noon of that day.
  //-------------------------------------------------------------------------
  final static Date stringToDate(String str) throws ProcessException {
          // Accepts exactly "20yy-mm-dd"; month and day digits are not range-checked. Example:
          // "2031-02-03" sets 2031, month index 1, day 3, 12:00:00, with milliseconds left from
          // the current time.
          if ((str.length() == 10) &&
          (str.charAt(0)>='2')&&(str.charAt(0)<='2') &&
          (str.charAt(1)>='0')&&(str.charAt(1)<='0') &&
          (str.charAt(2)>='0')&&(str.charAt(2)<='9') &&
          (str.charAt(3)>='0')&&(str.charAt(3)<='9') &&
          (str.charAt(4)=='-') &&
          (str.charAt(5)>='0')&&(str.charAt(5)<='9') &&
          (str.charAt(6)>='0')&&(str.charAt(6)<='9') &&
          (str.charAt(7)=='-') &&
          (str.charAt(8)>='0')&&(str.charAt(8)<='9') &&
          (str.charAt(9)>='0')&&(str.charAt(9)<='9')) {
            int yr = (str.charAt(0)-'0')*1000 +
            (str.charAt(1)-'0')*100 +
            (str.charAt(2)-'0')*10 +
            (str.charAt(3)-'0');
            int mo = (str.charAt(5)-'0')*10 +
            (str.charAt(6)-'0');
            int da = (str.charAt(8)-'0')*10 +
            (str.charAt(9)-'0');
        Calendar dc = Calendar.getInstance(); 
        dc.set(yr, mo-1, da, 12,0,0);
        return dc.getTime();
          }

       throw new ProcessException ("Improper process date: \"" + str + "\"");
  }
  //---------------------------------------------------
  // date arithmetic utility routines
  //---------------------------------------------------
  final static Date addDays(final Date d, final int daysToAdd) {
    // Changes and returns the same Date, adding whole 24-hour spans. Example: 2 days add
    // 172,800,000 ms. The long casts keep large day counts from overflowing int.
    long msec = d.getTime(); // msec since 1970/01/01
    msec += daysToAdd *(long)24*(long)3600*(long)1000; // 24hr3600sec1000msec/sec
    d.setTime(msec);
    return d;
 }
    
  /**
   * Decodes derCode as an X.509 public key spec into a DSA key; returns null on any failure.
   */
  private static PublicKey getPK(){
    KeyFactory kf;
    try {
      kf = KeyFactory.getInstance("DSA");
      X509EncodedKeySpec pubKeySpec =
      new X509EncodedKeySpec(derCode);
      PublicKey pKey = kf.generatePublic(pubKeySpec);
      return pKey;
    } catch (Exception e) {
      return null;
    }    
  }  

  /**
   * Sets a file that getProcessPathName returns before any search; null restores the search.
   */
  static void setNonDefaultLicLocation(File _loc) {
    nonDefaultLicLocation = _loc;
  }
  private static File nonDefaultLicLocation = null;


   /**
    * Ignores both arguments and uses the same search.
    */
   public static File getProcessPathName(String _product, String _application) throws ProcessException {
      return getProcessPathName();
   }


   /**
    * Returns the first readable license.bea in this order: the fixed location, the file under the
    * home-directory system properties, the home named in a properties file found through a
    * reflectively loaded home class, a class-path resource, then a directory two levels above this
    * class's location. Returns null if none is readable, and turns exceptions outside the
    * reflective step into ProcessException.
    */
   public static File getProcessPathName() throws ProcessException {

     String sdir = null;
     File pathname = null;
     if (nonDefaultLicLocation != null) return nonDefaultLicLocation;
     URL lookup = null;
     try {
        // First check the bea.home property
        sdir = System.getProperty("bea.home");
        // The upper-case property name is tried only when the first is unset.
        if( sdir == null ) sdir = System.getProperty("BEA_HOME");
        if( sdir != null ) {
            pathname = new File(sdir, "license.bea");
            if ( pathname.canRead() ) return pathname;
        }

        //check if this is from a weblogic instance
        try {
            // Loaded by reflection, so the class is optional; any Throwable in this block is
            // ignored and the search goes on.
            Class theClass = Class.forName("weblogic.Home");
                        Method method = theClass.getMethod("getPath", null);
            Object ret = method.invoke(null, null);
            String classPath =(String)ret;
            classPath = classPath.trim();
            classPath.replace('/', File.separatorChar);

            classPath.replace('\\', File.separatorChar);

            pathname = new File(classPath);
            // The properties file sits under the parent of the reflected home path, in common/lib,
            // and its BEAHOME key names the directory holding the license.
            classPath = pathname.getParent();
            classPath += File.separatorChar + "common" + File.separatorChar + "lib" + File.separatorChar + "platform.properties";

            FileInputStream in = null;
            in = new FileInputStream(classPath);
            Properties prop = new Properties();
            prop.load(in);
            in.close();
            in = null;
            classPath = prop.getProperty("BEAHOME");

            classPath += File.separatorChar + "license.bea";

            pathname = new File(classPath);

            if(pathname.canRead()) { 
                                return pathname;
            }

        } catch (Throwable t) {
        } // safe to continue since we don't know if were in weblogic server or not

        lookup = (processUtilClass == null ? 
                                    (processUtilClass = loadClass("com.bea.utils.misc.ProcessUtil")) : processUtilClass).
        getResource("/license.bea");
         if( lookup != null) {
          // getFile gives only the URL's path part, so a resource inside a jar is not a readable
          // file and the search goes on.
          sdir = lookup.getFile();
          pathname = new File(sdir);
          if(pathname.canRead())
                      return pathname;
         }
         // Get the classpath of this class. Path must have the file somewhere
        //   under the directory
          Class thisClass = processUtilClass == null ? (processUtilClass = loadClass("com.bea.utils.misc.ProcessUtil")) : processUtilClass;
          // Example resource name: "/com/bea/utils/misc/ProcessUtil.class".
          String resName = "/" + (thisClass.getName()).replace('.', '/') + ".class";
          URL resURL = thisClass.getResource(resName);
          String path = resURL.getFile();
          int ndx = path.indexOf(".jar!/");
          if ( ndx > -1) {
              String[] jar = split("\\.jar!"+ resName, path);
              String jar2 = jar[0];
              jar = split("file:", jar2);
              path = jar[1];
          }
          pathname = new File(path);
          // Moves two directories up from the resolved class or jar path before looking for the
          // file.
          pathname = pathname.getParentFile().getParentFile();
          File ppath = new File(pathname, "license.bea");
         if ( ppath.canRead() ) {
              return ppath;
          }

    } catch (Exception e) {
      // Any failure in the search is reported with this single message, without its cause.
      throw new ProcessException("Error: license file can not be found." );
    }
     return null;
  }


  //--ProcessManager-----------------------------------------------------------
  // Returns the properties of every component whose values contain
  // all the values given in matchProps.
  //-------------------------------------------------------------------------
  static List getComponentList(Properties matchProps) throws ProcessException {
       	   // Collects the properties of each component from each group, with product and release
       	   // added. A component is kept when each filter value occurs as a substring of the
       	   // same-named property. A null filter is empty and keeps all.
       	   ProcessParser ppm = new ProcessParser();
       	   ProcessGroup pg = null;
       	   List propsList = null;
       	   Properties prop=new Properties( );
       	   if(matchProps != null) prop = matchProps;
       	   List pv = new ArrayList();
       
       	   try {
       	     propsList = ppm.getProcessGroupList();
       	   } catch (Exception e) {
       	   	// Any failure while loading the groups is reported with this message.
       	   	throw new ProcessException("Error: License file has been tampered." );
       	   }
       
       	   for(int i = 0; i < propsList.size(); i++){
       	     pg = (ProcessGroup) propsList.get(i);
       	     List plist = pg.getComponentList();
       	     for(int j = 0; j < plist.size(); j++){
       	       Process p = (Process)plist.get(j);
       	       Properties refp = p.getProperties();
       	       refp.setProperty("product",pg.getProduct());
       	       refp.setProperty("release",pg.getRelease());
       	       Enumeration eNames = prop.propertyNames();
       	       boolean isExist = true;
       
       	       while (isExist && eNames.hasMoreElements()){
       		 String name = (String)eNames.nextElement();
       		 String val = prop.getProperty(name);
       		 // Substring match, e.g. the filter value "1.2" matches "11.2.0".
       		 isExist = refp.getProperty(name).indexOf(val) > - 1;
       		}
       	       if(isExist)
       		pv.add(refp);
       	     }
       	   }	
       	   return pv;
  }
    
  /**
   * Returns null when memCheck accepts the properties, otherwise the exception's message.
   */
  public static String checkProp(Properties prop){
    String retStr = null;
    try {
      ProcessManager.memCheck(prop);
    } catch(Exception e) {
     retStr = e.getMessage();                
    }
    return retStr;
  }
  
  //--------------------------------------------------------------
  // Return an array of the process properties selected by the passed k
  //--------------------------------------------------------------
  public static String[] getPropValues(String path, 
          String prod, 
          String ver,
          String k ) {
  
    // A null path, product or version gives null at once.
    if( path == null || prod == null || ver == null ) return null;
    boolean isValidSig;
    
    
    List v = new ArrayList();
    
    try {
      Vector ps = ProcessManager.vloadProcess( path, prod, ver ) ;
      Process process;
      for ( int i=0; i<ps.size(); i++ ) {
        process = (Process)ps.get(i);
        // This checks the sig and expiry
        isValidSig = false;
        try {
          // && short-circuits, so expiry is checked only for a valid signature; an exception
          // counts as invalid and skips the entry.
          isValidSig = process.isValidSig() && !process.isExpired();
        } catch ( Exception en ) {
        }
        if( isValidSig ) {
          v.add( process.getKeyValue(k) );
        }
      }
    } catch ( Exception e ) {
      // A load failure gives null rather than a partial array.
      return null;
    }
    if( v == null ) return null;
    String[] ret = new String[v.size()];
    // The array is sized exactly, so toArray fills and returns it.
    ret = (String[]) v.toArray(ret);
    return ret;
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept; the empty finally
   * has no effect.
   */
  static Class loadClass( String cName ) {
    try {
      try {
        return Class.forName( cName );
      } catch ( ClassNotFoundException ex ) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( ex );
      }
    } finally {}
  }    
}
