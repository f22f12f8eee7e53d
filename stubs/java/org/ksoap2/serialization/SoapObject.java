/* Stand-in for ksoap2's SoapObject (see org.ksoap2.SoapEnvelope): a named element with ordered properties. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String propertyName, Object value) {
		names.add(propertyName);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}
}
