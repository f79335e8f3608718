// Stands in for the ksoap2 library (org.ksoap2.transport.Transport); written from the project's callers.
package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Transport
{
	/**
	 * Never read in this stub. In ksoap2, setting it makes call keep requestDump and responseDump.
	 */
	public boolean debug;
	protected String url;

	public Transport(String url)
	{
		this.url = url;
	}

	public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException;
}
