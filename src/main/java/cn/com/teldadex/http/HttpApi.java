/*
 * Wraps the reader's SOAP web service in static calls that build a request, send it over ksoap2
 * and turn the reply into app objects. Most calls follow one pattern: name the operation under
 * nameSpace, add the shared "version" and an empty "u" parameter, attach the current user as a
 * "tns:User" child, send to url, then read the "<method>Result" property from envelope.bodyIn. The
 * static user, filled by checkUser, regUser or getValidateByAll, is shared by every call. Replies
 * come back as nested SoapObjects mapped through SoapObjectUtil, or as JSON strings parsed with
 * Gson or org.json. Set versionName and Mcode before the first call, because every request and the
 * placeholder user read them.
 */
package cn.com.teldadex.http;

import android.util.Log;

import cn.com.teldadex.SpaceApplication;
import cn.com.teldadex.pojo.AllStats;
import cn.com.teldadex.pojo.PayInfo;
import cn.com.teldadex.pojo.PayInfoSingle;
import cn.com.teldadex.pojo.PictureAddress;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.WzInfo;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkmllist;
import cn.com.teldadex.pojo.bookbkpzInfo;
import cn.com.teldadex.utils.SoapObjectUtil;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static state and static methods, so every caller shares one endpoint, one version
 * string and one current user.
 */
public class HttpApi
{
	/**
	 * Sent as the "version" parameter on nearly every request; it stays null until the caller
	 * assigns it.
	 */
	public static String versionName;
	// 正式地址
	public static final String URL_DX = "http://www.mag-reader.example/";
	public static final String URL_LT = "http://www1.mag-reader.example/";
	public static final String URL_JY = "http://www2.mag-reader.example/";

	/**
	 * Filled by setNetType from the constants above and left empty until then; nothing in this
	 * class reads it.
	 */
	public static String BOOKANURL = "";

	/**
	 * Serves two roles: the XML namespace of every request element, and the prefix of the
	 * SOAPAction header. For method "getNotice" the action is nameSpace + "getNotice".
	 */
	public static String nameSpace = "http://www.mag-reader.example/";

	/**
	 * Copied into the placeholder user that checkUser builds, so it must be set before the first
	 * authenticated call.
	 */
	public static String Mcode = "";
	/**
	 * Endpoint used by every call except callWS, which takes its own address as an argument.
	 */
	private static String url = "https://www.mag-reader.example/mobile/readerService.asmx";

	/**
	 * Gson maps camelCase field names to lower-case underscore keys, so a field byMonth would read
	 * the JSON key "by_month"; Date fields use the given pattern. getAllSortStats and getImg_new
	 * adjust keys or fields because of this policy.
	 */
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * The current session user, shared by all calls and sent in the "tns:User" child. A successful
	 * login or registration replaces it; checkUser swaps null for a placeholder.
	 */
	public static User user = null;

	/**
	 * Sets BOOKANURL from a numeric network type, then always resets url to the single service
	 * endpoint, whatever the type.
	 */
	public static void setNetType(int type)
	{
		// 1=电信；3=联通；4=江阴
		switch (type)
		{
		// The codes match the comment above: 1, 3 and 4 each pick one base address.
		case 1:
			BOOKANURL = URL_DX;
			break;
		// Type 2 and any unlisted value leave BOOKANURL as it was.
		case 2:
			break;
		case 3:
			BOOKANURL = URL_LT;
			break;
		case 4:
			BOOKANURL = URL_JY;
			break;
		}
		url = "https://www.mag-reader.example/mobile/readerService.asmx";
	}

	/**
	 * Shortcut that sends the request as SOAP 1.1.
	 */
	public static SoapObject getWebSerivceResult(String method, HashMap<String, Object> params, boolean ischeckuser) throws Exception
	{
		return getWebSerivceResult(method, params, SoapEnvelope.VER11, ischeckuser);
	}

	/**
	 * Generic request builder that the thinner wrappers use (getNotice, getCanRead_New, getCanDL,
	 * getImg_new). The caller reads "<method>Result" from the returned body. Exceptions from the
	 * transport propagate unchanged.
	 */
	public static SoapObject getWebSerivceResult(String method, HashMap<String, Object> params, int SoapVer, boolean ischeckuser)
			throws Exception
	{
		// SOAPAction is namespace plus method name, the same form every method in this class
		// builds by hand.
		String SOAP_ACTION = nameSpace + method;

		Transport ht;
		// Authenticated calls go through the HttpTransportSEForRR transport, the others through
		// plain ksoap2 HttpTransportSE. The debug flag makes ksoap2 keep the request and response
		// text.
		if (ischeckuser)
			ht = new HttpTransportSEForRR(url);
		else
			ht = new HttpTransportSE(url);
		ht.debug = true;

		SoapObject soapReq = new SoapObject(nameSpace, method);
		// HashMap iteration order is unspecified, so parameters are added to the request in no
		// fixed order.
		Iterator<String> it = params.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			Object value = params.get(key);
			soapReq.addProperty(key, value);
		}

		// Runs even when ischeckuser is false, so the first call of any kind fixes the placeholder
		// user.
		user = checkUser(user);

		// The user travels as a "u" property inside a "tns:User" child of the request body, after
		// the ordinary parameters.
		if (ischeckuser)
		{
			SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
			headNameStr.addProperty("u", user);
			soapReq.addSoapObject(headNameStr);
		}

		// dotNet set to true makes ksoap2 write the request in the form ASMX services expect; the
		// service is addressed as .NET here.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapVer);
		// 设置该步骤必须
		envelope.dotNet = true;
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);

		// Blocks on the network, so callers must not run it on Android's main thread.
		ht.call(SOAP_ACTION, envelope);

		// bodyIn is the whole parsed response body, not the single result value. A body that is
		// not a SoapObject makes this cast throw ClassCastException.
		return (SoapObject) envelope.bodyIn;
	}

	/**
	 * Stand-alone call against any namespace and endpoint; it does not use url, user or
	 * versionName. Unlike the other methods it returns envelope.getResponse(), the first child of
	 * the response body, instead of the whole body.
	 */
	public static SoapObject callWS(String nameSpace, String methodName, Map properties, String wsdl) throws IOException, XmlPullParserException
	{
		String SOAP_ACTION = nameSpace + methodName;
		SoapObject request = new SoapObject(nameSpace, methodName);
		SoapObject soapResult = null;

		// A null or empty map sends the operation with no parameters.
		if (properties != null && !properties.isEmpty())
		{
			Iterator iterator = properties.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
				request.addProperty(entry.getKey().toString(), entry.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);// 创建SoapSerializationEnvelope对象，并指定Soap版本号
		envelope.dotNet = true;
		envelope.bodyOut = request; // 这里注意哈，是设置bodyOut属性，而不是setOutputSoapObject()方法，

		HttpTransportSE androidHT = new HttpTransportSE(wsdl);
		try
		{
			// Transport and parse errors are logged under their type name and rethrown, so callers
			// still see the original exception.
			androidHT.call(SOAP_ACTION, envelope);
		} catch (IOException e)
		{
			Log.e("IOException:", e.getMessage());
			throw e;
		} catch (XmlPullParserException e1)
		{
			Log.e("XmlPullParserException", e1.getMessage());
			throw e1;
		}

		try
		{
			// getResponse throws SoapFault when the server answered with a fault; a plain
			// primitive result would fail the cast to SoapObject instead.
			soapResult = (SoapObject) envelope.getResponse();
		} catch (SoapFault e)
		{
			Log.e("SoapFault", e.getMessage());
			throw e;
		}
		return soapResult;
	}

	/**
	 * Checks whether a username is free. Every failure is swallowed: network errors, a missing
	 * property or a wrong type all print a stack trace and return false, so false also means
	 * "could not check".
	 */
	public static boolean canReg(String username)
	{
		String method = "canReg";// WS的方法
		String SOAP_ACTION = nameSpace + method;

		// Uses the HttpTransportSEForReg transport; its cancall takes the username and version as
		// well as the envelope.
		HttpTransportSEForReg ht = new HttpTransportSEForReg(url);
		ht.debug = true;

		SoapObject soapReq = new SoapObject(nameSpace, method);// 调用方法请求创建soap消息体 参数1 标签的命名空间 参数2 标签的名称

		soapReq.addProperty("username", username);// 添加给标签设置属性值
		soapReq.addProperty("version", versionName);

		// Registration, login and the update check use SOAP 1.2, while the browsing calls use 1.1.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		// 设置该步骤必须
		envelope.dotNet = true;
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);// 请求参数为soapReq的方法

		boolean resultSOAP = false;
		try
		{
			ht.cancall(SOAP_ACTION, envelope,username,versionName);
			SoapObject sb = (SoapObject) envelope.bodyIn;
			// Reads the answer by position, as the second property of the body (index 1), not by
			// name, and unboxes it as Boolean.
			resultSOAP = (Boolean) sb.getProperty(1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return resultSOAP;
	}


	/**
	 * Registers an account through "regUser1" and replaces the shared user with the server's
	 * reply. On failure the exception is printed and rethrown, and user keeps its previous value.
	 */
	public static User regUser(String username, String pwd, String email, String phoneNumber, String address, String mcode) throws Exception
	{
		String method = "regUser1";// WS的方法
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForReg ht = new HttpTransportSEForReg(url);
		ht.debug = true;
		
		SoapObject soapReq = new SoapObject(nameSpace, method);  

		soapReq.addProperty("username",username);
		soapReq.addProperty("pwd",pwd);
		soapReq.addProperty("email",email);
		soapReq.addProperty("phoneNumber", phoneNumber);
		soapReq.addProperty("address",address);
		soapReq.addProperty("mcode",mcode);
		soapReq.addProperty("version", versionName);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        
		envelope.dotNet = true;
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);

		try
		{
			// This transport's call receives every field next to the envelope, so the argument
			// order must match the order in which it consumes them.
			ht.call(SOAP_ACTION, envelope,username,pwd,email,phoneNumber,address,mcode,versionName);

			SoapObject sb = (SoapObject) envelope.bodyIn;
			// As in canReg, the payload is the property at index 1, mapped into User by
			// SoapObjectUtil; from then on the authenticated calls send this user in their header.
			user = SoapObjectUtil.soapToPojo(User.class, (SoapObject) sb.getProperty(1));
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return user;
	}

	/**
	 * Logs in with machine code, username and password, and stores the returned User as the shared
	 * session user. Errors are printed and rethrown, with user unchanged.
	 */
	public static User getValidateByAll(String mcode, String userName, String pwd) throws Exception
	{
		String method = "getValidateByAll";// WS的方法
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForUser ht = new HttpTransportSEForUser(url);
		ht.debug = true;
		
		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("mcode", mcode);
		soapReq.addProperty("username", userName);
		soapReq.addProperty("pwd", pwd);
		soapReq.addProperty("version", versionName);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		try
		{
			ht.call(SOAP_ACTION, envelope,mcode,userName,pwd,versionName);

			SoapObject sb = (SoapObject) envelope.bodyIn;
			// Overwrites the shared user only after the call and the mapping both succeed.
			user =  SoapObjectUtil.soapToPojo(User.class, (SoapObject) sb.getProperty(1));
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return user;
	}

	/**
	 * Returns the user it was given, or a fresh placeholder when that is null. Callers assign the
	 * result back to the static field, so the placeholder is created once and then reused until a
	 * login replaces it.
	 */
	private static User checkUser(User user)
	{
		if (user == null)
		{
			// The placeholder is marked invalid, with uid "0" and the Mcode current at creation; a
			// later change to Mcode does not reach an existing placeholder.
			user = new User();
			user.IsValid = false;
			user.Username = "reader-single-user";
			user.Mcode = Mcode;
			user.Uid = "0";
			// Also published to SpaceApplication.cache_user, so other parts of the app see the
			// same placeholder.
			SpaceApplication.cache_user = user;
		}
		return user;
	}
	
	/**
	 * Asks the service about updates for versionName and returns the raw "checkUpdateResult" text,
	 * which the caller interprets. Failures are printed and rethrown.
	 */
	public static String checkForUpdate() throws Exception
	{
		String method = "checkUpdate";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForUPD ht = new HttpTransportSEForUPD(url);
		ht.debug = true;
		
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("version", versionName);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		String json = "";
		try
		{
			// This transport uses call1, which takes three fixed "test" values before the version.
			ht.call1(SOAP_ACTION, envelope,"test","test","test",versionName);
			SoapObject sb = (SoapObject) envelope.bodyIn;
			// Reads the result by name; a missing property makes getProperty throw, which is
			// rethrown like any other failure.
			json = sb.getProperty("checkUpdateResult").toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return json;
	}
	
	/**
	 * Fetches the notice text through the generic builder with the user header. A non-string
	 * result fails the cast.
	 */
	public static String getNotice() throws Exception
	{	
		HashMap<String, Object> params = new HashMap<String, Object>();
		// "u" is always sent empty; the real user rides in the "tns:User" child that
		// getWebSerivceResult adds.
		params.put("u", "");
		params.put("version", versionName);
		SoapObject sb = getWebSerivceResult("getNotice", params,true);	
		return (String) sb.getProperty("getNoticeResult");
	}

	//新的阅读权限
	public static int getCanRead_New(String list_id) throws Exception
	{
		// Asks the server for a read-permission code for one list id; the Integer is unboxed, so a
		// missing result throws instead of returning a default.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("u", "");
		params.put("version",versionName);
		params.put("listid", list_id);
		SoapObject sb = getWebSerivceResult("canRead_new", params, true);
		return (Integer) sb.getProperty("canRead_newResult");
	}

	//新的下载权限
	public static int getCanDL(String list_id) throws Exception
	{
		// Same request shape as getCanRead_New, against "canDL"; the caller gets the raw integer
		// code.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("u", "");
		params.put("version",versionName);
		params.put("listid", list_id);
		SoapObject sb = getWebSerivceResult("canDL", params, true);
		return (Integer) sb.getProperty("canDLResult");
	}


	/**
	 * Fetches the ranking list. Each item is mapped twice: once into bookbklistInfo, then its
	 * nested "pzInfo" child into bookbkpzInfo, which is attached to the item. The same two-step
	 * mapping repeats in every list method below.
	 */
	public static List<bookbklistInfo> getRankList() throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();

		String method = "getRankList";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		// The user is resolved before the header is built, because the header embeds it.
		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method);  
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);

		// Builds the "tns:User" child by hand, the same way getWebSerivceResult does.
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		// The result is expected to arrive as a Vector of SoapObjects; an empty Vector gives an
		// empty list.
		Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getRankListResult");
		for (int i = 0; i < vec.size(); i++)
		{
			bookbklistInfo pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, vec.elementAt(i));
			
			SoapObject soapObj = vec.elementAt(i);
			// An item without a "pzInfo" child gives null here, and the cast and mapping depend on
			// how SoapObjectUtil treats null.
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) soapObj.getProperty("pzInfo"));
			pojo.pzInfo = pz;
			pojos.add(pojo);
		}

		return pojos;
	}

	/**
	 * Hot list; the request, transport and item mapping match getRankList, and only the operation
	 * and result names differ.
	 */
	public static List<bookbklistInfo> getHotList() throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();

		String method = "getHotList";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method);  
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getHotListResult");
		for (int i = 0; i < vec.size(); i++)
		{
			bookbklistInfo pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, vec.elementAt(i));
			
			SoapObject soapObj = vec.elementAt(i);
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) soapObj.getProperty("pzInfo"));
			pojo.pzInfo = pz;
			pojos.add(pojo);
		}

		return pojos;
	}

	/**
	 * Fetches the "getTJBK" list with the same two-step mapping of each item and its pzInfo.
	 */
	public static List<bookbklistInfo> getTJBK() throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();

		String method = "getTJBK";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method); // 调用方法请求创建soap消息体 参数1 标签的命名空间 参数2 标签的名称
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);// 请求参数为soapReq的方法
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<SoapObject> soapArray = (Vector<SoapObject>) sb.getProperty("getTJBKResult");
		for (int count = 0; count < soapArray.size(); count++)
		{
			bookbklistInfo Pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, soapArray.elementAt(count));
			
			SoapObject soapChild = soapArray.elementAt(count);
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) soapChild.getProperty("pzInfo"));
			Pojo.pzInfo = pz;
			pojos.add(Pojo);
		}

		return pojos;
	}

	/**
	 * Variant of getTJBK that calls "getTJBK_new" and reads "getTJBK_newResult"; the item mapping
	 * is the same.
	 */
	public static List<bookbklistInfo> getTJBK_new() throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();

		String method = "getTJBK_new";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method); // 调用方法请求创建soap消息体 参数1 标签的命名空间 参数2 标签的名称
		soapReq.addProperty("u", "");
		soapReq.addProperty("version",versionName);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);// 请求参数为soapReq的方法
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<SoapObject> soapArray = (Vector<SoapObject>) sb.getProperty("getTJBK_newResult");
		for (int count = 0; count < soapArray.size(); count++)
		{
			bookbklistInfo Pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, soapArray.elementAt(count));
			
			SoapObject soapChild = soapArray.elementAt(count);
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) soapChild.getProperty("pzInfo"));
			Pojo.pzInfo = pz;
			
			pojos.add(Pojo);
		}

		return pojos;
	}

	/**
	 * Overall statistics come back as one JSON string, which Gson maps into AllStats under the
	 * lower-case underscore naming policy.
	 */
	public static AllStats getAllStats() throws IOException, XmlPullParserException
	{
		String method = "getAllStats";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);
		// 调用方法请求创建soap消息体 参数1 标签的命名空间 参数2 标签的名称
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);// 请求参数为soapReq的方法
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;

		// toString of the result property gives the raw JSON text; a missing property makes
		// getProperty throw.
		String result = sb.getProperty("getAllStatsResult").toString();

		return gson.fromJson(result, AllStats.class);
	}

	/**
	 * Category statistics come back as a Vector of JSON strings, one per category, each parsed on
	 * its own.
	 */
	public static List<bookAllStats> getAllSortStats() throws Exception // 方法名称
	{
		List<bookAllStats> pojos = new ArrayList<bookAllStats>();
		String method = "getAllSortStats";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);

		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<String> vec = (Vector<String>) sb.getProperty("getAllSortStatsResult");// 返回结果的节点名称
		for (int i = 0; i < vec.size(); i++)
		{
			String str = vec.elementAt(i);
			// Lowers the two mixed-case keys so that lower-case keys can match under Gson's naming
			// policy; replaceAll treats these names as regular expressions with no special
			// characters. For example "sortImg4Pad" becomes "sortimg4pad".
			str = str.replaceAll("sortImg4Pad", "sortimg4pad");
			str = str.replaceAll("sortImg4phone", "sortimg4phone");

			bookAllStats pojo = gson.fromJson(str, bookAllStats.class);
			pojos.add(pojo);
		}

		return pojos;
	}

	/**
	 * Lists the items of one category id, with the same mapping of each item and its pzInfo.
	 */
	public static List<bookbklistInfo> getListBySortid(String sortid) throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();
		String method = "getListBySortid";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method);  
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("sortid", sortid);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn; 
		Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getListBySortidResult");
		for (int i = 0; i < vec.size(); i++)
		{
			bookbklistInfo pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, vec.elementAt(i));
			
			SoapObject soapObj = vec.elementAt(i);
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) soapObj.getProperty("pzInfo"));
			pojo.pzInfo = pz;
			pojos.add(pojo);
		}

		return pojos;
	}

	/**
	 * The "_new" operation for a category id; request and mapping match getListBySortid.
	 */
	public static List<bookbklistInfo> getListBySortid_new(String sortid) throws Exception // 方法名称
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();
		String method = "getListBySortid_new";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method); // 调用方法请求创建soap消息体 参数1 标签的命名空间 参数2 标签的名称
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("sortid", sortid); // 添加给标签设置属性值

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);// 请求参数为soapReq的方法

		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getListBySortid_newResult");
		for (int i = 0; i < vec.size(); i++)
		{
			bookbklistInfo pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, vec.elementAt(i));
			
			SoapObject soapObj = vec.elementAt(i);
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) soapObj.getProperty("pzInfo"));
			pojo.pzInfo = pz;
			pojos.add(pojo);
		}

		return pojos;
	}

	/**
	 * Creates an order and returns only its "orderNo" from the JSON reply. JSONException
	 * propagates when the reply is not JSON or has no orderNo.
	 */
	public static String geneOrder(String orderType, String price, String listid, String bkpzid) throws IOException, XmlPullParserException, JSONException
	{
		String method = "geneOrder";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("orderType", orderType);
		// The caller's price is sent under the service's name "totalFee".
		soapReq.addProperty("totalFee", price);
		soapReq.addProperty("listid", listid);
		soapReq.addProperty("bkpzid", bkpzid);
		soapReq.addProperty("version", versionName);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		//设置该步骤必须
		envelope.dotNet = true;
		
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		String result = (String) sb.getProperty("geneOrderResult");
		// org.json parses the string; getString throws when the key is missing.
		JSONObject json = new JSONObject(result);
		result = json.getString("orderNo");
		
		return result;
	}

	/**
	 * Reads the pricing options for one list id from a JSON string. Each field is copied with
	 * getString, so numbers arrive as their text, and any missing key throws JSONException before
	 * the object is returned.
	 */
	public static PayInfo getPayInfoByListid(String listid) throws Exception
	{
		String method = "getPayInfoByListid";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("listid", listid);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version",versionName);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;
		
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		String result = sb.getProperty("getPayInfoByListidResult").toString();
		
		PayInfo pay = new PayInfo();
		// The fields are filled in a fixed order; a missing key stops the copy and no partially
		// filled object is returned.
		JSONObject json = new JSONObject(result);
		pay.byHalf_Time = json.getString("byHalf_Time");
		pay.byHalfYear = json.getString("byHalfYear");
		pay.byMonth_Time = json.getString("byMonth_Time");
		pay.byQuat_Time = json.getString("byQuat_Time");
		pay.bySingle = json.getString("bySingle");
		pay.byYear = json.getString("byYear");
		pay.byYear_Time = json.getString("byYear_Time");
		pay.halfCnt = json.getString("halfCnt");
		pay.yearCnt = json.getString("yearCnt");
		pay.status = json.getString("status");
		
		return pay;
	}

	/**
	 * Pricing for the whole collection, parsed field by field like getPayInfoByListid; "errInfo"
	 * must be present as well, or getString throws.
	 */
	public static PayInfoSingle getPayInfoByAll() throws Exception
	{
		String method = "getPayInfoByAll";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);

		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		String result = sb.getProperty("getPayInfoByAllResult").toString();
		
		PayInfoSingle pay = new PayInfoSingle();
		JSONObject json = new JSONObject(result);
		pay.byMonth_Time = json.getString("byMonth_Time");
		pay.byYear_Time = json.getString("byYear_Time");
		pay.pzcnt = json.getString("pzcnt");
		pay.qscnt = json.getString("qscnt");
		pay.status = json.getString("status");
		pay.errInfo = json.getString("errInfo");
		
		return pay;
	}

	/**
	 * Returns one item with its pzInfo attached, read from a single result object instead of a
	 * list.
	 */
	public static bookbklistInfo getInfoBylistid(String listid) throws Exception
	{
		String method = "getInfoBylistid";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);
		
		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("listid", listid);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
	
		SoapObject sb = (SoapObject) envelope.bodyIn;
		// The result must be a SoapObject; a missing or primitive result fails here.
		SoapObject soapChild = (SoapObject) sb.getProperty("getInfoBylistidResult");
		bookbklistInfo pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, soapChild);
		
		SoapObject pzInfoSoap = (SoapObject) soapChild.getProperty("pzInfo");
		bookbkpzInfo pzInfoPojo = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, pzInfoSoap);
		pojo.pzInfo = pzInfoPojo;
		
		return pojo;
	}

	/**
	 * Returns the years available for one bkpzid as plain strings, copied from the result Vector
	 * in order.
	 */
	public static ArrayList<String> getAllYearByBkpzid(String bkpzid) throws Exception
	{
		ArrayList<String> years = new ArrayList<String>();
		String method = "getAllYearByBkpzid";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("bkpzid",bkpzid);
		
		// Here the user is resolved after the parameters are added; only the header depends on it,
		// so the order does not matter.
		user = checkUser(user);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<String> vec = (Vector<String>) sb.getProperty("getAllYearByBkpzidResult");
		// The enhanced for loop fails with NullPointerException if the result property is absent.
		for (String year : vec)
		{
			years.add(year);
		}
		
		return years;
	}

	/**
	 * Items of one bkpzid for one year, mapped with pzInfo like the other list methods.
	 */
	public static ArrayList<bookbklistInfo> getAllByYear_new(String year,String bkpzid)throws Exception
	{
		ArrayList<bookbklistInfo> book_list = new ArrayList<bookbklistInfo>();
		
		String method = "getAllByYear_new";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("year", year);
		soapReq.addProperty("bkpzid", bkpzid);
				
		user = checkUser(user);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getAllByYear_newResult");
		for (int i = 0; i < vec.size(); i++)
		{
			bookbklistInfo bookinfo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, vec.elementAt(i));
			
			SoapObject item = vec.elementAt(i);
			bookbkpzInfo bkpzinfo = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) item.getProperty("pzInfo"));
			bookinfo.pzInfo = bkpzinfo;
			book_list.add(bookinfo);
		}
		
		return book_list;
	}
	
	/**
	 * All items of one bkpzid regardless of year.
	 */
	public static List<bookbklistInfo> getAllByBkpzid(String bkpzid) throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();
		String method = "getAllByBkpzid";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method); 
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("bkpzid", bkpzid);

		user = checkUser(user);
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getAllByBkpzidResult");
		for (int i = 0; i < vec.size(); i++)
		{
			bookbklistInfo pojo = SoapObjectUtil.soapToPojo(bookbklistInfo.class, vec.elementAt(i));
			
			SoapObject item = vec.elementAt(i);
			bookbkpzInfo pz = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) item.getProperty("pzInfo"));
			pojo.pzInfo = pz;
			pojos.add(pojo);
		}
		
		return pojos;
	}

	/**
	 * Keyword search. It is the only list method that checks for an empty body first.
	 */
	public static List<bookbklistInfo> getListByKeyword(String key) throws Exception
	{
		List<bookbklistInfo> pojos = new ArrayList<bookbklistInfo>();
		String method = "getListByKeyword";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;

		user = checkUser(user);
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("key", key);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		// When the body has no properties, an empty list is returned instead of failing on a
		// missing result.
		if (sb.getPropertyCount() == 0)
			return pojos;
		Vector<SoapObject> soapArray = (Vector<SoapObject>) sb.getProperty("getListByKeywordResult");
		for (int count = 0; count < soapArray.size(); count++)
		{
			bookbklistInfo bookContent = SoapObjectUtil.soapToPojo(bookbklistInfo.class, soapArray.elementAt(count));
			
			SoapObject obj = soapArray.elementAt(count);
			bookbkpzInfo content = SoapObjectUtil.soapToPojo(bookbkpzInfo.class, (SoapObject) obj.getProperty("pzInfo"));
			bookContent.pzInfo = content;
			pojos.add(bookContent);
		}

		return pojos;
	}

	/**
	 * Returns the service's boolean read permission for one list id; the unboxing throws if the
	 * result is missing.
	 */
	public static boolean canRead(String listid) throws Exception
	{
		String method = "canRead";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);
		
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("listid", listid);
		
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		return (Boolean) sb.getProperty("canReadResult");
	}

	/**
	 * Fetches the detail for one list id. The base fields map through SoapObjectUtil, while the
	 * "mllist" child arrives as a Vector of JSON strings parsed one by one with Gson.
	 */
	public static bookbkInfo getbkInfoByID(String listid) throws Exception
	{
		String method = "getbkInfoByID";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("listid", listid);

		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		ht.call(SOAP_ACTION, envelope);
		
		SoapObject sb = (SoapObject) envelope.bodyIn;
		SoapObject soapchild = (SoapObject) sb.getProperty("getbkInfoByIDResult");
		
		bookbkInfo pojo = SoapObjectUtil.soapToPojo(bookbkInfo.class, soapchild);
		
		// Each "mllist" entry is a JSON string, not a SoapObject, so it goes through Gson rather
		// than SoapObjectUtil.
		Vector<String> mlVector = (Vector<String>) soapchild.getProperty("mllist");
		List<bookbkmllist> mllists = new ArrayList<bookbkmllist>();
		for (int i = 0; i < mlVector.size(); i++)
		{
			// Entries parse under the lower-case underscore policy, so keys must use that form to
			// fill fields.
			bookbkmllist mllist = gson.fromJson(mlVector.elementAt(i), bookbkmllist.class);
			mllists.add(mllist);
		}
		pojo.mllist = mllists;

		return pojo;
	}

	/**
	 * The "_new" operation with the same detail and "mllist" parsing as getbkInfoByID.
	 */
	public static bookbkInfo getbkInfoByID_new(String listid) throws Exception
	{
		String method = "getbkInfoByID_new";
		String SOAP_ACTION = nameSpace + method;

		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version",versionName);
		soapReq.addProperty("listid", listid);
		
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");// 设置soap的头信息
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;
		
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);

		ht.call(SOAP_ACTION, envelope);

		SoapObject sb = (SoapObject) envelope.bodyIn;
		SoapObject soapchild = (SoapObject) sb.getProperty("getbkInfoByID_newResult");
		
		bookbkInfo pojo = SoapObjectUtil.soapToPojo(bookbkInfo.class, soapchild);
		
		Vector<String> mlVector = (Vector<String>) soapchild.getProperty("mllist");
		List<bookbkmllist> ml_list = new ArrayList<bookbkmllist>();
		for (int i = 0; i < mlVector.size(); i++)
		{		
			bookbkmllist mllist = gson.fromJson(mlVector.elementAt(i), bookbkmllist.class);
			ml_list.add(mllist);
		}
		pojo.mllist = ml_list;
		 
		return pojo;
	}

	/**
	 * Fetches one page of WzInfo entries for a list id; page is sent as an int property.
	 */
	public static List<WzInfo> getwzInfobyPage(String listid, int page) throws Exception
	{
		List<WzInfo> pojos = new ArrayList<WzInfo>();
		String method = "getwzInfobyPage";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("listid", listid);
		soapReq.addProperty("page", page);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;
		
		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		// Transport errors are printed and rethrown. The inner handler returns the empty list only
		// if printing the stack trace itself throws.
		try
		{
			ht.call(SOAP_ACTION, envelope);
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			} catch (Exception exception)
			{
				exception.printStackTrace();
				return pojos;
			}
			throw e;
		}

		// Parsing errors, such as a missing result or a wrong type, take the same
		// print-and-rethrow path.
		try
		{
			SoapObject sb = (SoapObject) envelope.bodyIn;
			Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getwzInfobyPageResult");
			for (int i = 0; i < vec.size(); i++)
			{
				WzInfo pojo = SoapObjectUtil.soapToPojo(WzInfo.class, vec.elementAt(i));
				pojos.add(pojo);
			}
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			} catch (Exception exception)
			{
				exception.printStackTrace();
				return pojos;
			}
			throw e;
		}

		return pojos;
	}

	/**
	 * Same as getwzInfobyPage, but selects WzInfo entries by an order value instead of a page
	 * number.
	 */
	public static List<WzInfo> getwzInfobyOrder(String listid, int order) throws Exception
	{
		List<WzInfo> pojos = new ArrayList<WzInfo>();
		String method = "getwzInfobyOrder";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		
		user = checkUser(user);
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("listid", listid);
		soapReq.addProperty("order", order);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		// The error handling matches getwzInfobyPage: print, then rethrow.
		try
		{
			ht.call(SOAP_ACTION, envelope);
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			} catch (Exception exception)
			{
				exception.printStackTrace();
				return pojos;
			}
			throw e;
		}
		
		try
		{
			SoapObject sb = (SoapObject) envelope.bodyIn;
			Vector<SoapObject> vec = (Vector<SoapObject>) sb.getProperty("getwzInfobyOrderResult");
			for (int i = 0; i < vec.size(); i++)
			{
				WzInfo pojo = SoapObjectUtil.soapToPojo(WzInfo.class, vec.elementAt(i));
				pojos.add(pojo);
			}
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			} catch (Exception exception)
			{
				exception.printStackTrace();
				return pojos;
			}
			throw e;
		}
		return pojos;
	}
	
	/**
	 * Fetches the image addresses as one JSON string. Gson fills the object first, then five
	 * fields are read straight from the JSON.
	 */
	public static PictureAddress getImg_new() throws Exception
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("u", "");
		params.put("version", versionName);
		SoapObject sb = getWebSerivceResult("getImg_new", params, true);
		String json = sb.getProperty("getImg_newResult").toString();
		JSONObject jo = new JSONObject(json);

		// Under the naming policy a field such as topLogo reads the key "top_logo", so the
		// camelCase keys in this JSON would not fill those fields through Gson alone.
		PictureAddress add = gson.fromJson(json, PictureAddress.class);
		// jo.get throws JSONException if any of these five keys is missing.
		add.topLogo   = jo.get("topLogo").toString();
		add.magLogo   = jo.get("magLogo").toString();
		add.orgLogo	  = jo.get("orgLogo").toString();
		add.LoadingImg= jo.get("LoadingImg").toString();
		add.orgLogo_bg= jo.get("orgLogo_bg").toString();

		return  add;
	}

	/**
	 * Fetches one image address for a position type. Unlike the other methods it swallows every
	 * error and returns the empty string.
	 */
	public static String getImg(String positionType) throws Exception
	{
		String imgurl = "";
		String method = "getImg";
		String SOAP_ACTION = nameSpace + method;
		
		HttpTransportSEForRR ht = new HttpTransportSEForRR(url);
		ht.debug = true;
		// 调用方法请求创建soap消息体
		SoapObject soapReq = new SoapObject(nameSpace, method);
		soapReq.addProperty("u", "");
		soapReq.addProperty("version", versionName);
		soapReq.addProperty("positionType", positionType);
				
		user = checkUser(user);
		// 设置soap的头信息
		SoapObject headNameStr = new SoapObject(nameSpace, "tns:User");
		headNameStr.addProperty("u", user);
		soapReq.addSoapObject(headNameStr);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		// 设置该步骤必须
		envelope.dotNet = true;

		envelope.bodyOut = soapReq;
		envelope.setOutputSoapObject(soapReq);
		
		// A failed call is printed but not rethrown, so control reaches the read below with an
		// unfilled envelope.
		try
		{
			ht.call(SOAP_ACTION, envelope);
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			} catch (Exception exception)
			{
				exception.printStackTrace();
				return imgurl;
			}
		}

		// After a failed call bodyIn is null, the NullPointerException is caught and printed, and
		// imgurl stays "".
		try
		{
			SoapObject sb = (SoapObject) envelope.bodyIn;
			imgurl = (String) sb.getProperty("getImgResult");
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			} catch (Exception exception)
			{
				exception.printStackTrace();
				return imgurl;
			}
		}
		// Returns "" when anything failed, otherwise the service string, which may itself be null.
		return imgurl;
	}

	/**
	 * Upper-case digits, so the hex output uses A to F.
	 */
	public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Two characters per byte, high nibble first; an empty array gives an empty string.
	 */
	public static String toHexString(byte[] b)
	{ // byte to hex string
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++)
		{
			// Masking before the shift handles negative bytes. For 0xFF, stored as -1, (b & 0xf0)
			// is 0xF0 and >>> 4 gives 15, 'F'. For 0x3A the pair is '3' then 'A'.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Returns the 32-character upper-case hex MD5 of s, or an empty string if no MD5 provider
	 * exists. A null s throws NullPointerException.
	 */
	public static String md5(String s)
	{
		// byte to md5
		String md5StringResult = "";

		try
		{
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
			// input hashes its UTF-8 bytes.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			md5StringResult = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e)
		{
			// The exception is only printed; the caller gets "" and cannot tell it apart from a
			// real digest except by its length.
			e.printStackTrace();
		}
		return md5StringResult;
	}
}
