/*
 * Account record that ksoap2 reads and writes through KvmSerializable, which addresses the fields
 * by index 0 to 10 instead of by name. getProperty, getPropertyInfo and setProperty must keep the
 * same index order, and getPropertyCount must match it. Reordering one switch without the others
 * would put values under the wrong property names. The getters and setters are plain field access,
 * for code that does not go through SOAP.
 */
package cn.com.teldadex.pojo;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class User implements KvmSerializable {

	public String Mcode; // 刊物代码
	public String IP; // 机器IP
	public String Username; // 用户名
	public String Pwd; // 口令
	public String Uid; // 用户ID
	public String OrgId; // 机构ID
	public String Email; // 机构Email
	public String Nick; // 昵称
	public String serviceInfo; // 电话和电子邮件、图片地址
	public boolean IsValid; // 合法与否
	public String ErrInfo; // 错误描述

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getMcode() {
		return Mcode;
	}

	public void setMcode(String mcode) {
		Mcode = mcode;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getNick() {
		return Nick;
	}

	public void setNick(String nick) {
		Nick = nick;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public boolean getIsValid() {
		return IsValid;
	}

	public void setIsValid(boolean isValid) {
		IsValid = isValid;
	}

	public String getErrInfo() {
		return ErrInfo;
	}

	public void setErrInfo(String errInfo) {
		ErrInfo = errInfo;
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {

			case 0:
				return Mcode;
			case 1:
				return IP;
			case 2:
				return Username;
			case 3:
				return Pwd;
			case 4:
				return Uid;
			case 5:
				return OrgId;
			case 6:
				return Email;
			case 7:
				return Nick;
			case 8:
				return serviceInfo;
			case 9:
				return IsValid;
			case 10:
				return ErrInfo;
			default:
				return null;
		}
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indexed properties, 0 through 10, or ksoap2 will skip or
		// overrun them.
		return 11;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Mcode";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "IP";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Username";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Pwd";
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Uid";
				break;
			case 5:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "OrgId";
				break;
			case 6:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Email";
				break;
			case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Nick";
				break;
			case 8:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "serviceInfo";
				break;
			case 9:
				// Index 9 is the only boolean property, which matches the Boolean cast in
				// setProperty.
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "IsValid";
				break;
			case 10:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "ErrInfo";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object arg1) {
		// A null value is ignored, so the field keeps its old value rather than being cleared.
		if (null == arg1) {
			return;
		}
		switch (index) {
			case 0:
				// toString stores any value type as its string form.
				Mcode = arg1.toString();
				break;
			case 1:
				IP = arg1.toString();
				break;
			case 2:
				Username = arg1.toString();
				break;
			case 3:
				Pwd = arg1.toString();
				break;
			case 4:
				Uid = arg1.toString();
				break;
			case 5:
				OrgId = arg1.toString();
				break;
			case 6:
				Email = arg1.toString();
				break;
			case 7:
				Nick = arg1.toString();
				break;
			case 8:
				serviceInfo = arg1.toString();
				break;
			case 9:
				// This cast throws ClassCastException if the value is not a Boolean, for example
				// if it is a String "true".
				IsValid = (Boolean) arg1;
				break;
			case 10:
				ErrInfo = arg1.toString();
				break;

		}

	}
}
