/*
 * Migrates a signed-in user from the preference layout read here into a UserBasicInfo. The session
 * cookie is stored as a hex string in "CookiePrefsFile"; it is turned back into bytes and
 * Java-deserialized into a SerializableHttpCookie, whose value becomes the sid. Profile fields are
 * then read from the default shared preferences. The old keys are removed only when both the
 * cookie and a non-empty user id were found. If either is missing, null is returned and nothing is
 * cleared.
 */
package com.aldelin.volunteer.hexi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.aldelin.mobile.library.framework.internet.okhttp.SerializableHttpCookie;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpCookie;

/**
 * 读取V3000以前版本旧存储方式中的用户登录信息 <br>
 * 读取结束后清除旧数据
 */
public class OldCacheUtils {

	public static UserBasicInfo readUserDataBeforeV3000() {
		// The empty default decodes to zero bytes, so the ObjectInputStream constructor throws and
		// decodeCookie returns null.
		String cookieStr = App.getApplication().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getString("cookie_sid", "");
		HttpCookie cookie = decodeCookie(cookieStr);
		if (cookie == null) {
			return null;
		}

		UserBasicInfo user = new UserBasicInfo();
		user.sid = cookie.getValue();

		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(App.getApplication());
		user.id = mSp.getString("user_id", null);
		if (TextUtils.isEmpty(user.id)) {
			return null;
		}

		user.createDate = 0;
		user.headerUrl = mSp.getString("user_header_url", null);
		user.nickName = mSp.getString("user_nick_name", "");
		user.sex = mSp.getString("user_gender", "");
		user.mobile = mSp.getString("user_mobile", "");
		user.address = mSp.getString("user_address", null);
		user.identityCard = mSp.getString("identityCard", null);
		user.birth = mSp.getString("birth", null);
		user.nation = mSp.getString("nation", null);
		// certifiedType was stored as a long and is narrowed to int here.
		user.certifiedType = (int) mSp.getLong("certifiedType", 0L);
		user.pcUserId = mSp.getString("pcUserId", null);
		user.pcUserName = mSp.getString("pcUserName", null);
		// Organisation ids and the score were stored as strings and are parsed here. A non-numeric
		// value throws NumberFormatException out of this method.
		user.cityOrgId = Long.parseLong(mSp.getString("cityOrgId", "0"));
		user.cityOrgName = mSp.getString("cityOrgName", null);
		user.cityDepartmentNo = mSp.getString("cityDepartmentNo", null);
		user.orgId = Long.parseLong(mSp.getString("orgId", "0"));
		user.orgName = mSp.getString("orgName", null);
		user.departmentNo = mSp.getString("departmentNo", null);
		user.streetOrgId = Long.parseLong(mSp.getString("streetOrgId", "0"));
		user.streetOrgName = mSp.getString("streetOrgName", null);
		user.streetdepartmentNo = mSp.getString("streetdepartmentNo", null);
		user.messageSwit = mSp.getInt("key_push_switch", 0);
		user.score = Integer.parseInt(mSp.getString("userScore", "0"));
		user.inviteCode = mSp.getString("inviteCode", null);
		user.inviteState = 0;
		// Clearing runs only after every field has been read, so an exception during reading
		// leaves the stored data in place.
		clearUserDataBeforeV3000();
		return user;
	}

	private static void clearUserDataBeforeV3000() {
		// commit writes synchronously, so the removals are persisted before the user object is
		// returned.
		App.getApplication().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).edit().remove("cookie_sid").commit();
		PreferenceManager.getDefaultSharedPreferences(App.getApplication()).edit()
				.remove("user_id")
				.remove("user_header_url")
				.remove("user_nick_name")
				.remove("user_gender")
				.remove("user_mobile")
				.remove("user_address")
				.remove("certifiedType")
				.remove("pcUserId")
				.remove("pcUserName")
				.remove("cityOrgId")
				.remove("cityOrgName")
				.remove("cityDepartmentNo")
				.remove("orgId")
				.remove("orgName")
				.remove("departmentNo")
				.remove("streetOrgId")
				.remove("streetOrgName")
				.remove("streetdepartmentNo")
				.remove("key_push_switch")
				.remove("userScore")
				.remove("inviteCode")
				.remove("identityCard")
				.remove("birth")
				.remove("nation")
				.commit();
	}

	/**
	 * Any IOException or ClassNotFoundException during deserialization leaves cookie null, and
	 * null is returned.
	 */
	private static HttpCookie decodeCookie(String encodedCookie) {
		byte[] bytes = hexStringToByteArray(encodedCookie);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		HttpCookie cookie = null;
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			cookie = ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}

		return cookie;
	}

	private static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// Each pair of hex characters forms one byte, high nibble first: "4a" gives (4 << 4) + 10
		// = 74. The input is expected to have an even number of characters.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
}
