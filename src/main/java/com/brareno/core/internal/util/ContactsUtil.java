package com.brareno.core.internal.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.brareno.base.PPBase;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.core.internal.model.Contacts;
import com.brareno.device.util.PPDeviceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's contacts (name and phone number), read once and sent to the server for friend mapping.
 */
public final class ContactsUtil {

	private static volatile List<Object> friends;

	private ContactsUtil() {
	}

	public static void initContacts() {
		List<Object> list = new ArrayList<Object>();
		Cursor cursor = PPBase.getAppContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> friend = new HashMap<String, String>();
				friend.put("name", cursor.getString(0));
				friend.put("phone_number", cursor.getString(1));
				list.add(friend);
			}
			cursor.close();
		}
		friends = list;
	}

	/**
	 * @return the contacts read by {@link #initContacts()}, null when there are none
	 */
	public static Contacts getPPContactsInfo() {
		if (friends == null || friends.isEmpty()) return null;
		Contacts contacts = new Contacts();
		contacts.friend.addAll(friends);
		return contacts;
	}

	public static Bitmap getContactsProfileImage(String phoneNumber) {
		ContentResolver resolver = PPBase.getAppContext().getContentResolver();
		Cursor cursor = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
				new String[] {ContactsContract.PhoneLookup._ID}, null, null, null);
		if (cursor == null) return null;
		try {
			if (!cursor.moveToFirst()) return null;
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
					Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(0)));
			try {
				return in == null ? null : BitmapFactory.decodeStream(in);
			} finally {
				PPStreamUtil.closeQuietly(in);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * The device's own number, without the Korean country code.
	 */
	public static String extractKorPhoneNumber(Context context) {
		return PPDeviceUtil.getMyNumber(context);
	}
}
