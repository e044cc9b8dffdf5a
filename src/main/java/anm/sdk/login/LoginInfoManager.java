/*
 * Thin wrapper over SPHelper for remembered logins. Saving writes both the last-user slot and the
 * account history. Deleting an account clears it from SPHelper and from LoginRecordToSdcardHelper.
 */
package anm.sdk.login;

import anm.sdk.common.helper.SPHelper;

import java.util.List;
import java.util.Map;

public class LoginInfoManager {

	public static void saveLoginInfoHistory(String username, String password) {
		saveLastLoginInfo(username, password);
		SPHelper.saveAccountHistory(username, password);
	}

	private static void saveLastLoginInfo(String username, String password) {
		SPHelper.saveLastUser(username, password);
	}

	public static Map<String, String> loadLastLoginInfo() {
		return SPHelper.loadLastUser();
	}

	public static List<Map<String, String>> loadAccountHistory() {
		return SPHelper.loadAccountHistory();
	}

	public static void delLoginInfo(String account) {
		SPHelper.clearAccount(account);
		LoginRecordToSdcardHelper.getInstance().del(account);
	}

}
