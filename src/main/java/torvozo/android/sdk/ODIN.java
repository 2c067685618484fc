package torvozo.android.sdk;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class ODIN {

	/**
	 * ODIN-1: the lowercase hex SHA-1 of the device's ANDROID_ID, "" when the device has none.
	 */
	public static String getODIN1(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) return "";
		try {
			StringBuilder odin = new StringBuilder();
			// ISO-8859-1 gives one byte per char below 256; any failure in digesting or encoding
			// returns "", as a missing ID does.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("iso-8859-1"))) {
				// %02x keeps leading zeros, so the result is always 40 hex chars.
				odin.append(String.format("%02x", b));
			}
			return odin.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
