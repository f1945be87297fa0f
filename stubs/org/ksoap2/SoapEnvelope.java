// Stand-in for the ksoap2 library, written for this project: only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public int version;
	// the request's body element
	public Object bodyOut;
	// the reply's first Body element, or a SoapFault
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
