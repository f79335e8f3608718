/*
 * The six-argument call sends the prepared envelope through HttpTransportSE and leaves the reply
 * in it; failures surface as IOException or XmlPullParserException.
 */
package cn.com.teldadex.http;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transport for getValidateByAll (SOAP 1.2); the extra arguments repeat the request's properties.
 */
public class HttpTransportSEForUser extends HttpTransportSE
{
	public HttpTransportSEForUser(String url)
	{
		super(url);
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope, String mcode, String username, String pwd,
			String version) throws IOException, XmlPullParserException
	{
		// Two arguments select the inherited call, not this overload, so there is no recursion.
		call(soapAction, envelope);
	}
}
