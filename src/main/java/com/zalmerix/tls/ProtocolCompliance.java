package com.zalmerix.tls;

public interface ProtocolCompliance {

  /**
   * Sets the ProtocolNumbers to a particular draft use the constructor to specify 
   * how to modify the ProtocolNumbers object.
   * @param pn The ProtocolNumbers to set the ProtocolNumbers in.
   * @return   The modified ProtocolNumbers object.
   */
   public ProtocolNumbers setSuite( ProtocolNumbers pn );
}
