/*
 * Both methods send the envelope through the inherited two-argument call, so the request must be
 * fully built in the envelope beforehand and the reply is read from the envelope afterwards;
 * network and XML parsing errors reach the caller.
 */
package cn.com.teldadex.http;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transport for canReg and regUser1 (SOAP 1.2); the extra arguments repeat the request's properties.
 */
public class HttpTransportSEForReg extends HttpTransportSE
{
	public HttpTransportSEForReg(String url)
	{
		super(url);
	}

	public void cancall(String soapAction, SoapSerializationEnvelope envelope, String username, String version)
			throws IOException, XmlPullParserException
	{
		call(soapAction, envelope);
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope, String username, String pwd, String email,
			String phoneNumber, String address, String mcode, String version) throws IOException, XmlPullParserException
	{
		call(soapAction, envelope);
	}
}
