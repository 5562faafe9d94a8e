/*
 * Puts square brackets around IPv6 literal hosts in bare host strings, host:port strings and URLs,
 * so the colons inside the address are not read as a port separator. isIPV6Address decides by the
 * string's shape alone, and convertIfIPV6URL and convertHostIfIPV6 use it to decide whether to
 * convert. convertToIPV6URL picks one of three private builders by the URL's form; each splits the
 * text at a colon into address and port and joins them again with brackets. No state is shared
 * between calls.
 */
package weblogic.utils.net;

import java.util.StringTokenizer;

/**
 * Provides convenience methods for dealing with IP based URL's in can forms
 *
 *
 **/
public class InetAddressHelper 
{
         
     /**
      * Does the url contain no square brackets [] then its is a ipv6 address
      **/
     public static boolean isIPV6Address(String url)
     {
         int startIndex = -1;

         
         // Rejects null, anything already bracketed, and user:password@host forms where a colon
         // follows the @. startIndex is assigned inside the test, and the || skips the colon check
         // when there is no @.
         if ((url != null) && (((startIndex = url.indexOf("@")) == -1) 
                               || (url.lastIndexOf(":") <= startIndex))  
             && (url.indexOf("[") == -1))
         {   
             if(url.indexOf("::") != -1)
                 return true;   

             if (url.indexOf(".") == -1)
             {
                 StringTokenizer tokenizer = new StringTokenizer(url, ":");
                 // Without a dot, four or more colon-separated groups mean IPv6: "fe80:0:0:1"
                 // gives 4 tokens and true, while "host:7001" gives 2 and false.
                 if(tokenizer.countTokens() > 3)
                     return true;
                 else
                     return false; 
             }                              
             else // Protocol Part (Maybe)and Pathpart also
                 return false;             
         }       
         else  //IPV4, IP V6 with the square brackets or userid/password case       
             return false;
     }

     public static String convertToIPV6URL(String url)
     {          
         int startIndex = -1;

         // url must not be null. Bracketed input, anything containing localhost, and text with no
         // colon are returned unchanged.
         if ( (url.indexOf("[") != -1)
              || (url.indexOf("localhost") != -1)
              || (url.indexOf(":") == -1) )
         {                  
             return url;            
         }
         else if( url.indexOf("corbaloc") != -1 )
         {
             return convertCorbaURL(url);
         }
         else
         {
             if((startIndex = url.indexOf("://")) == -1)                                
                   return convertHostPortURL(url);                                                       
               else                                        
                   return convertProtocolHostPortURL(url, startIndex);                                          
         }
     }                                           
   
     /**
	 * If the input URL is IP V6 then convert it to the correct format
	 */
     public static String convertIfIPV6URL(String url)
     {
         if(isIPV6Address(url))
             return convertToIPV6URL(url);
         else
             return url;
     }  

	 /**
      * Given a host ip address/hostname without a port
      * then this method converts converts that host to an IP V6 address.
      */
     public static String convertHostIfIPV6(String host)
     {
         // The whole host is wrapped without any port split, so "fe80::1" becomes "[fe80::1]".
         // Names that are not IPv6 come back unchanged.
         if(isIPV6Address(host) && (host.indexOf("[") == -1))
         {
             StringBuffer hostBuffer = new StringBuffer();
             hostBuffer.append("[");
             hostBuffer.append(host);
             hostBuffer.append("]");
             return hostBuffer.toString();                           
         }
         else
             return host;                  
     }
                    
     private static String convertHostPortURL(String url)
     {
         // The last colon is always taken as the port separator. For "fe80::1:7001/ctx" the
         // address is "fe80::1", the port ":7001" and the path "/ctx", giving
         // "[fe80::1]:7001/ctx".
         int portIndex = url.lastIndexOf(":");

         if(portIndex == -1)
             return url;

         int lastIndexSlash = url.indexOf("/"); // Path can be specified 
    
         if(lastIndexSlash == -1)
             lastIndexSlash = url.length();
       
         String hostStr = url.substring(0, portIndex);
         String port = url.substring(portIndex, lastIndexSlash);
   
         String path = ""; // Path is not specified
   
         if(lastIndexSlash < url.length())
             path = url.substring(lastIndexSlash, url.length());
                   
         StringBuffer buff = new StringBuffer();
        
         buff.append("[");
         buff.append(hostStr);
         buff.append("]");
         buff.append(port);
         buff.append(path);      
 
         return buff.toString();
     }           
      
     private static String convertProtocolHostPortURL(String url, int startIndex)
     {
         int portIndex = url.lastIndexOf(":");
          
         // The colon of "://" sits at startIndex, so if no colon comes later there is no port and
         // the URL is returned as is.
         if(portIndex <= startIndex) // Check for user id password port possiblity also
             return url;

         String path = "";
         int lastIndexSlash = url.lastIndexOf("/"); // Path can be specified
   
         if(lastIndexSlash > (startIndex + 3))
             path = url.substring(lastIndexSlash);
         else
             lastIndexSlash = url.length();
     
         String hostStr = url.substring( (startIndex + 3), portIndex);
         String protocol = url.substring(0, (startIndex + 3));
         String port = url.substring(portIndex, lastIndexSlash);
    
         StringBuffer buff = new StringBuffer();
         buff.append(protocol);
         buff.append("[");
         buff.append(hostStr);
         buff.append("]");
         buff.append(port);
         buff.append(path);
    
         return buff.toString();
     }                                     
      
     private static String convertCorbaURL(String url)
     {       
         // The first colon after "iiop" ends the prefix and the last colon starts the tail, so the
         // text between them is bracketed. "corbaloc:iiop:fe80::1:7001/Name" becomes
         // "corbaloc:iiop:[fe80::1]:7001/Name". If "iiop" is absent, the search starts at index 0.
         int portIndex = url.indexOf(":", (url.indexOf("iiop") + 1));
         int lastIndexSlash = url.lastIndexOf(":");
   
         String protocol = url.substring(0, (portIndex + 1) );
         String port = url.substring((portIndex + 1), lastIndexSlash);
         String hostStr = url.substring(lastIndexSlash);
   
         StringBuffer buff = new StringBuffer();
         buff.append(protocol);
         buff.append("[");
         buff.append(port);
         buff.append("]");
         buff.append(hostStr);
    
         return buff.toString();
     }
}
