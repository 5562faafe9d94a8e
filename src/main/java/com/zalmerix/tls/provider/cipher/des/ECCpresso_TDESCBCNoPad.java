/*
 * Selects the TDES branch of the parent's CBC no-padding cipher.
 */
package com.zalmerix.tls.provider.cipher.des;

public class ECCpresso_TDESCBCNoPad extends ECCpresso_DESCBCNoPad{
	public ECCpresso_TDESCBCNoPad(){
		super("TDES");
	}
}
