// Stand-in for the ksoap2 library, written for this project: only the members the app calls.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
