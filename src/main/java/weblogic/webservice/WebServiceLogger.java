/*
 * Reports web service, reliable messaging, JMS, SOAP, SMTP and tool events as fixed English lines
 * on standard error, switched by one static flag. Every method tests that flag, prints a constant
 * sentence when it is true, and otherwise only returns. No method reads its parameters, so handler
 * names, exceptions, ids and codes never reach the output, and braces such as {0} are printed
 * literally. The String return lets a call sit inside an expression or argument list. Apart from
 * the flag no state is shared, and calls need no particular order.
 */
package weblogic.webservice;

/**
 * <p>Logs web service messages to standard error when the
 * <code>weblogic.webservice.client.logging</code> system property is set.
 * Every method returns an empty string.</p>
 */   	
public class WebServiceLogger  {
 	
	 /**
	  * Boolean.getBoolean gives true only when the named system property exists and equals "true"
	  * ignoring case, so an unset or misspelt value leaves output off. The property is read once,
	  * when the class is initialized. No method here reads it again or assigns this field, so
	  * setting the property later in the same JVM has no effect.
	  */
	 private static boolean logging = Boolean.getBoolean("weblogic.webservice.client.logging");
	 
	
    /**
     * Output goes straight to System.err rather than through a logging framework, so where the
     * line ends up depends only on how the JVM's standard error is directed.
     */
    public static String logWebServiceStartup(){
    		if (logging)
			System.err.println ("The WebService subsystem has sucessfully started.");	
			
 		return "";			
    }
    
 
     /**
      * date and verb are accepted but not printed. The nine logInvalidHttpResponse variants print
      * the same sentence apart from "is" versus "was", so the output does not show which variant
      * was called.
      */
     public static String logInvalidHttpResponse1(String date, String verb){
	    	if (logging)
			System.err.println ("An IOException is thrown indicating an invalid HTTP response was provided.");			
	    			
 		return "";			
    }
    

 
     /**
      * Variants 2 and 3 share the (uri, dest) signature and identical text, so which one a caller
      * picks changes nothing on standard error.
      */
     public static String logInvalidHttpResponse2(String uri, String dest){
    	if (logging)
		System.err.println ("An IOException was thrown indicating an invalid HTTP response was provided.");			    			
 		return "";	
    }
    
  
     public static String logInvalidHttpResponse3(String uri, String dest){
		if (logging)
	    System.err.println ("An IOException was thrown indicating an invalid HTTP response was provided.");	
		    
	    			
 		return "";	
    }
    

 
     /**
      * Variant 4 takes the same parameters as 2 and 3 and differs only by printing "is" instead of
      * "was".
      */
     public static String logInvalidHttpResponse4(String uri, String dest){
    	if (logging)
		System.err.println ("An IOException is thrown indicating an invalid HTTP response was provided.");	
		    			
 		return "";	
    }
    

 
     /**
      * bytes and status arrive as Strings rather than numbers; neither appears in the printed
      * line.
      */
     public static String logInvalidHttpResponse5(String bytes, String status){
    	if (logging)
	    System.err.println ("An IOException was thrown indicating an invalid HTTP response was provided.");	
	    			
 		return "";	
    }
    
   
     /**
      * Variants 6 and 8 take no arguments and print exactly the same line; variant 9 differs only
      * by using "is".
      */
     public static String logInvalidHttpResponse6(){
		if (logging)
	    System.err.println ("An IOException was thrown indicating an invalid HTTP response was provided.");	
	    			
 		return "";	
    }
    
   
     /**
      * inputStr is dropped, so the text that was received is not shown.
      */
     public static String logInvalidHttpResponse7(String inputStr){
      if (logging)
	    System.err.println ("An IOException was thrown indicating an invalid HTTP response was provided.");	
	    			
 		return "";	
    }
    

    
     public static String logInvalidHttpResponse8(){
      if (logging)
	    System.err.println ("An IOException was thrown indicating an invalid HTTP response was provided.");	
	    			
 		return "";	
    }
    
   
     public static String logInvalidHttpResponse9(){
 		if (logging)
	    System.err.println ("An IOException is thrown indicating an invalid HTTP response was provided.");	
	    			
 		return "";	
    }
    
    
    /**
     * Unlike the HTTP response methods above, this reports a SOAPException about a header. It
     * takes no arguments, so the header itself is not reported.
     */
    public static String logInvalidHttpServerBinding1(){
    		if (logging)
			System.err.println ("A SOAPexception was thrown indicating an invalid HTTP header was provided.");	
			
 		return "";			
    }
    
    
    /**
     * The {0} in the text is printed as-is: s1, s2 and s3 are not substituted, so the output does
     * not name the property that held the bad value.
     */
    public static String logInvalidKeepAlive(String s1, String s2, String s3){
    		if (logging)
			System.err.println ("The system property {0} was not a valid number.");			
			
 		return "";			
    }
    
	
	/**
	 * Takes no id, unlike logXMLidrefIsUnknown, so only the fixed sentence is available.
	 */
	public static String logXMLidrefIsNull(){
			if (logging)
			System.err.println ("Adding a reference, the ID was found to be null. This value must be provided.");
			
 		return "";			
	}
	
	

	/**
	 * The unknown id passed in is not printed, so matching the message to a particular reference
	 * needs other context.
	 */
	public static String  logXMLidrefIsUnknown (String id){
			if (logging)
			System.err.println ("The XML stream has a reference to an unknown ID.");
			
 		return "";			
	}	
	
	
	/**
	 * Failure1 and Failure2 print identical text, so their call sites cannot be told apart on
	 * standard error.
	 */
	public static String logOpenXMLNodeStreamFailure1(){
			if (logging)
			System.err.println ("This XML stream was improperly opened.");
			
 		return "";			
	}
	
	
	public static String logOpenXMLNodeStreamFailure2(){
			if (logging)
			System.err.println ("This XML stream was improperly opened.");
			
 		return "";			
	}
	
	
	public static String logFailedStartNotFound(){
			if (logging)
			System.err.println ("The XML stream parser could not find the start element.");
			
 		return "";			
	}

	/**
	 * The element name received is not printed, so the line is the same whichever element was
	 * found instead.
	 */
	public static String logFailedNotAStartElement(String name){
			if (logging)
			System.err.println ("The start element was not found.");
			
 		return "";			
	}
	
	
	/**
	 * Pairs with logIgnoringDestroyException further down, which takes a Throwable where this
	 * takes a String arg; neither prints its arguments.
	 */
	public static String logIgnoringHandlerDestoryException(String handlerName, String arg){
			if (logging)
			System.err.println ("The handler class threw an exception from its destroy method.");
			
 		return "";			
	}
	
    
    
     public static String logZeroLengthHttpResponse(){
	    	if (logging)
			System.err.println ("The HTTP response had a Content-Length of 0.");			    			
 		return "";	
    }
    
  
     /**
      * code, resp and both ints are dropped; only the fixed EOF sentence is printed.
      */
     public static String logUnexpectedEOF(String code, String resp, int i1, int i2){
		if (logging)
	    System.err.println ("The HTTP response had an unexpected EOF.");	
		    
	    			
 		return "";	
    }
    

 
     /**
      * The parameter order (String, int, int, String) differs from logUnexpectedEOF's (String,
      * String, int, int), so each call must match its own signature.
      */
     public static String logUnexpectedHTTPVersion(String code, int i1, int i2, String resp){
    	if (logging)
		System.err.println ("The HTTP response had an unexpected version.");			    			
 		return "";	
    }
    
 
     /**
      * Prints the same unexpected-version sentence as logUnexpectedHTTPVersion, so a response that
      * is not SOAP and a bad HTTP version look alike in the output.
      */
     public static String logNotSOAPResponse(String code, String resp){
		if (logging)
	    System.err.println ("The HTTP response had an unexpected version.");		
		    
	    			
 		return "";	
    }
    
	
	/**
	 * This and the next three methods differ only in the handler callback their sentence names:
	 * destroy, handleRequest, handleResponse or handleFault.
	 */
	public static String logIgnoringDestroyException(String handlerName, Throwable thr){
			if (logging)
				System.err.println ("Exception in handler destroy() method.");
			// TBD add the parameters
 		return "";			
	}
	

	public static String logExceptionInRequestHandler(String handlerName, Throwable thr){
			if (logging)
				System.err.println ("Exception in handler handleRequest() method.");
			// TBD add the parameters
 		return "";			
	}
	
	
	public static String logExceptionInResponseHandler(String handlerName, Throwable thr){
			if (logging)
				System.err.println ("Exception in handler handleResponse() method.");
			// TBD add the parameters
 		return "";			
	}
	
	
	public static String logExceptionInFaultHandler(String handlerName, Throwable thr){
			if (logging)
				System.err.println ("Exception in handler handleFault() method.");
			// TBD add the parameters
 		return "";			
	}

	
 
     /**
      * The started, suspended and shut-down messages for the reliable agents take no arguments, so
      * each prints the same line on every call.
      */
     public static String logSAFStarted(){
      if (logging)
	    System.err.println ("Web Service reliable agents are started on the server.");
				
 		return "";	
    }
    
	
	public static String logSAFSuspended(){
			if (logging)
				System.err.println ("Web Service reliable agents are suspended.");
				
 		return "";			
	}	
	

	public static String logSAFShutdown(){
			if (logging)
				System.err.println ("Web Service reliable agents are shut down.");
				
 		return "";			
	}
	
	
	/**
	 * The Exception passed in is neither printed nor rethrown. Returning normally leaves the
	 * caller's own error handling as it was.
	 */
	public static String logErrorCreateSAF(Exception ex){
			if (logging)
				System.err.println ("Failed to create Web Service reliable agents.");
				
 		return "";			
	}
	
	
	public static String logRDNotSupported(){
			if (logging)
				System.err.println("The server does not support reliable SOAP messaging.");
				
 		return "";			
	}
	
	
	/**
	 * ex is ignored, so which recovered message failed is not recorded. The sentence itself warns
	 * that the request may not be delivered.
	 */
	public static String logFailedCreateContext(Exception ex){
			if (logging)
				System.err.println("Failed to create MessageContext after a SOAP message is recovered from the storage. This Web Service request may not be delivered.");
				
 		return "";			
	}

	
	public static String logFailedAccessStore(Exception ex){
			if (logging)
				System.err.println ("Failed to access the store for reliable delivery. The reliable delivery agent cannot start working.");
				
 		return "";			
	}

	
	/**
	 * No trace is printed: thr and parntLogName are ignored and only the fixed sentence appears.
	 */
	public static String logStackTrace(String parntLogName, Throwable thr){
			if (logging)
				System.err.println ("A stack trace for a previously logged message.");
				
 		return "";			
	}

	/**
	 * The JMS methods from here on take no arguments. Each sentence names the stage that failed,
	 * such as initial context, connection factory, destination or onMessage.
	 */
	public static String logJMSTopicNamingException(){
			if (logging)
				System.err.println ("A naming exception was thrown while obtaining the intial context.");
				
 		return "";			
	}
		
	public static String logJMSTopicFactoryException(){
			if (logging)
				System.err.println("A exception was thrown while obtaining the JMS connection factory.");
				
 		return "";			
	}
	
	public static String logJMSTopicContextException(){
			if (logging)
				System.err.println("A exception was thrown while obtaining the JMS initial context.");
				
 		return "";			
	}
	
	public static String logJMSTopicJMSException(){
			if (logging)
				System.err.println("A exception was thrown from the onMessage JMS.");
				
 		return "";			
	}

	/**
	 * The send-side methods cover naming, factory and destination failures in turn; each prints
	 * one fixed line.
	 */
	public static String logJMSSendNamingException(){
			if (logging)
				System.err.println("A naming exception was thrown from the JMS send message.");
				
 		return "";			
	}


	public static String logJMSSendFactoryException(){
			if (logging)
				System.err.println("A exception was thrown from JMS obtaining the initial factory.");
				
 		return "";			
	}


	public static String logJMSSendDestinationException(){
			if (logging)
				System.err.println("A exception was thrown from JMS sending to the destination.");
				
 		return "";			
	}


	/**
	 * The queue methods cover naming, factory and locate failures; the naming and factory texts
	 * are repeated by the Warning methods near the end.
	 */
	public static String logJMSQueueNamingException(){
			if (logging)
				System.err.println("A naming exception was thrown from JMS for this queue.");
				
 		return "";			
	}


	public static String logJMSQueueFactoryException(){
			if (logging)
				System.err.println("An exception was thrown from JMS obtaining the factory.");
				
 		return "";			
	}


	public static String logJMSQueueLocateException(){
			if (logging)
				System.err.println("A exception was thrown from JMS locating this queue.");
				
 		return "";			
	}

	
	/**
	 * The conversational-state methods come in a plain and a remote-exception form and take no
	 * arguments.
	 */
	public static String logConversationException(){
			if (logging)
				System.err.println("A exception was thrown getting the conversational state.");
				
 		return "";			
	}


	public static String logConversationRemoteException(){
			if (logging)
				System.err.println("A remote exception was thrown getting the conversational state.");
				
 		return "";			
	}

	
	/**
	 * Takes no arguments, so the exception raised in callReceive is not shown.
	 */
	public static String logClientDispatcherException(){
			if (logging)
				System.err.println("A exception was thrown from callReceive in the Client Dispatcher.");
				
 		return "";			
	}


	public static String logJAXMClientHandlerException(){
			if (logging)
				System.err.println("A exception was thrown from the client handler sending a JAXM message.");
				
 		return "";			
	}


	/**
	 * The client and server conversation handler methods differ only in the side named in the
	 * sentence.
	 */
	public static String logClientConversationSoapException(){
			if (logging)
				System.err.println("A SOAP exception was thrown from the client conversation handler.");
				
 		return "";			
	}


	public static String logServerConversationSoapException(){
			if (logging)
				System.err.println("A SOAP exception was thrown from the server conversation handler.");
				
 		return "";			
	}
	

	public static String logInvokeHandlerSoapException(){
			if (logging)
				System.err.println("A SOAP exception was thrown from the Invoke handler.");
				
 		return "";			
	}

	
	/**
	 * No URL is passed in, so the malformed endpoint address itself does not appear in the line.
	 */
	public static String logStubImplMalformedURLException(){
			if (logging)
				System.err.println("The target endpoint is a malformed URL.");
				
 		return "";			
	}


	/**
	 * The SOAP envelope and message methods that follow each name the reader, stream, content or
	 * MIME step where the exception was caught.
	 */
	public static String logSoapEnvelopeInputException(){
			if (logging)
				System.err.println("An unexpected exception was caught in the SOAP Envelope InputStream.");
				
 		return "";			
	}
	

	public static String logSoapEnvelopeReaderException(){
			if (logging)
				System.err.println("An unexpected exception was caught in the SOAP Envelope Reader.");
				
 		return "";			
	}


	public static String logSoapMessageContentException(){
			if (logging)
				System.err.println("A parse exception was caught in the SOAP Message content.");
				
 		return "";			
	}

	
	public static String logSoapMessageGetContentException(){
			if (logging)
				System.err.println("A parse exception was caught in the get SOAP Message content.");
				
 		return "";			
	}	

	
	public static String logSoapMessageMimeException(){
			if (logging)
				System.err.println("A messaging exception was caught processing MIME SOAP Message content.");
				
 		return "";			
	}	
	

	public static String logSoapMessageWriteMimeException(){
			if (logging)
				System.err.println("A messaging exception was caught writing MIME SOAP Message content.");
				
 		return "";			
	}


	/**
	 * setMustUnderstand and setActor failures each have their own method so the printed sentence
	 * names the header call involved.
	 */
	public static String logSoapHeaderMustUnderException(){
			if (logging)
				System.err.println("A SOAP header exception was caught in setMustUnderstand.");
				
 		return "";			
	}

	
	public static String logSoapHeaderActorException(){
			if (logging)
				System.err.println("A SOAP header exception was caught in setActor.");
				
 		return "";			
	}
	
	
	public static String logDDverifyStatelessNamingException(){
			if (logging)
				System.err.println("A Naming Exception was caught in the deployment descriptor verify.");
				
 		return "";			
	}

	
	/**
	 * The image and XML Source codec methods come in pairs, one for a messaging exception and one
	 * for an IOException.
	 */
	public static String logImageEncodingMessageException(){
			if (logging)
				System.err.println("A Message Exception was caught in the Image Encoding Codec.");
				
 		return "";			
	}
	

	public static String logImageEncodingIOException(){
			if (logging)
				System.err.println("A IO Exception was caught in the Image Encoding Codec.");
				
 		return "";			
	}
	

	public static String logXMLSourceEncodingMessageException(){
			if (logging)
				System.err.println("A Message Exception was caught in the XML Source Encoding Codec.");
				
 		return "";			
	}
	

	public static String logXMLSourceEncodingIOException(){
			if (logging)
				System.err.println("A IO Exception was caught in the XML Source Encoding Codec.");
				
 		return "";			
	}

		
	/**
	 * Takes no arguments, so the attribute and value that were rejected are not reported.
	 */
	public static String logSAFInvalidAttributeException(){
			if (logging)
				System.err.println("An InvalidAttributeValue Exception was caught trying to create the JMS Queue.");
				
 		return "";			
	}

	public static String logJMSCloseListenerException(){
			if (logging)
				System.err.println("A JMS Exception was caught when the listener was being closed.");
				
 		return "";			
	}
	
	public static String logComponentIntrospectorException(){
			if (logging)
				System.err.println("A Exception was caught when introspecting the component.");
				
 		return "";			
	}
		
	/**
	 * The JMS listener methods separate a naming failure while locating the transport from a JMS
	 * failure while creating the queue.
	 */
	public static String logJMSListenerNamingException (){
			if (logging)
				System.err.println("A Naming Exception was caught trying to locate the JMS transport.");
				
 		return "";			
	}

	public static String logJMSListenerJMSException(){
			if (logging)
				System.err.println("A JMS Exception was caught trying to create the JMS queue.");
				
 		return "";			
	}

	
	/**
	 * The onMessage methods separate SOAP and IO failures; neither receives the message that was
	 * being handled.
	 */
	public static String logJMSonMessageSOAPException(){
			if (logging)
				System.err.println("A SOAPException was caught in the onMessage listening to the JMS queue.");
				
 		return "";			
	}

	
	public static String logJMSonMessageIOException(){
			if (logging)
				System.err.println("An IOException was caught in the onMessage listening to the JMS queue.");
				
 		return "";			
	}
	

	/**
	 * The servlet base methods distinguish invoking the service, sending to the client and an
	 * authorization failure on send.
	 */
	public static String logServletBaseSoapException(){
			if (logging)
				System.err.println("A SOAPException was caught in the servlet base unable to invoke the service.");
				
 		return "";			
	}	

	
	public static String logServletBaseSoapSendException(){
			if (logging)
				System.err.println("A SOAPException was caught in the servlet base unable to send to the client.");
				
 		return "";			
	}	

	
	public static String logServletBaseSoapAuthException(){
			if (logging)
				System.err.println("A SOAPException was caught in the servlet base unauthorized to send to the client.");
				
 		return "";			
	}

	
	/**
	 * The Web Service servlet methods cover initialization, deployment descriptor processing and
	 * configuration, each with one fixed sentence.
	 */
	public static String logWebServiceServletException(){
			if (logging)
				System.err.println("An Exception was caught in the Web Service servlet initialization.");
				
 		return "";			
	}	

	
	public static String logWebServiceServletDDProcException(){
			if (logging)
				System.err.println("An Exception was caught in processing the Web Service deployment descriptor.");
				
 		return "";			
	}	
	
	
	public static String logWebServiceServletDDConfigException(){
			if (logging)
				System.err.println("An Exception was caught in configuration of the Web Service servlet.");
				
 		return "";			
	}
		

	/**
	 * Only prints: the current thread's interrupt status is neither read nor reset here.
	 */
	public static String logMailInterruptedException(){
			if (logging)
				System.err.println("An Interrupt Exception was caught waiting to send Mail from the queue.");
				
 		return "";			
	}		
	
	/**
	 * The SMTP methods cover a gateway error and IOExceptions from the quit, read and close steps.
	 */
	public static String logSMTPGatewayError(){
			if (logging)
				System.err.println("An error was reported from the SMTP Gateway.");
				
 		return "";			
	}		
	
	public static String logSMTPquitCommandIOException(){
			if (logging)
				System.err.println("An IOException was reported from the SMTP quit command.");
				
 		return "";			
	}		
	
	public static String logSMTPprocessReadIOException(){
			if (logging)
				System.err.println("An IOException was reported from the SMTP process read command.");
				
 		return "";			
	}		
	
	public static String logSMTPprocessCloseIOException(){
			if (logging)
				System.err.println("An IOException was reported from the SMTP process close command.");
				
 		return "";			
	}		

	/**
	 * The nine wsdlc methods form a three-by-three set: class, EJB and client generation, each
	 * with Binding, JAXRPC and IO variants.
	 */
	public static String logToolWsdlcClassBindingException(){
			if (logging)
				System.err.println("A Binding Exception was thrown while trying to generate the implementation class.");
				
 		return "";			
	}	

	public static String logToolWsdlcClassJAXRPCException(){
			if (logging)
				System.err.println("A JAXRPC Exception was thrown while trying to generate the implementation class.");
				
 		return "";			
	}	

	public static String logToolWsdlcClassIOException(){
			if (logging)
				System.err.println("A IOException was thrown while trying to generate the implementation class.");
				
 		return "";			
	}	

	public static String logToolWsdlcEJBBindingException(){
			if (logging)
				System.err.println("A Binding Exception was thrown while trying to generate the EJB implementation.");
				
 		return "";			
	}	

	public static String logToolWsdlcEJBJAXRPCException(){
			if (logging)
				System.err.println("A JAXRPC Exception was thrown while trying to generate the EJB implementation.");
				
 		return "";			
	}	

	public static String logToolWsdlcEJBIOException(){
			if (logging)
				System.err.println("A IOException was thrown while trying to generate the EJB implementation.");
				
 		return "";			
	}

	public static String logToolWsdlcClientBindingException(){
			if (logging)
				System.err.println("A Binding Exception was thrown while trying to generate the client implementation.");
				
 		return "";			
	}	

	public static String logToolWsdlcClientJAXRPCException(){
			if (logging)
				System.err.println("A JAXRPC Exception was thrown while trying to generate the client implementation.");
				
 		return "";			
	}	

	public static String logToolWsdlcClientIOException(){
			if (logging)
				System.err.println("A IOException was thrown while trying to generate the client implementation.");
				
 		return "";			
	}

	/**
	 * Takes no EJB name, so the line does not say which bean failed the compliance check.
	 */
	public static String logComplianceCheckerNamingException(){
			if (logging)
				System.err.println("A naming exception was thrown while trying to check compliance of the given EJB.");
				
 		return "";			
	}	

	/**
	 * The WSDL URL is not passed in, so the address that could not be read is not shown.
	 */
	public static String logDefinitionFactoryIOException(){
			if (logging)
				System.err.println("An IOException was thrown trying to access the WSDL at the given URL.");
				
 		return "";			
	}

	public static String logfileToStringIOException(){
			if (logging)
				System.err.println("An IOException was thrown converting the file to a string.");
				
 		return "";			
	}	


	/**
	 * Prints exactly the text of logJMSQueueNamingException; the Warning and Exception forms
	 * differ only in name, not in output or destination.
	 */
	public static String logJMSQueueNamingWarning(){
			if (logging)
				System.err.println("A naming exception was thrown from JMS for this queue.");
				
 		return "";			
	}


	/**
	 * Prints the same line as logJMSQueueFactoryException, so the two are indistinguishable on
	 * standard error.
	 */
	public static String logJMSQueueFactoryWarning(){
			if (logging)
				System.err.println("An exception was thrown from JMS obtaining the factory.");
				
 		return "";			
	}
	
	/**
	 * {0}, {1} and {2} are printed literally. webAppName, contextPath and arrayOfUris are not
	 * substituted, and arrayOfUris is a single String.
	 */
	public static String logSuccessfulDeployment(String webAppName, String contextPath, String arrayOfUris)
	{
		if (logging)
				System.err.println("Webservice for webapp named {0} contextPath {1} with webservices {2} has been initialized.");
			return "";
	}
	
	/**
	 * The exception text is not substituted for {0}. Nothing is thrown, which fits the sentence's
	 * statement that the webservice itself is unaffected.
	 */
	public static String logManagementException(String exception)
	{
		if (logging)
				System.err.println("An error occurred while registering this webservice for monitoring.  Though this does not affect the Webservice itself, monitoring information about it may be unavailable.  The specific error was {0}.");			
			return "";				
	}
	
	/**
	 * The placeholders appear as {1}, {0} and {2} in the sentence and are all printed literally;
	 * handlerName, className and e are not used.
	 */
	public static String logGlobalHandlerConfigurationException(String handlerName,
														 String className,
														 Exception e){
		if (logging)														 	
		System.err.println("An Error occurred while loading class {1} from handler {0} in global handler configuration.  Error is: {2}");

		return "";														 	
		}
	/**
	 * e is not printed, so {0} shows literally and the cause of the handler chain failure does not
	 * appear in the line.
	 */
	public static String logLoadGlobalConfigException(Exception e){
		if (logging)
		System.err.println("An Error occurred while loading global handler chain.  Error is: {0}");
		return "";														 	
		}
																 																						                                       
}
