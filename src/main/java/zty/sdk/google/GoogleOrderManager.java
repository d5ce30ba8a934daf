/*
 * Keeps a process-wide record of digests of Google purchase tokens that have already been
 * reported, so that GooglePayPatch sends each token to verification once. The singleton loads the
 * comma-joined list from the order file when it is built. addToken appends a new digest and
 * rewrites the whole file. isTokenReported digests its argument the same way and checks whether
 * the list holds it.
 */
package zty.sdk.google;

import java.util.ArrayList;
import java.util.List;

import zty.sdk.game.Constants;
import zty.sdk.utils.Rsa;
import zty.sdk.utils.TcardStorage;

public class GoogleOrderManager {
	private static final GoogleOrderManager instance = new GoogleOrderManager();

	/**
	 * Holds digests, not raw tokens; entries loaded from the file are kept exactly as stored, so
	 * they must match the format addToken writes.
	 */
	private List<String> reportGoogleOrderTokenList = new ArrayList<String>();

	private GoogleOrderManager() {
		// 初始化本地文件中的数据
		try {

			// 读取到本地文本中的token记录
			String str = TcardStorage
					.readData(Constants.order_file_name);
			// An absent or empty file leaves the list empty, so no token counts as reported.
			if (str != null && str.length() > 0) {
				String[] strArr = str.split(",");
				if (strArr != null && strArr.length > 0) {
					for (String temp : strArr) {
						reportGoogleOrderTokenList.add(temp);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static GoogleOrderManager getInstance() {
		return instance;
	}

	public boolean isTokenReported(String googleOrderToken) {
		if (reportGoogleOrderTokenList == null) {
			return false;
		}
		// Must use the same digest call as addToken, or a stored entry would never match.
		String md5 = Rsa.getMD5(googleOrderToken);
		if (reportGoogleOrderTokenList.contains(md5)) {
			return true;
		}
		return false;
	}

	public void addToken(String googleOrderToken) {
		String md5 = Rsa.getMD5(googleOrderToken);
		if (reportGoogleOrderTokenList == null) {
			reportGoogleOrderTokenList = new ArrayList<String>();
		}

		// A duplicate is skipped before the file is rewritten, so reporting the same token twice
		// does not grow the file.
		if (reportGoogleOrderTokenList.contains(md5)) {
			return;
		}
		reportGoogleOrderTokenList.add(md5);
		writeOrderFile();
	}

	/**
	 * Rebuilds the whole file from the list each time, e.g. ["a","b"] becomes "a,b"; blank entries
	 * are dropped, and a list with only blanks writes nothing and leaves the old file in place.
	 */
	private void writeOrderFile() {
		try {
			String tokenStr = "";
			for (String token : reportGoogleOrderTokenList) {
				if (token != null && token.length() > 0) {
					if (tokenStr.length() > 0) {
						tokenStr += ",";
					}
					tokenStr += token;
				}
			}
			if (tokenStr.length() <= 0) {
				return;
			}
			try {
				TcardStorage.writeData(
						tokenStr, Constants.order_file_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
