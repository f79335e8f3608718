/*
 * Adds nothing to HttpTransportSE; it only fixes the service url at construction.
 */
package cn.com.teldadex.http;

import org.ksoap2.transport.HttpTransportSE;

/**
 * Transport for the VER11 calls that carry the tns:User element.
 */
public class HttpTransportSEForRR extends HttpTransportSE
{
	public HttpTransportSEForRR(String url)
	{
		super(url);
	}
}
