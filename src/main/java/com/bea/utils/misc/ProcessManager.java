/*
 * Checks a license request against the components parsed from the license file and caches the
 * results in static tables. memCheck copies the request and fills in a missing "type" from the
 * product's group. It then tries the Process cached in ch under the request's sorted properties,
 * and otherwise walks the candidates from vloadProcess, accepting the first that is unexpired,
 * passes otherItemCheck_wrapper and has a valid signature. Parsed groups are cached per product
 * plus release in ch_process, which memCheck, vloadProcess and getProcessGroup share. toDisplay
 * reports every parsed component, and netCheckStrength reads a strength setting from a classpath
 * resource.
 */
package com.bea.utils.misc;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ProcessManager 
{
    /**
     * Filled once by vgetProperties from the first request's product and release, then reused for
     * every later call whatever product and release those ask for.
     */
    private static ProcessGroup groupInfo = null;
    /**
     * Maps the ProcessUtil.sortProps key of a request to the Process that satisfied it; an entry
     * is written only after that Process passes its signature check.
     */
    private static Hashtable ch = new Hashtable();
    /**
     * ProcessGroup per product and release concatenated, so product "X" with release "1.0" is
     * stored under "X1.0".
     */
    private static Hashtable ch_process = new Hashtable();
    
    private static boolean vsi = false;
    /**
     * True when /proc/baremetal exists when the class loads; memCheck then also validates a
     * companion "Virtualization" component for the same product and release.
     */
    static private boolean bm = (new File("/proc/baremetal")).exists();
    /**
     * Companion Process per product plus release, stored only once the companion check returns a
     * non-null result.
     */
    static private HashMap ch_bm = new HashMap();
    

    static
    {
       // Decided once when the class loads; it makes vloadProcess also collect the " - ISV"
       // components, and makes toDisplay print "company" instead of "licensee".
       vsi = ProcessUtil.testV();
    }
    private ProcessManager(){} 

    /**
     * A drt of 0 leaves a cached Process's DRT unchanged on a cache hit, but a freshly loaded
     * candidate still gets setDRT(0).
     */
    public static Process memCheck(Properties prop)throws ProcessException
    {
       return memCheck(0,prop,null);  
    }
    
    public static Process memCheck(Properties prop, File f)throws ProcessException
    {
       return memCheck(0,prop,f);  
    }

    public static Process memCheck(long DRT, Properties prop)throws ProcessException
    {
	return memCheck(DRT, prop, null);
    }

    // this method checks the memory cache first, then loads the processes from the license file.
    public static synchronized Process memCheck(long drt, Properties prop, File lfile)throws ProcessException
    {
      // The public entry point always passes isBmCall false, so the companion check can run.
      return  memCheck(drt, prop, lfile, false);
    }
    /**
     * isBmCall is true only for the nested companion check, which keeps that call from starting
     * another companion check.
     */
    private static synchronized Process memCheck(long drt, Properties prop, 
                           File lfile, boolean isBmCall)throws ProcessException 
    {

      // A missing product or release comes back as null and later concatenates into keys as the
      // text "null".
      final String product = prop.getProperty("product");
      final String release = prop.getProperty("release");
      final String component = prop.getProperty("component");
      boolean valid_flag = false;
      boolean expired = true;
      String failureMsg = null;
      String exMsg = null;

      // The location is handed to ProcessUtil before any parsing, so the lookups below read that
      // file.
      if( lfile != null ) {
          ProcessUtil.setNonDefaultLicLocation(lfile);
      }
      Process p_out = null;

      // Working on a copy keeps an added "type" out of the caller's Properties; putAll copies only
      // the entries stored in prop itself, not its defaults.
      Properties prop_prod = new Properties();
      prop_prod.putAll(prop);
      // if prop_prod doesn't have property "type" set, try to get it.
      String val = prop_prod.getProperty("type");
      if( val == null ) {
          ProcessGroup pg = null;
          // A failed group lookup is ignored, which leaves "type" unset.
          try {
             pg = ProcessManager.getProcessGroup(product, release);
          }catch(ProcessException pe) {};
          if( pg != null  ) {
             val = pg.getGroupType();
             if( val != null ) {
                 // The added "type" becomes part of the cache key and is checked by
                 // otherItemCheck_wrapper like any other extra key.
                 prop_prod.setProperty("type", val);
             }
          }
      }

      try {

          //Find a license from cache 
          if( bm && (!isBmCall) ) {
             String key_bm = product + release;
             Process p = (Process)ch_bm.get(key_bm);
             if( p == null ) {
                 Properties bmProp = new Properties();
		 bmProp.put("product", product);
		 bmProp.put("release", release);
		 bmProp.put("ip", "");
		 bmProp.put("component", "Virtualization");
                 bmProp.put("prod", product);
                 bmProp.put("rel", release);
		 // If the companion check throws, this call ends before the requested component is looked
		 // at.
		 Process pbm = memCheck(drt, bmProp, lfile, true); 
                 if( pbm != null )
                     ch_bm.put(key_bm, pbm);
             }
          }


          // Built from prop_prod after "type" was filled in, so a request without "type" and one
          // that names the same type share a cache entry.
          String key = ProcessUtil.sortProps(prop_prod);
          Process p = (Process)ProcessManager.ch.get(key);
         
          if (p != null) 
          {
             if( drt != 0 ) p.setDRT(drt);
             // Check if another property was added in the runtime.
             failureMsg = otherItemCheck_wrapper(prop_prod, p, false);   
             // A cached entry that fails the extra keys is not returned; the candidates are loaded
             // again and may replace it.
             if( failureMsg == null)
                return p;
          }
          // vloadProcess throws when the component is absent, and that exception propagates to the
          // caller.
          Vector vec = vloadProcess(product, release, component);

          for (int i=0; i < vec.size(); i++)
          {
             Process process = (Process)vec.get(i);
             // the last candidate is used for the failure message
             p_out = process;
             // check expiration
             expired = process.isExpired();
             if( !expired) {
                //=========================================
                // Check other items in Lic file
                failureMsg = otherItemCheck_wrapper(prop_prod, process, true);   
                if( failureMsg != null) {
                    continue;
                }

                process.setDRT(drt);
                
                // valid_flag keeps the result of the last signature check, which decides the final
                // error if no candidate is accepted.
                if ((valid_flag = process.isValidSig()) == true) {
                   // On success the loop breaks with expired false, failureMsg null and valid_flag
                   // true, so no exception is thrown below.
                   ProcessManager.ch.put(key, process);
                   break;
                }
             }
          }
       } 
       catch(RuntimeException r_e) {
            // Any runtime failure during lookup or validation is reported as tampering, and the
            // original exception is dropped.
            throw new ProcessException("Error: License file has been tampered.");
       }
      //=========================================
       // generation type 2 is an evaluation license
       if (expired && (p_out.getGenType() == 2))
       {
	    // The message is chosen from p_out, the last candidate examined; expiry outranks other
	    // failures, so if candidate A fails an extra key and a later candidate B is expired, the
	    // expiry message is shown.
	    exMsg =  
		component + ": Your evaluation license has expired !";
       }
	// Display date only if it was set in the license.
       else if( expired && p_out.getExpiration() != null ) {
	    exMsg =  component + ": license has expired on " + 
                     p_out.getExpiration() + "!";
       }
       else if( expired ) {
	    exMsg = component +  ": license has expired!";
       }
       else if(failureMsg != null ) {
	    exMsg =  component + ": license error, " + failureMsg ;
       }
       else if(!valid_flag) {
            exMsg = component +  ": license signature validation error!";
       }

       // The same three conditions that picked the message decide whether to throw.
       if( expired || (failureMsg !=  null) || (!valid_flag) )
            throw new ProcessException(exMsg);
            
       return p_out; 
              
    }
   
    private static String otherItemCheck_wrapper(Properties prop, 
                        Process process, boolean isFromLic) {

       // Hashtable gives its keys in no defined order, so when several keys would fail, which
       // message is reported depends on that order.
       Enumeration keys = prop.keys();
       String failureMsg = null;

       while(keys.hasMoreElements()) {
		String key = (String)keys.nextElement();
		String value = (String)prop.get(key);

                if(key.equals("product") || key.equals("component") 
                        || key.equals("release")) continue;

                // A non-empty value is compared with the license; an empty or missing value is
                // checked only when isFromLic is true.
                if(value != null && !value.equals(""))
		    failureMsg = otherItemCheck(key, value, process);
                else if( isFromLic ) {
                    // Key without a value: check it against the license itself.
		    failureMsg = otherItemCheck(key, process);
                }

                // check if there is failure message.
                if( failureMsg != null )
                     break;
       }
       return failureMsg;
    }

    /**
     * Only "ip" and "units" can be checked without a value; "units" is checked with 0, and any
     * other key fails at once.
     */
    private static String otherItemCheck(String key, Process process) {
            String failureMsg = null;

            if(key.equals("ip")) {
                if(!process.isValidIP()) {
                    return "Invalid host IP";
                }
            }
            else if(key.equals("units")) {
                if(!process.isValidUnits(0)) 
                      return "license unit validation failed!";
            }
            else {
                    return ("license " + key + " validation failed!");
            }
            return failureMsg;
    }

    /**
     * The key must be present in the license, "units" must parse as an int, and other values are
     * compared as int when they parse, else as text, so "4" is checked as 4 and "full" as a
     * string.
     */
    private static String otherItemCheck(String key, String value, Process process) {
            String failureMsg = null;
            boolean intProp = false;
            int userProp = (-1);

            // the key must be present in the license.
            if(process.getKeyValue(key) == null) {
                return  ("license " + key + " validation error!");
            }

            // Set before the branch so every "units" failure, including a non-numeric value,
            // returns this text.
            failureMsg = "license unit validation failed!"; 
            if(key.equals("units")) {
	        // means wrong units.
       	        try {
                      userProp = Integer.parseInt(value);
       	        }catch(Exception nfe) {
                      return failureMsg;
       	        }
               if(!process.isValidUnits(userProp))
                  return failureMsg; 
            }
            else {
	      failureMsg = "license " + key + " validation failed!"; 
              // Regular processing.
              try {
	     	userProp = Integer.parseInt(value);
	     	intProp = true;
              }catch(Exception nfe) {
	     	intProp = false;
              }
	    
              if(intProp) {
	    	if(!process.isValidValue(key, userProp))
                   return failureMsg; 
              }
              else {
	    	if(!process.isValidValue(key, value))
                   return failureMsg;
              }
       }

       return null;
    }

    // get process list by product name, release and component name.
    // Parser will parse all components according to the license file.
    // if something is wrong, it will throw ProcessException.  It is 
    // up to the caller to catch ProcessExepction or not.
    protected static Vector vloadProcess(String prodName, String releaseName, String componentName)
    			throws ProcessException
    {
        Vector ncvec = null;
	Vector isvvec = null;
	Vector vec = null;
        String key = null;
	ProcessGroup pg = null;
	// Shares the ch_process cache with getProcessGroup, but here a parser failure propagates
	// instead of becoming null.
	key = prodName + releaseName;
        pg = (ProcessGroup) ch_process.get(key);
	
	if (pg == null) {
	   ProcessParser parser = new ProcessParser();
	   pg = parser.getProcessGroup(prodName, releaseName);
	   ch_process.put(key, pg);
	}
        boolean isv_exist = false;
	boolean ncv_exist = false;
	
	// find components containing 'componentName - ISV'
        if (ProcessManager.vsi) {
	   try {
	       isvvec = pg.getComponent(componentName + " - ISV");
	       isv_exist = true;
	   } catch (Exception ne) {
	       isv_exist = false;
	   }
	   try {
	       ncvec = pg.getComponent(componentName);
	       ncv_exist = true;
	   } catch (Exception ne) {
	       ncv_exist = false;
	   }
	   // merge the ISV components into the regular ones.
	   if (isv_exist == true && ncv_exist == true ) {
	       for (int j=0; j<isvvec.size(); j++) {
	           ncvec.addElement(isvvec.get(j));
	       }
	       vec = ncvec;
	   } 
	   else if (isv_exist == true) {
	       vec = isvvec;
	   }
	   else if (ncv_exist == true) {
	       vec = ncvec;
	   }
	   else if (isv_exist == false && ncv_exist == false) {
	       // let the lookup failure propagate to the caller
	       pg.getComponent(componentName);
	   }
        }
	else {
	    // Without vsi only the exact component name is used, and a lookup failure propagates.
	    vec = pg.getComponent(componentName);
	}
        return vec;    
    }

    /**
     * Return the a vector of Properties objects for the Process Group identified
     * by productName, releaseID and componentName if such a Process Group is found
     * in the license file.
     *
     * @param prop the Properties instance. Must have the following keys: <br>
     * product <br>release <br>component <br>
     * 
     * @return a vector of valid keys in the properties file for a Process Group 
     *         identified by productName, releaseID and componentName.  
     *
     * @exception ProcessException is thrown if the Process Group can not be found.
     */
    public static Vector vgetProperties(Properties prop)throws ProcessException
    {
      if( groupInfo == null ) {
          ProcessParser p = new ProcessParser();
          groupInfo = p.getProcessGroup(prop.getProperty("product"), prop.getProperty("release"));
      }
      // Collects each matching component's properties in component order.
      Vector pvec = groupInfo.getComponent(prop.getProperty("component"));
      Vector outVec = new Vector();
      for(int i=0; i < pvec.size(); i++) {
          Process pt = (Process)pvec.get(i);
          outVec.add(pt.getProperties());
      }
      return outVec;
    }
      
      /**
       * Returns null instead of throwing when the file cannot be parsed or the product and release
       * are absent; only non-null groups are cached.
       */
      public static ProcessGroup getProcessGroup(String prod, String rel) throws ProcessException
      {
	  // search the data cache first.
          ProcessGroup pg = (ProcessGroup) ch_process.get(prod + rel);
          if( pg == null ) {
             try {
      	         ProcessParser parser = new ProcessParser(); 
      	         pg = parser.getProcessGroup(prod, rel);
		 if( pg != null ) 
		     ch_process.put(prod+rel, pg);
             } catch(ProcessException pe) {
     	         pg = null;
             }
          }
          return pg;
      }

      public static String toDisplay()
      {
          return toDisplay(false);
      }

      /**
       * Parses the license file on every call without using ch_process; with validIpOnly,
       * components whose isValidIP is false are left out.
       */
      public static String toDisplay(boolean validIpOnly)
      {
         ProcessGroup pg = null;
         Process process = null;
         List pg_vecVSI = null;
         String s_buf= "\n";
         ProcessParser parser = new ProcessParser();

         try {
             // reading the lic file returns a list of ProcessGroup objects.
             pg_vecVSI = parser.getProcessGroupList();
         }catch(Exception pe) {
             // A parse failure returns this text as the report instead of throwing.
             return "Error: License file has been tampered.";
         }

	 for(int i = 0; i < pg_vecVSI.size(); i++) {
	     pg = (ProcessGroup)pg_vecVSI.get(i);
	     List componentList = pg.getComponentList();
	     for (int j=0; j<componentList.size(); j++) {
		 try {
		     process = (Process)componentList.get(j);
		     if( validIpOnly ) {
			 boolean invalidIpFlag = process.isValidIP();
				if( invalidIpFlag )
				    s_buf = s_buf + "Product Name    : " + pg.getProduct() + "\n";
				else 
				    continue;
		     }else { 
			 s_buf = s_buf +  "Product Name    : " + pg.getProduct() + "\n";
		     }
		
		     s_buf = s_buf + " Component      : " + process.getComponent() + "\n";
		     s_buf = s_buf + " Release        : " + pg.getRelease() + "\n";
		     s_buf = s_buf + " IP Address     : " + process.getIP() + "\n";
		     s_buf = s_buf + " Expiration Date: " + process.getExpiration() + "\n";
		     if( ProcessManager.vsi ) {  // display company for polaris.
                       Object obj = process.getKeyValue("company");
                       if( obj != null ) {
			 s_buf = s_buf + " Company         : " + process.getKeyValue("company") + "\n";
                       }
                     }
                     else {
                       Object obj = process.getKeyValue("licensee");
                       if( obj != null ){
			 s_buf = s_buf + " Licensee       : " + process.getKeyValue("licensee") + "\n";
                       }
                     }
		     s_buf = s_buf + " Signature      : " + process.getKeyValue("signature") + "\n";
		 }
		 catch (Exception e) {
		    // A component that throws is skipped, though lines already appended for it stay in the
		    // report.
		    continue;
		 }	      
	     }
         }
         return s_buf;
      }

      /**
       * Accepts "export" or "domestic" in any case after trimming, returning the lowercase form,
       * so " Domestic " yields "domestic"; a missing or other value throws.
       */
      public static String netCheckStrength() throws Exception
      {
	  String filename = "/weblogic/SystemInfo";
	  String result = null;
	  // properties file is either 'export' or 'domestic'
	  final String export = "export";
	  final String domest = "domestic";
          // The Class object is resolved on first use and kept in processManagerClass.
          if(ProcessManager.processManagerClass == null) {
             processManagerClass = ProcessManager.loadClass("com.bea.utils.misc.ProcessManager");
         }
	  // The leading slash makes the resource name absolute, resolved from the root of the
	  // classpath.
	  InputStream infile = processManagerClass.getResourceAsStream(filename);
	  Properties props = new Properties();
	  props.load(infile);
	  String check = props.getProperty("ssl_strength");
	  if (check != null) {
	      check = check.trim();
	  }
	  if (check != null && check.equalsIgnoreCase(export)) {
	      result = export;
	  } else if (check != null && check.equalsIgnoreCase(domest)) {
	      result = domest;
	  }
	  else throw new Exception("Invalid strength.");
	  return result;
      }

      private static Class processManagerClass;

      /**
       * Has the same effect as passing a File to memCheck, for callers that use the
       * Properties-only overloads.
       */
      public static void setNonDefaultFile(File f) {
          ProcessUtil.setNonDefaultLicLocation(f);
      }

      static Class loadClass(String pClassname) {
          try {
              return Class.forName(pClassname);
          } 
          catch(java.lang.ClassNotFoundException e) {
              // The checked exception becomes an unchecked NoClassDefFoundError that keeps it as
              // its cause.
              throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
          }
      }
}
