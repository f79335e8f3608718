// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapObject); written from the project's callers.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject
{
	final String namespace, name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value)
	{
		names.add(name);
		values.add(value);
		return this;
	}

	public SoapObject addSoapObject(SoapObject so)
	{
		return addProperty(so.name, so);
	}

	public Object getProperty(int index)
	{
		return values.get(index);
	}

	public Object getProperty(String name)
	{
		int i = names.indexOf(name);
		if (i < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(i);
	}

	public int getPropertyCount()
	{
		return values.size();
	}

	public void getPropertyInfo(int index, PropertyInfo info)
	{
		info.name = names.get(index);
		Object v = values.get(index);
		// A null value leaves type null, where ksoap2 gives OBJECT_CLASS; ksoap2 also fills value
		// and namespace.
		info.type = v == null ? null : v.getClass();
	}
}
