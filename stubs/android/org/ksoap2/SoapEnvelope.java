// Stands in for the ksoap2 library (org.ksoap2.SoapEnvelope); written from the project's callers.
package org.ksoap2;

public class SoapEnvelope
{
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public int version;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version)
	{
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}
}
