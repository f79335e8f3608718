// Stands in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE); written from the project's callers:
// POSTs the envelope over HttpURLConnection and parses the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport
{
	public HttpTransportSE(String url)
	{
		super(url);
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] body = env.request();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Only these headers go out; ksoap2 also sends a User-Agent and Accept-Encoding: gzip, and
		// unzips a gzip reply.
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		if (env.version == SoapEnvelope.VER12)
			c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
		else
		{
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		}
		c.setFixedLengthStreamingMode(body.length);
		OutputStream os = c.getOutputStream();
		os.write(body);
		os.close();
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		if (in == null)
			throw new IOException("HTTP " + c.getResponseCode());
		try
		{
			env.parse(in);
		} finally
		{
			in.close();
			c.disconnect();
		}
	}
}
