// Stands in for the ksoap2 library (org.ksoap2.serialization.PropertyInfo); written from the project's callers.
package org.ksoap2.serialization;

public class PropertyInfo
{
	public static final Class STRING_CLASS = String.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;

	public Object type;
	public String name;
}
