/*
 * Holds one package's fields as strings and turns server responses into lists of these objects.
 * parsePackageList and parseSecondJsonResponse read two JSON formats, isSuccessResponse checks
 * only the JSON status, and parseAvailableMinutes reads a text response split on <br/>. Each of
 * them first empties the list the caller passes, so that list is the shared output and is never
 * merged with earlier contents. Fields are package-private so the listeners and the fragment read
 * them directly. md5Hash is a separate helper that turns a nonce, user and password into a
 * lowercase hex MD5 digest.
 */
package com.elvalio.itelmobiledialer.packages;

import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSelectionObject {

	/**
	 * Kept as a string; callers that need a number parse it themselves.
	 */
	String packageId;

	/**
	 * groupName, autoRenew and availableMins start as "" rather than null, because not every
	 * parser sets them. groupName is set only by parseSecondJsonResponse, and availableMins only
	 * by parsePackageList and parseAvailableMinutes.
	 */
	String groupName = "";
	String groupId;
	/**
	 * Set only by parseSecondJsonResponse, which copies the same JSON value into packageValue too.
	 */
	String totalPackageValue;
	String autoRenew = "";
	String activationDate;
	String deActivationDate;
	String validityPeriod;
	String packageMinutes;
	String packageMins;
	String thumbnail;
	/**
	 * Read as a double by the balance check and compared with the account balance, so it needs to
	 * be numeric text for that check to work.
	 */
	String packageValue;
	String packageName;

	String packageType;
	String unUsedMinutes;
	String availableMins = "";
	String unUsedBalance;
	String subtitle;
	
	private String className = PackageSelectionObject.class.getSimpleName();

	public String getPackageName() {
		return packageName;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDeactivationTime() {
		return deActivationDate;
	}

	public String getPackageValidity() {
		return validityPeriod;
	}

	public String getRemainingMins() {
		return unUsedMinutes;
	}

	/**
	 * The minutes of a subscribed package (parsePackageList).
	 */
	public String getPackageMin() {
		return packageMins;
	}

	/**
	 * The minutes of an available package (parseSecondJsonResponse).
	 */
	public String getPackageMins() {
		return packageMinutes;
	}

	/**
	 * The list is cleared first. Status "0" fills it, and any other status or a JSON error returns
	 * false.
	 */
	public static boolean parsePackageList(String response,
			ArrayList<PackageSelectionObject> packageSelectionList) {
		// Clearing first means a null or failed response leaves no stale entries from an earlier
		// call.
		packageSelectionList.clear();

		System.out.println("1st " + response);
		
		if (response != null) {

			try {
				JSONObject jsonObj = new JSONObject(response);

				// Trimmed, so " 0 " also counts as success. A missing "status" key throws
				// JSONException and gives false.
				String status = jsonObj.getString("status").trim();

				if (status.equals("0")) {

					//get JSONArray
					JSONArray jsonArray = jsonObj.getJSONArray("response");
					
					// Every key read below is required: one missing key in any element throws, and
					// the method returns false with only the earlier elements in the list.
					for(int i = 0; i<jsonArray.length(); i++){
						Log.e("Response", i+"");
						JSONObject singleObj = jsonArray.getJSONObject(i);
						PackageSelectionObject packageSelectionObject = new PackageSelectionObject();
						
						packageSelectionObject.thumbnail = singleObj.getString("thumbnail");
						packageSelectionObject.groupId = singleObj.getString("groupID");
						packageSelectionObject.packageId = singleObj.getString("packageID");
						packageSelectionObject.unUsedMinutes = singleObj.getString("unUsedMin");
						packageSelectionObject.availableMins = singleObj.getString("availableMins");
						packageSelectionObject.packageType = singleObj.getString("packageType");
						packageSelectionObject.packageMins = singleObj.getString("packageMins");
						packageSelectionObject.packageValue = singleObj.getString("packageValue");
						packageSelectionObject.deActivationDate = singleObj.getString("deActivationTime");
						packageSelectionObject.subtitle = singleObj.getString("subtitle");
						packageSelectionObject.packageName = singleObj.getString("packageName");
						packageSelectionObject.validityPeriod = singleObj.getString("validity");
						packageSelectionObject.activationDate = singleObj.getString("activationTime");
						packageSelectionObject.unUsedBalance = singleObj.getString("unUsedBalance");
						
						packageSelectionList.add(packageSelectionObject);
					}

				} else {
					return false;
				}

			} catch (JSONException e) {
				// The list holds only the entries parsed before the error.
				Log.e("Connection Manager", "Json parsing error: "
						+ e.getMessage());
				return false;
			}

		} else {
			Log.e("Connection Manager", "Couldn't get json from server.");
			return false;
		}

		return true;
	}

	/**
	 * Only the status is read; the list is just emptied. Status "0" gives true, and a JSON error
	 * gives false.
	 */
	public static boolean isSuccessResponse(String response,
			ArrayList<PackageSelectionObject> packageSelectionList) {
		// The list is emptied even though this method never adds to it, so passing a display list
		// wipes what it held.
		packageSelectionList.clear();

		System.out.println("1st " + response);
		if (response != null) {

			try {
				JSONObject jsonObj = new JSONObject(response);

				String status = jsonObj.getString("status").trim();

				// Only the exact trimmed text "0" is success; "1", "" or "00" all give false.
				if (status.equals("0")) {
					return true;
				}
				else
					return false;

			} catch (JSONException e) {
				Log.e("Connection Manager", "Json parsing error: "
						+ e.getMessage());
				return false;
			}

		} else {
			Log.e("Connection Manager", "Couldn't get json from server.");
			return false;
		}

	}

	/**
	 * Reads a text response rather than JSON. The response must not be null, because split is
	 * called on it at once. Nothing is returned, so a failed parse shows up only as an empty list.
	 */
	public static void parseAvailableMinutes(String response,
			ArrayList<PackageSelectionObject> packageSelectionList) {
		packageSelectionList.clear();

		System.out.println("2nd " + response);
		// Example: "a<br/>b<br/>Gold,5,d1,d2,1<br/>100 min<br/>50 SMS" splits into 5 parts. Only
		// part 2 holds the package fields, so parts 0 and 1 are ignored. With 2 or fewer parts,
		// the list stays empty.
		String[] details = response.split("<br/>");

		if (details.length > 2) {

			// extract package information
			String[] packageInformation = details[2].split(",");
			
			// Name, value, activation and deactivation are required, so fewer than 4 comma fields
			// leave the list empty.
			if (packageInformation.length < 4) {
				/*Parsing fails*/
				return;
			}

			PackageSelectionObject packageSelection = new PackageSelectionObject();
			packageSelection.packageName = packageInformation[0];
			packageSelection.packageValue = packageInformation[1];
			packageSelection.activationDate = packageInformation[2];
			packageSelection.deActivationDate = packageInformation[3];
			System.out.println("setingDeactTime "+packageInformation[3]);
			// The 5th field (autoRenew) and the 6th field (availableMins) are optional. When
			// absent, the fields keep their "" defaults.
			if(packageInformation.length > 4)
				packageSelection.autoRenew = packageInformation[4];
			
			if(packageInformation.length > 5)
				packageSelection.availableMins = packageInformation[5];
			

			String availableMinutes = "";

			// Joins every part after the package line, with "\n\r\t" between parts and none after
			// the last. In the example above, parts 3 and 4 give "100 min\n\r\t50 SMS".
			for (int i = 3; i < details.length; i++) {

				availableMinutes = availableMinutes
						+ details[i]
						+ (((details.length - 1) == i) ? "" : ("\n\r\t"));

			}

			// When there are lines after the package line, their joined text overrides the 6th
			// comma field. Otherwise the 6th field, or "", stays.
			if (!availableMinutes.equals("")) {
				packageSelection.availableMins = availableMinutes;
				Log.d("PackageSelection", "AvaiableMinutes: "+availableMinutes);
			}
			
			packageSelectionList.add(packageSelection);
		}

	}

	/**
	 * Same contract as parsePackageList, for the second response format: true on status "0", false
	 * on another status, a JSON error or null.
	 */
	public static boolean parseSecondJsonResponse(String result,
			ArrayList<PackageSelectionObject> packages) {
		Log.i("package-test", "[PackageSelectionObject] processSecondUrlForJsonFormat ++");
		packages.clear();
		Log.i("package-test", "response = "+result);

		if (result != null) {

			try {
				JSONObject jsonObj = new JSONObject(result);

				String status = jsonObj.getString("status").trim();
				Log.i("package-test", "status should be 0 = "+status);

				// As in parsePackageList, any status but "0" returns false and leaves the list
				// empty.
				if (status.equals("0")) {

					// get JSONArray
					JSONArray jsonArray = jsonObj.getJSONArray("response");

					// Every key below is required; a missing one throws, and the method returns
					// false with a partial list.
					for (int i = 0; i < jsonArray.length(); i++) {
						Log.i("package-test", String.valueOf(i));
						JSONObject singleObj = jsonArray.getJSONObject(i);
						PackageSelectionObject packageSelectionObject = new PackageSelectionObject();

						packageSelectionObject.groupName = singleObj.getString("groupName");
						packageSelectionObject.groupId = singleObj.getString("groupID");
						packageSelectionObject.packageId = singleObj.getString("packageID");
						Log.i("package-test", "packageName = "+singleObj.getString("packageName"));
						packageSelectionObject.packageName = singleObj.getString("packageName");
						Log.i("package-test", "packageMin = "+singleObj.getString("packageMins"));
						packageSelectionObject.packageMinutes = singleObj.getString("packageMins");
						packageSelectionObject.thumbnail = singleObj.getString("thumbnail");
						packageSelectionObject.totalPackageValue = singleObj.getString("totalPackageValue");
						// Copying the total into packageValue lets code that reads packageValue,
						// such as the balance check, work the same for both JSON formats.
						packageSelectionObject.packageValue = singleObj.getString("totalPackageValue");
						packageSelectionObject.autoRenew = singleObj.getString("autoRenew");
						packageSelectionObject.activationDate = singleObj.getString("activationDate");
						packageSelectionObject.deActivationDate = singleObj.getString("deActivationDate");
						packageSelectionObject.validityPeriod = singleObj.getString("validityPeriod");
						
						packages.add(packageSelectionObject);
					}

				} else {
					return false;
				}

			} catch (JSONException e) {
				Log.e("Connection Manager", "Json parsing error: "
						+ e.getMessage());
				return false;
			}

		} else {
			Log.e("Connection Manager", "Couldn't get json from server.");
			return false;
		}

		Log.i("package-test", "[PackageSelectionObject] processSecondUrlForJsonFormat --");
		return true; // everything is fine
	}

	/**
	 * The hash input order is nonce, user, password; changing the order changes the hash.
	 */
	public static String md5Hash(String nonce, String user,
			String password) {
		// Plain concatenation with no separator, so nonce "ab" with user "c" hashes the same as
		// nonce "a" with user "bc" when the password is the same.
		String stringToMD5 = nonce+user+password;

		Log.d("http", "String to be md5 for " + user);

		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(stringToMD5.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] digest = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (byte d : digest) {
			// Each byte becomes two lowercase hex digits, giving 32 characters for MD5's 16 bytes.
			// Adding 0x100 forces three digits, and substring(1) drops the leading 1 while keeping
			// the zero padding. For example, byte 0x0a gives 266, which is "10a" in hex and
			// becomes "0a". Byte -1 masks to 255, adds to 511, which is "1ff" in hex and becomes
			// "ff".
			md5StrBuff.append(Integer.toString((d & 0xff) + 0x100, 16)
					.substring(1));
		}

		return md5StrBuff.toString();
	}

}
