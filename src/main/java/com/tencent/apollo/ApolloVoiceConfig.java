/*
 * Reads the bundled GCloudVoice config asset into one JSON string, using the Context stored by
 * SetContext, which must be called first.
 */
package com.tencent.apollo;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ApolloVoiceConfig {
	private static Context mainContext;

	private static String LOGTAG = "GCloudVoiceTag";

	public static void SetContext(Context c) {
		mainContext = c;
	}

	private static final String cfgName = "GCloudVoice/config.json";

	public static String JSONCfg() {

		String app_json = "";

		try {
			InputStreamReader inputReader = new InputStreamReader(mainContext
					.getResources().getAssets().open(cfgName));
			// 设置读取流
			BufferedReader bufReader = new BufferedReader(inputReader);
			// 读取结果
			String line = "";
			// Lines are joined with no separator, so line breaks are dropped.
			while ((line = bufReader.readLine()) != null) {
				app_json += line;
			}
			bufReader.close();

			Log.i(LOGTAG, "Get config :" + app_json);
		} catch (Exception e) {
			e.printStackTrace();

			// Falls back to an empty JSON object only if the failure came before any text was
			// read, including when no Context was set.
			if (app_json == "") {
				app_json = "{}";
			}
		}

		return app_json;
	}
}
