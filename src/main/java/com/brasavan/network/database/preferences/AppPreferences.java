/*
 * Keeps small app settings as key-value pairs in one private SharedPreferences file, with a static
 * getter and setter per key. Each call looks the file up again from the given Context rather than
 * holding a reference. Most setters write with commit, which blocks until the value is on disk;
 * setTermsAccepted uses apply, which returns at once and writes in the background. A getter
 * returns its default until a setter has stored the key.
 */
package com.brasavan.network.database.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	/**
	 * Every method goes through here, so all keys share the file "mypref"; renaming it would lose
	 * every stored value.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	public static boolean isReminder(Context context) {
		return getPreferences(context).getBoolean("reminder", false);
	}

	public static void setReminder(Context context, boolean isReminder) {
		// commit returns whether the write succeeded; that result is dropped here and in the other
		// setters.
		getPreferences(context).edit().putBoolean("reminder", isReminder).commit();

	}

	public static boolean isTermsAccepted(Context context) {
		return getPreferences(context).getBoolean("tandc", false);
	}

	public static void setTermsAccepted(Context context, boolean isAccepted) {
		// apply does not report failure, but a read right after it still sees the new value,
		// because the in-memory copy updates at once.
		getPreferences(context).edit().putBoolean("tandc", isAccepted).apply();

	}

	public static void setGcmRegistered(Context context, boolean isRegistered) {
		getPreferences(context).edit().putBoolean("gcmRegistered", isRegistered).commit();
    }

	public static boolean isUpgrade(Context context) {
		return getPreferences(context).getBoolean("upgrade", false);
	}

	public static void setUpgrade(Context context, boolean isUpgrade) {
		getPreferences(context).edit().putBoolean("upgrade", isUpgrade).commit();

	}

	public static boolean isCancellable(Context context) {
		// Defaults to true when the key was never stored, unlike most flags here, which default to
		// false.
		return getPreferences(context).getBoolean("cancellable", true);
	}

	public static boolean isDisconnected(Context context) {
		return getPreferences(context).getBoolean("Disconnected", false);
	}

	public static void setDisconnected(Context context, boolean isDisconnect) {
		getPreferences(context).edit().putBoolean("Disconnected", isDisconnect).commit();

	}

	public static boolean isAutoplay(Context context) {
		// Autoplay is on by default until setAutoplay(false) is stored.
		return getPreferences(context).getBoolean("autoplay", true);
	}

	public static void setAutoplay(Context context, boolean autoplay) {
		getPreferences(context).edit().putBoolean("autoplay", autoplay).commit();

	}

	public static String getGcmToken(Context context){
		// Returns null when no token has been stored.
		return getPreferences(context).getString("gcmToken",null);
	}

	public static void setGcmToken(Context context,String token){
		getPreferences(context).edit().putString("gcmToken",token).commit();
	}

	public static void setSessionTimeout(Context context, int time) {
		getPreferences(context).edit().putInt("session_timeout",time).commit();
	}


	public static long getOtpVerification(Context context) {
		// Read as a long with a default of 30; a value stored under this key as another type would
		// make the getter throw ClassCastException.
		return getPreferences(context).getLong("otp_varification",30);
	}


	public static void setDataSize(Context ctx,long size){
		getPreferences(ctx).edit().putLong("DataSize",size).commit();
	}

	public static int getAdTimeout(Context context){
			// Defaults to 10 until setAdTimeout stores a value; both methods use int, so the
			// stored type matches.
			return getPreferences(context).getInt("adTimeout",10);
	}

	public static void setAdTimeout(Context context, int time) {
		getPreferences(context).edit().putInt("adTimeout",time).commit();
	}

	public static String getWifiPassword(Context context){
		// Returns an empty string, not null, when nothing is stored; the same holds for the other
		// string getters here except getGcmToken and getLastPlayed.
		return getPreferences(context).getString("WifiPassword","");
	}
	public static void setWifiPassword(Context context,String wifiPassword) {
		getPreferences(context).edit().putString("WifiPassword",wifiPassword).commit();
	}


    public static void setPreroadVideos(Context context, String preroadVideos) {
        getPreferences(context).edit().putString("PreroadVideos",preroadVideos).commit();
    }

    public static String getPreroadVideos(Context context){
        return getPreferences(context).getString("PreroadVideos","");
    }

	public static void setPasswordExpiryTime(Context context, String passwordExpiryTime) {
		getPreferences(context).edit().putString("PasswordExpiryTime",passwordExpiryTime).commit();
	}

	public static void setPartner(Context context, String patner) {
		// The key is spelled "Patner", and getPartner reads the same spelling, so both must change
		// together. It is separate from the "registeredPartner" key.
		getPreferences(context).edit().putString("Patner",patner).commit();
	}
	public static void setRegId(Context context, String regId) {
		getPreferences(context).edit().putString("RegId",regId).commit();
	}

	public static String getRegId(Context context) {
		return getPreferences(context).getString("RegId","");
	}

	public static String getPartner(Context context) {
		return getPreferences(context).getString("Patner","");
	}


	public static void setPartnerCheck(Context context, String patnerCheck) {
		getPreferences(context).edit().putString("PatnerCheck",patnerCheck).commit();
	}

	public static void setCurrentPos(Context context, int pos){
		getPreferences(context).edit().putInt("CurrentPos",pos).commit();
	}
	public static int getCurrentPos(Context context){
		return getPreferences(context).getInt("CurrentPos",0);
	}

	public static String getServerDeviceId(Context context){
		return getPreferences(context).getString("serverDeviceId","");
	}

	public static void setServerDeviceId(Context context,String id){
        getPreferences(context).edit().putString("serverDeviceId",id).commit();
	}

	public static String getResumeData(Context context) {
		return getPreferences(context).getString("resumeData","");
	}

	public static void setResumeData(Context context, String resumeData){
		getPreferences(context).edit().putString("resumeData",resumeData).commit();
	}

	public static String getLastPlayed(Context context){
		// Returns a fixed greeting text until setLastPlayed stores a name.
		return getPreferences(context).getString("lastPlayed", "Thanks for downloading the app");
	}

	public static void setLastPlayed(Context context, String name){
		getPreferences(context).edit().putString("lastPlayed",name).commit();
	}

	public static boolean isReceiving(Context context) {
		return getPreferences(context).getBoolean("receiving", false);
	}

	public static void setReceiving(Context context, boolean receiving) {
		getPreferences(context).edit().putBoolean("receiving", receiving).commit();
	}

	public static int getAdIndex(Context context) {
		// Returns 0 when never stored; setAdIndex writes the same int key.
		return getPreferences(context).getInt("adIndex", 0);
	}

	public static void setAdIndex(Context context, int index) {
		getPreferences(context).edit().putInt("adIndex", index).commit();
	}

	public static void setEarphoneDisconnected(Context context, boolean disconnected) {
		getPreferences(context).edit().putBoolean("earphoneDisconnected", disconnected).commit();
	}

	public static String getRegisteredPartner(Context context) {
		return getPreferences(context).getString("registeredPartner", "");
	}

	public static void saveRegisteredPartner(Context context, String partner) {
		getPreferences(context).edit().putString("registeredPartner", partner).commit();
	}

	public static String getAdPlaylistJson(Context context) {
		// Reads the "discoverFolder" key, the same one saveDiscoverFolder writes, so the two
		// method names refer to one stored JSON string.
		return getPreferences(context).getString("discoverFolder", "");
	}

	public static void saveDiscoverFolder(Context context, String folderJson) {
		getPreferences(context).edit().putString("discoverFolder", folderJson).commit();
	}
}
