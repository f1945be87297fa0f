// Stand-in for the ksoap2 library, written for this project: only the members the app calls.
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object value;

	public String getName() {
		return name;
	}
}
