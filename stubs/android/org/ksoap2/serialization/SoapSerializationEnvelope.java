// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope); written from the project's
// callers: writes bodyOut as a SOAP 1.1/1.2 request and parses the reply into bodyIn.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	/**
	 * dotNet is never read in this stub, so setting it does not change the request. In ksoap2,
	 * setting it changes how the body is written for .NET services.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public Object getResponse() throws SoapFault
	{
		SoapObject so = (SoapObject) bodyIn;
		return so == null || so.getPropertyCount() == 0 ? null : so.getProperty(0);
	}

	public byte[] request() throws IOException
	{
		boolean v12 = version == VER12;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope")
				.append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
				.append(v12 ? " xmlns:c=\"http://www.w3.org/2003/05/soap-encoding\" xmlns:v=\"http://www.w3.org/2003/05/soap-envelope\""
						: " xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append("><v:Header /><v:Body>");
		SoapObject so = (SoapObject) bodyOut;
		write(sb, so.name, so, " xmlns=\"" + so.namespace + "\" id=\"o0\" c:root=\"1\"", v12);
		return sb.append("</v:Body></v:Envelope>").toString().getBytes("UTF-8");
	}

	private void write(StringBuilder sb, String name, Object v, String attrs, boolean v12)
	{
		sb.append('<').append(name).append(attrs);
		if (v == null)
		{
			sb.append(v12 ? " i:nil=\"true\" />" : " i:null=\"true\" />");
			return;
		}
		if (v instanceof SoapObject)
		{
			SoapObject so = (SoapObject) v;
			sb.append('>');
			for (int i = 0; i < so.names.size(); i++)
			{
				String n = so.names.get(i);
				Object c = so.values.get(i);
				String a = "";
				if (c instanceof SoapObject)
					a = n.indexOf(':') > 0 ? " xmlns:" + n.substring(0, n.indexOf(':')) + "=\"" + ((SoapObject) c).namespace + "\""
							: " xmlns=\"" + ((SoapObject) c).namespace + "\"";
				write(sb, n, c, a, v12);
			}
		} else if (v instanceof KvmSerializable)
		{
			KvmSerializable k = (KvmSerializable) v;
			sb.append('>');
			for (int i = 0; i < k.getPropertyCount(); i++)
			{
				PropertyInfo pi = new PropertyInfo();
				k.getPropertyInfo(i, new Hashtable(), pi);
				write(sb, pi.name, k.getProperty(i), "", v12);
			}
		} else
		{
			String t = v instanceof Integer ? "int" : v instanceof Boolean ? "boolean" : "string";
			sb.append(" i:type=\"d:").append(t).append("\">").append(v.toString().replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;"));
		}
		sb.append("</").append(name).append('>');
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException
	{
		XmlPullParserFactory f = XmlPullParserFactory.newInstance();
		f.setNamespaceAware(true);
		XmlPullParser p = f.newPullParser();
		p.setInput(in, null);
		while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("Body"))
			if (p.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("no SOAP Body");
		if (p.nextTag() != XmlPullParser.START_TAG)
			return;
		if (p.getName().equals("Fault"))
		{
			String msg = null;
			while (p.next() != XmlPullParser.END_TAG || !p.getName().equals("Fault"))
				if (p.getEventType() == XmlPullParser.START_TAG && (p.getName().equals("faultstring") || p.getName().equals("Text")))
					msg = p.nextText();
			// A Fault body makes parse, and with it HttpTransportSE.call, throw here. ksoap2
			// instead stores the fault in bodyIn and throws it from getResponse.
			throw new SoapFault(msg);
		}
		bodyIn = read(p, null, true);
	}

	private Object read(XmlPullParser p, String itemType, boolean complex) throws IOException, XmlPullParserException
	{
		String type = itemType, arr = null;
		boolean nil = false;
		for (int i = 0; i < p.getAttributeCount(); i++)
		{
			String n = p.getAttributeName(i), v = p.getAttributeValue(i);
			if (n.equals("type"))
				type = v.substring(v.indexOf(':') + 1);
			else if (n.equals("arrayType"))
				arr = v.substring(v.indexOf(':') + 1, v.indexOf('['));
			else if (n.equals("nil") || n.equals("null"))
				nil = v.equals("true") || v.equals("1");
		}
		boolean isArray = arr != null || "Array".equals(type);
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		Vector<Object> vec = new Vector<Object>();
		StringBuilder text = new StringBuilder();
		int ev;
		while ((ev = p.next()) != XmlPullParser.END_TAG)
		{
			if (ev == XmlPullParser.START_TAG)
			{
				String n = p.getName();
				Object c = read(p, arr, false);
				if (isArray)
					vec.add(c);
				else
					so.addProperty(n, c);
			} else if (ev == XmlPullParser.TEXT)
				text.append(p.getText());
		}
		if (nil)
			return null;
		if (isArray)
			return vec;
		if (complex || so.getPropertyCount() > 0)
			return so;
		String s = text.toString();
		if ("int".equals(type) || "short".equals(type))
			return Integer.valueOf(s.trim());
		if ("boolean".equals(type))
			return Boolean.valueOf(s.trim().equals("true") || s.trim().equals("1"));
		return s;
	}
}
