/*
 * Reads the license file and turns its text into ProcessGroup objects. The first call on an
 * instance loads the group strings through ProcessParserHelper and keeps them in
 * processGroupStrList, so later calls reuse them. getProcessGroup finds one group by product and
 * release and builds a Process per component block, and getProcessGroupList does this for every
 * group found.
 */
package com.bea.utils.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

class ProcessParser 
{
    /**
     * Closed after the first read; later calls on the same instance use the kept group list
     * instead.
     */
    private InputStreamReader isr = null;
    private List processGroupStrList = null;

    ProcessParser(InputStreamReader isr) {
	this.isr = isr;
    }

    ProcessParser() {  
	this.isr = null;
    }
	
      List getProcessGroupList() throws ProcessException
     {
          getProcessGroupStrList();
          List pg_vec = null;
          ProcessGroup pg = null;
          int count = processGroupStrList.size();
          // Each group string is searched again by its product and release; when the file holds no
          // groups the method returns null, not an empty list.
          for(int i = 0; i < count; i++) {
                 String pstr = (String)processGroupStrList.get(i);
                 if( pg_vec == null )
                    pg_vec = new ArrayList();
                 pg = getProcessGroup(ProcessParserHelper.getProduct(pstr), ProcessParserHelper.getRelease(pstr));
                 pg_vec.add(pg);
          }
          return pg_vec;
      }

	private void getProcessGroupStrList() throws ProcessException 
	{
	try{
		if(processGroupStrList == null)
		{  
		    // Without a supplied reader the default license path from ProcessUtil is opened.
		    if( isr == null )
			isr = getProcessFileStream();
		    String result = ProcessParserHelper.inMemoryRemoveCommentBlocks(ProcessParserHelper.getChainedStr(isr));
		    processGroupStrList = ProcessParserHelper.getGroupList(result);
		}
	    } catch (Exception err) {
		// Any read or parse failure becomes one generic message, and the cause is dropped.
		throw new ProcessException("Exception occurred while reading the license file.");
	    }
	finally {
		// The reader is closed whether or not reading succeeded.
		if(isr!=null)try {isr.close();}catch(Exception ig){};
	    }
	}

      ProcessGroup getProcessGroup(String product, String release) throws ProcessException
      {
          getProcessGroupStrList();
          ProcessGroup pg = new ProcessGroup();
          String pstr = ProcessParserHelper.getGroup(product, release, processGroupStrList);
          // means no product and release found in lic file.
          if( pstr == null ) {
              throw new ProcessException("Error: Can not find: " + product + " " + release + " in the license file.");
          }

          String prodName = ProcessParserHelper.getProduct(pstr);
          String releaseName = ProcessParserHelper.getRelease(pstr);
          pg.setProduct(prodName);
          pg.setRelease(releaseName);

          List ctlist = ProcessParserHelper.getComponentList(pstr);
          Process process = null;
          for(int i = 0; i < ctlist.size(); i++) {
              Properties prop = ProcessParserHelper.getComponentProp((String)ctlist.get(i));
              process = new Process(prodName, releaseName );
              process.setProperties(prop);
              // Each Process gets its properties first, then a generation type derived from the
              // same properties.
              process.setGenType(ProcessUtil.getGenType(prop));
              pg.addComponent(process);
          }
          return pg;
     }

	private InputStreamReader getProcessFileStream() throws Exception
	{
		InputStreamReader is = null;
		try {
			File f = ProcessUtil.getProcessPathName();
			is = new InputStreamReader(new FileInputStream(f));
		} catch (Exception fe) {
			// Only the message of the original failure is kept.
			throw new Exception(fe.getMessage());
		}
	    return is;
	    }


}
