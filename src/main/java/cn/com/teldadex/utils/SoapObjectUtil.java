/*
 * Creates the pojo through its public no-argument constructor, then copies each SOAP property onto
 * the public field whose name matches, converting the text to the field's type.
 */
package cn.com.teldadex.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Maps the properties of a SoapObject onto the same-named public fields of a pojo.
 */
public class SoapObjectUtil
{
	public static <T> T soapToPojo(Class<T> c, SoapObject so) throws Exception
	{
		if (so == null)
			return null;
		T pojo = c.newInstance();
		for (int i = 0; i < so.getPropertyCount(); i++)
		{
			PropertyInfo pi = new PropertyInfo();
			so.getPropertyInfo(i, pi);
			Object v = so.getProperty(i);
			Field f = null;
			// An exact name wins; failing that, the first case-insensitive match is kept.
			for (Field x : c.getFields())
				if (x.getName().equals(pi.name) || f == null && x.getName().equalsIgnoreCase(pi.name))
					f = x;
			// Static or final fields and nested objects that have properties are skipped; an empty
			// nested object counts as an empty value.
			if (f == null || (f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || v instanceof SoapObject
					&& ((SoapObject) v).getPropertyCount() > 0)
				continue;
			Class<?> t = f.getType();
			// Numbers and booleans read the trimmed text and strings the raw text: " 12 " gives
			// int 12 but String " 12 "; empty text gives 0 or false, non-numeric text throws, and
			// fields of other types keep their defaults.
			String s = v == null || v instanceof SoapObject ? "" : v.toString().trim();
			if (t == String.class)
				f.set(pojo, v == null ? null : v instanceof SoapObject ? "" : v.toString());
			else if (t == int.class || t == Integer.class)
				f.set(pojo, s.length() == 0 ? 0 : Integer.parseInt(s));
			else if (t == long.class || t == Long.class)
				f.set(pojo, s.length() == 0 ? 0L : Long.parseLong(s));
			else if (t == double.class || t == Double.class)
				f.set(pojo, s.length() == 0 ? 0d : Double.parseDouble(s));
			else if (t == boolean.class || t == Boolean.class)
				f.set(pojo, s.equalsIgnoreCase("true") || s.equals("1"));
		}
		return pojo;
	}
}
