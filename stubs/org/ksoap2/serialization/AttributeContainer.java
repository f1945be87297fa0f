// Stand-in for the ksoap2 library, written for this project: only the members the app calls.
package org.ksoap2.serialization;

// Common type of SoapObject and SoapPrimitive.
public interface AttributeContainer {
}
