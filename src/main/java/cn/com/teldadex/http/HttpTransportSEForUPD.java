/*
 * call1 sends the prepared envelope through the inherited two-argument call; the reply is then
 * read from the envelope, and network or XML parsing errors reach the caller.
 */
package cn.com.teldadex.http;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transport for checkUpdate (SOAP 1.2); the extra arguments repeat the request's properties.
 */
public class HttpTransportSEForUPD extends HttpTransportSE
{
	public HttpTransportSEForUPD(String url)
	{
		super(url);
	}

	public void call1(String soapAction, SoapSerializationEnvelope envelope, String mcode, String username, String pwd,
			String version) throws IOException, XmlPullParserException
	{
		call(soapAction, envelope);
	}
}
