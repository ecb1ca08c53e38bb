/*
 * Static helpers for an ad SDK. The largest part is an hourly marker that tells whether a new day
 * or hour has begun since the last check. It is kept both in SharedPreferences and as the name of
 * an empty file under external storage. syncMarkRecord is its entry point: it reads the
 * preference, falls back to syncMarkOnSdcard when that is empty, and both refresh the storage copy
 * through writeMarkFile, which keeps exactly one file per marker directory. getPlatformInfo maps a
 * platform ID to adapter class names and type codes for the banner, full-screen, video and splash
 * formats. The rest are independent helpers: MD5 encodings, hiding WebView zoom controls, opening
 * assets, checking JSON for a key, starting an APK download service and reading an APK's package
 * name.
 */
package cc.mirivan.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.service.UpdateService;
import cc.mirivan.android.model.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * sdk util
 *
 */
public class AndroidUtilTool {
	/**
	 * 检查第一个标记的时效性
	 * 
	 * @return 1 更新 2 跨天 3 跨小时 0 已经更新过不需要更新
	 */
	public static synchronized int syncMarkRecord(Context context, String markkey) {

		// Only the branch where the current date part is smaller than the stored one keeps this 1;
		// that means the clock went back a day or more, and the mark is still reset to now.
		int result = 1;

		// The package name, the caller's key and the device value (with colons removed) are
		// concatenated, so each key gets its own record. The result names the preference file and
		// the storage subdirectory, and it prefixes every stored mark.
		String markName = GetUserInfo.getPackageName(context)
				+ markkey
				+ GetUserInfo.getIDByMAC(context).replaceAll(":", "");

		// The private preference file holds a single key, "mark", whose value has the form
		// markName + "Delimiter" + an 8-digit hour stamp.
		SharedPreferences sp = context.getSharedPreferences(markName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The empty default makes a missing key and an empty stored value behave the same: both
		// send control to the storage fallback.
		String mark = sp.getString("mark", "");
		if (TextUtils.isEmpty(mark)) {// 无数据 首次开机（创建记录和 标记 ）
			// The fallback chooses the result and writes the preference itself, so nothing else is
			// written on this path.
			result = syncMarkOnSdcard(markName, editor);

		} else {
			// 有数据 判断时间 同步时间（跨天 跨小时）
			String mark_array[] = mark.split("Delimiter");

			// Element 1 must be the stamp, which holds only while markName itself does not contain
			// the separator text. Dropping the last two characters leaves the date part, and those
			// two are the hour: a stamp "12345607" gives 123456 and 7.
			int mark_y_m_d = Integer.parseInt(mark_array[1].substring(0, mark_array[1].length() - 2));
			int mark_h = Integer.parseInt(mark_array[1].substring(mark_array[1].length() - 2, mark_array[1].length()));
			
			// The current stamp uses the same yyMMddHH layout and is parsed the same way. Since
			// its digits run from most to least significant, integer comparison orders dates
			// correctly within one century.
			String nowHourStr = getHourStamp();

			int y_m_d = Integer.parseInt(nowHourStr.substring(0, nowHourStr.length() - 2));
			int h = Integer.parseInt(nowHourStr.substring(nowHourStr.length() - 2, nowHourStr.length()));


			// The current date is earlier than the stored one, so the clock moved back: the mark
			// is reset to now and 1 is returned.
			if (y_m_d < mark_y_m_d) {
				
				// The stored prefix mark_array[0] is reused instead of markName; the two match for
				// any mark this class wrote.
				String newMark = mark_array[0] + "Delimiter" + nowHourStr;
				// commit is synchronous, so the preference already holds the new stamp before the
				// storage copy is replaced.
				editor.putString("mark", newMark);
				editor.commit();
				
				// writeMarkFile empties the marker directory and then creates one empty file named
				// after the new mark.
				writeMarkFile(markName, newMark);
				
			} else if(y_m_d > mark_y_m_d){
				// A later date counts as a new day whatever the hours are. For example, a stored
				// hour 23 followed by hour 00 of the next day returns 2.
				String newMark = mark_array[0] + "Delimiter" + nowHourStr;
				editor.putString("mark", newMark);
				editor.commit();

				writeMarkFile(markName, newMark);

				// 2 tells the caller a day boundary was crossed.
				result = 2;
			}else {
				// Same date: a later hour returns 3. For example, stored hour 07 and current hour
				// 09.
				if (h > mark_h) {
					String newMark = mark_array[0] + "Delimiter" + nowHourStr;
					editor.putString("mark", newMark);
					editor.commit();
					
					writeMarkFile(markName, newMark);

					result = 3;
					
				} else if (Integer.parseInt(mark_array[1]) == Integer
						.parseInt(nowHourStr)) {
					// The full stamps are equal, so it is the same hour and 0 is returned. The
					// storage copy is still rewritten with the unchanged mark, which recreates it
					// if it was deleted from storage.
					writeMarkFile(markName, mark);

					result = 0;
				} else {
					// Same date but the current hour is earlier than the stored one: 0 is returned
					// and nothing is written, so the later stored hour stands until the clock
					// passes it.
					result = 0;
				}

			}

		}

		return result;
	}

	/**
	 * 操作SDcard上面的标记文件
	 */
	private static int syncMarkOnSdcard(String markName, SharedPreferences.Editor editor) {
		// Every branch that creates a fresh mark returns 1; only the branch with exactly one
		// stored file can return 2, 3 or 0.
		int result = 1;

		// An empty storage path skips all file work and goes to the final else, which only stores
		// a fresh mark in preferences.
		String sdPath = GetUserInfo.getSDcardPath();
		
		if(!TextUtils.isEmpty(sdPath)){
			// This base directory is shared by all markers. Each marker gets a subdirectory named
			// markName that holds one empty file, whose name is the mark.
			String pathDir =  sdPath+ "/MOGO_AUDIANCE";
			File adsDir = new File(pathDir);
			// If the base is missing, the subdirectory is missing too, so both are created along
			// with a file named after a fresh mark.
			if (!adsDir.exists()) {
				// mkdir creates a single level, so the base must exist before the subdirectory is
				// made.
				adsDir.mkdir();
				pathDir += "/" +markName;
				adsDir = new File(pathDir);
				adsDir.mkdir();
				
				pathDir += "/" +markName+"Delimiter"+getHourStamp();
				File file = new File(pathDir);
				try {
					// A failed file creation is only printed; the preference below is still
					// written, so the marker keeps working without a storage copy.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The stored value has the same markName + separator + stamp form as the file name
				// created above.
				editor.putString("mark", markName+"Delimiter"+getHourStamp());
				editor.commit();
				
			}else{
				// The base exists, so only this marker's own subdirectory is checked.
				pathDir += "/" +markName;
				adsDir = new File(pathDir);
				// This is the first marker under an existing base; it is created the same way as
				// in the branch above.
				if (!adsDir.exists()) { 
					adsDir.mkdir();
					
					pathDir += "/" +markName+"Delimiter"+getHourStamp();
					File file = new File(pathDir);
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					editor.putString("mark", markName+"Delimiter"+getHourStamp());
					editor.commit();			
					
				}else{
					//以下逻辑为读取markName目录中的标记文件 更新标记
					File[] listFile = adsDir.listFiles();
					// An empty subdirectory has no stamp to compare, so it is treated as a first
					// record: both copies are written and 1 is returned.
					if (listFile.length == 0) {
						String newMark = markName + "Delimiter" + getHourStamp();
						editor.putString("mark", newMark);
						editor.commit();

						writeMarkFile(markName, newMark);
						

					} else if (listFile.length > 1) {
						//清空 原有markName的目录内容   创建新标记（getHourStamp）
						
						String newMark = markName + "Delimiter" + getHourStamp();
						// With more than one file the stored hour is ambiguous. A fresh mark is
						// written, writeMarkFile clears the directory down to one file, and 1 is
						// returned.
						editor.putString("mark", newMark);
						editor.commit();

						writeMarkFile(markName, newMark);
						
					} else {//只有一个文件读取文件进行时间比较更新标记
						
						// Exactly one file: its name carries the stored mark. From here the
						// comparison mirrors syncMarkRecord, but on a match it copies the mark
						// back into preferences.
						File markFile = listFile[0];
						String fileMark = markFile.getName();
						
						// A file name without the separator, or with a non-numeric stamp, makes
						// the indexing or parsing below throw. That exception is not caught here
						// and reaches the caller of syncMarkRecord.
						String mark_array[] = fileMark.split("Delimiter");
						int mark_y_m_d = Integer.parseInt(mark_array[1].substring(0,
								mark_array[1].length() - 2));
						int mark_h = Integer.parseInt(mark_array[1].substring(mark_array[1]
								.length() - 2, mark_array[1].length()));

						String nowHourStr = getHourStamp();

						int y_m_d = Integer.parseInt(nowHourStr.substring(0,
								nowHourStr.length() - 2));
						int h = Integer.parseInt(nowHourStr.substring(nowHourStr.length() - 2,
								nowHourStr.length()));

						// The stored date is later than now, so the clock went back: the mark is
						// reset to now and the result stays 1.
						if (y_m_d < mark_y_m_d) {

							String newMark = mark_array[0] + "Delimiter" + nowHourStr;
							editor.putString("mark", newMark);
							editor.commit();
							
							writeMarkFile(markName, newMark);

						} else if(y_m_d > mark_y_m_d){

							// A new day: the mark is rewritten in both copies and 2 is returned.
							String newMark = mark_array[0] + "Delimiter" + nowHourStr;
							editor.putString("mark", newMark);
							editor.commit();
							
							writeMarkFile(markName, newMark);

							result = 2;

						} else {

							// Same day with a later hour: the mark is rewritten in both copies and
							// 3 is returned.
							if (h > mark_h) {
								String newMark = mark_array[0] + "Delimiter" + nowHourStr;
								editor.putString("mark", newMark);
								editor.commit();
								
								writeMarkFile(markName, newMark);
								

								result = 3;

							} else if (Integer.parseInt(mark_array[1]) == Integer
									.parseInt(nowHourStr)) {
							
								// Same hour: the file name becomes the preference mark, so later
								// calls take the preference path in syncMarkRecord. The storage
								// file is left as it is.
								editor.putString("mark", fileMark);
								editor.commit();					

								result = 0;
								
							} else {

								// The current hour is earlier on the same day, so neither copy is
								// written. The preference stays empty, and the next call reads
								// this file again.
								result = 0;

							}

						}

				             

					}
					
					
				}
			
			}

		}else{
			
			// With no storage path only the preference is written, and the result stays 1.
			editor.putString("mark", markName+"Delimiter"+getHourStamp());
			editor.commit();	
			
		}

		return result;
	}

	/**
	 * 通过平台id 获取平台信息
	 */
	public static PlatformInfo getPlatformInfo(int platformId) {
		L.i("AdsMOGO SDK", "getPlatformInfo type:" + platformId);

		// Any field a case does not set keeps the value given by new PlatformInfo(). Unknown IDs
		// reach default and get that untouched object, so the method never returns null.
		PlatformInfo platformInfo = new PlatformInfo();

		// ID 2000 is tested before the switch. Adapter classes are named by string literals the
		// compiler does not check, so moving or renaming an adapter class means editing the
		// matching string here.
		if (platformId == 2000) {
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.AndroidS2sAdapter";
			platformInfo.bannerSdkAdapter = "";
			
			platformInfo.fullScreenType = 1;
			platformInfo.fullScreenApiAdapter = "cc.mirivan.android.adp.thirdparty.AndroidItlAdapter";
			platformInfo.fullScreenSdkAdapter = "";
			platformInfo.fullScreenOption = 1;
			
		} else {

			// Each case sets, per format, a type code plus an API and an SDK adapter class name.
			// In these entries type 0 never has an API name, type 1 has mostly an API name only,
			// type 2 has one or both names, and type 3 has neither.
			switch (platformId) {
			
			// These five IDs share one generic adapter class for all four formats, each with type
			// 1.
			case AndroidAdapter.NETWORK_TYPE_CUSTOM:
			case AndroidAdapter.NETWORK_TYPE_MOGO:
			case AndroidAdapter.NETWORK_TYPE_EXCHANGE:
			case AndroidAdapter.NETWORK_TYPE_PREMIUMAD:
			case AndroidAdapter.NETWORK_TYPE_RECOMMENDAD:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.PublicCustomAdapter";
				platformInfo.bannerSdkAdapter = "";
				
				platformInfo.fullScreenType = 1;
				platformInfo.fullScreenApiAdapter = "cc.mirivan.android.adp.thirdparty.PublicCustomAdapter";
				platformInfo.fullScreenSdkAdapter = "";
				
				platformInfo.videoType = 1;
				platformInfo.videoApiAdapter = "cc.mirivan.android.adp.thirdparty.PublicCustomAdapter";
				platformInfo.videoSdkAdapter = "";
				platformInfo.fullScreenOption = 1;
				
				platformInfo.videoOption = 1;
				platformInfo.splashType = 1;
				platformInfo.splashApiAdapter = "cc.mirivan.android.adp.thirdparty.PublicCustomAdapter";
				platformInfo.splashSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_ZESTADZ:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.ZestAdzAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_INMOBI:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.InmobiSdkAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.InmobiSdkAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_BAIDU:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.BaiduJsonAdapter";

				platformInfo.fullScreenType = 2;
				platformInfo.fullScreenApiAdapter = "cc.mirivan.android.adp.thirdparty.BaiDuApiAdapter";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.BaiduJsonAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_ADCHINA:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.AXdXCXhXiXnXaApiAdapter";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AdChinaAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.AdChinaAdapter";
				
				platformInfo.videoType = 0;
				platformInfo.videoApiAdapter = "";
				platformInfo.videoSdkAdapter = "cc.mirivan.android.adp.sdk.AdChinaAdapter";
				
				platformInfo.fullScreenOption = 1;
				platformInfo.videoOption = 1;
				
				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.AdChinaSplashAdapter";
				
				break;

			case AndroidAdapter.NETWORK_TYPE_ADWO:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.AXdXwXoApiAdapter";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AdwoAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.AdwoAdapter";
				
				platformInfo.fullScreenOption = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.AdwoSplashAdapter";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_DOMOB:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.DomobAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.DomobAdapter";
				platformInfo.fullScreenOption = 1;
				
				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.DomobSplashAdapter";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_ADMOB:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.GoogleAdMobAdsAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.GoogleAdMobAdsAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			// A bare literal is used for this case. Duplicate case labels do not compile, so 39
			// differs from every named constant in this switch.
			case 39:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.AnMobAPIAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_MOBFOX:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.MobFoxBannerApiAdapter";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MobFoxBannerAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.MobFoxFullAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_ZHIDIAN:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.ZhidianAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_JUDIAN:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.JuDianAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_AIRAD:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AirAdAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;

			case AndroidAdapter.NETWORK_TYPE_BEIJINGMOBILE:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.BeiJingMobileApiAdapter";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.BeiJingMoblieAdAdapter";

				platformInfo.fullScreenType = 1;
				platformInfo.fullScreenApiAdapter = "cc.mirivan.android.adp.thirdparty.BeiJingMobileApiAdapter";
				platformInfo.fullScreenSdkAdapter = "";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_IZP:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.IZPAdAdapter";

				platformInfo.fullScreenType = 1;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_WIYUN:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.WiyunAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_MDOTM:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MdotMAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_GREYSTRIP:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.GreystripeAdapter";
				
				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.GreystripeAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_MILLENNIAL:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MillennialAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.MillennialAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_SMART:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.SmartMADAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.SmartMADAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_YOUMI:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.YoumiAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.YoumiAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_SMAATO:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.SXmXaXaXtXoAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";

				break;
			case AndroidAdapter.NETWORK_TYPE_APPMEDIA:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AppMediaAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";

				break;
			case AndroidAdapter.NETWORK_TYPE_GUOMENG:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.GuoMengAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.GuoMengAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_OWBO:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.WoobooAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.WoobooAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_MOBISAGE:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MobiSageAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.MobiSageAdapter";
				platformInfo.fullScreenOption = 1;

				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.MobiSageSplashAdapter";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_PINGCOO:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.PingCooAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.PingCooAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_ADER:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.AdAderAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_CHARBOOST:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.ChartboostAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_LSENSE:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.LSenseAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.LSenseAdapter";
				platformInfo.fullScreenOption = 0;
				break;
			case AndroidAdapter.NETWORK_TYPE_OTOMOD:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.OtomodAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.OtomodAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;
			case AndroidAdapter.NETWORK_TYPE_VPON:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.VponCNAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;
			case AndroidAdapter.NETWORK_TYPE_Midi:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MidiAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;
			case AndroidAdapter.NETWORK_TYPE_ADTOUCH:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AdTouchAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;
				
			case AndroidAdapter.NETWORK_TYPE_ADUU:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.AXdXuXuAdapter";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AdAduuAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.AdAduuAdapter";
				platformInfo.fullScreenOption = 1;

				break;
			case AndroidAdapter.NETWORK_TYPE_MOMARK:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MomarkAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				
				break;

			case AndroidAdapter.NETWORK_TYPE_MOJIVA:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.MojivaAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_LEADBOLT:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.LeadboltAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;
			case AndroidAdapter.NETWORK_TYPE_ADFONIC:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.AXdXfXoXnXiXcAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;
			// Only the video fields are set; banner, full-screen and splash keep their defaults.
			case AndroidAdapter.NETWORK_TYPE_VUNGLE:

				platformInfo.videoType = 0;
				platformInfo.videoApiAdapter = "";
				platformInfo.videoSdkAdapter = "cc.mirivan.android.adp.sdk.VungleAdapter";
				platformInfo.videoOption = 0;
				
				break;

			case AndroidAdapter.NETWORK_TYPE_YJF:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.YJFAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.YJFAdapter";
				platformInfo.fullScreenOption = 1;
				break;

			case AndroidAdapter.NETWORK_TYPE_HAOBAI:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.HaoBaiAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				platformInfo.fullScreenOption = 0;
				break;
			// Three custom-event IDs use type 3 with empty class names for both banner and full
			// screen.
			case AndroidAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1:
				platformInfo.bannerType = 3;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 3;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				platformInfo.fullScreenOption = 1;
				break;

			case AndroidAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2:
				platformInfo.bannerType = 3;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 3;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				platformInfo.fullScreenOption = 1;
				break;

			case AndroidAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3:
				platformInfo.bannerType = 3;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 3;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				platformInfo.fullScreenOption = 1;
				break;

			// No fullScreenOption is set here, so it keeps its default.
			case AndroidAdapter.NETWORK_TYPE_LMMOB:

				platformInfo.bannerType = 1;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.LXmXMXoXbAPIAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 1;
				platformInfo.fullScreenApiAdapter = "cc.mirivan.android.adp.thirdparty.LXmXMXoXbAPIAdapter";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_ALIMAMA:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.TanxAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_MOBWIN:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.MobWINAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_ALLYES:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AllYesAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_WWWUMENG:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.UmengWWWAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_API:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.APIAdapter";
				platformInfo.bannerSdkAdapter = "";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "";
				break;

			case AndroidAdapter.NETWORK_TYPE_FRACTAL:

				platformInfo.bannerType = 2;
				platformInfo.bannerApiAdapter = "cc.mirivan.android.adp.thirdparty.FXrXaXcXtXaXlAdapter";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.FractalSDKAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.FractalSDKAdapter";
				platformInfo.fullScreenOption = 0;
				break;

			case AndroidAdapter.NETWORK_TYPE_WEIQIAN:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.WeiQianAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.WeiQianAdapter";

				platformInfo.fullScreenOption = 1;
				break;

			case AndroidAdapter.NETWORK_TYPE_PUNCHBOX:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.PunchBoxAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.PunchBoxAdapter";
				
				platformInfo.fullScreenOption = 1;
				break;

			// Only the banner fields are set for this ID.
			case AndroidAdapter.NETWORK_TYPE_IISENSE:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.IiSenseAdapter";

				
				break;

			case AndroidAdapter.NETWORK_TYPE_MIX:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				
				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.MixAdapter";
				platformInfo.fullScreenOption = 0;
				
				break;

			case AndroidAdapter.NETWORK_TYPE_ADWALKER:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "";

				
				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.AdWalkerAdapter";
				platformInfo.fullScreenOption = 1;
				
				break;
				
			// Banner and splash are set; the full-screen fields keep their defaults.
			case AndroidAdapter.NETWORK_TYPE_ADSAME:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AdsameAdapter";

				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.AdsameSplashAdapter";
				
				break;
				
				
			case AndroidAdapter.NETWORK_TYPE_GUANGDIANTONG:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.GuangDianTongAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.GuangDianTongAdapter";
				
				platformInfo.fullScreenOption = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.GuangDianTongSplashAdapter";
				
				break;
				
			case AndroidAdapter.NETWORK_TYPE_ADARRIVE:

				platformInfo.bannerType = 0;
				platformInfo.bannerApiAdapter = "";
				platformInfo.bannerSdkAdapter = "cc.mirivan.android.adp.sdk.AdarriveAdapter";

				platformInfo.fullScreenType = 0;
				platformInfo.fullScreenApiAdapter = "";
				platformInfo.fullScreenSdkAdapter = "cc.mirivan.android.adp.sdk.AdarriveAdapter";
				platformInfo.fullScreenOption = 1;
				
				platformInfo.splashType = 0;
				platformInfo.splashApiAdapter = "";
				platformInfo.splashSdkAdapter = "cc.mirivan.android.adp.sdk.AdarriveSplashAdapter";
				
				break;
				
			// Unlisted IDs return the object as it was constructed.
			default:
				break;

			}

		}

		return platformInfo;
	}

	/**
	 * Returns an 8-digit yyMMddHH stamp in 24-hour form in the default time zone. A new formatter
	 * per call avoids sharing a SimpleDateFormat, which is not thread-safe.
	 */
	private static String getHourStamp() {

		SimpleDateFormat sf = new SimpleDateFormat("yyMMddHH");
		return sf.format(new Date());
	}

	/**
	 * Hashes the UTF-8 bytes of src with MD5 and returns 32 lowercase hex characters. It returns
	 * null if the algorithm or charset is unavailable, and a null src throws NullPointerException.
	 */
	public static String md5Hex(String src) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(src.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e1) {
			return null;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

			return null;
		}
		byte[] digest = md5.digest();
		StringBuffer buf = new StringBuffer();
		// & 0xFF turns a signed byte into 0..255, and values below 16 get a leading "0". For
		// example, byte 10 gives "a" and becomes "0a", and byte -1 becomes 255, "ff".
		for (int offset = 0; offset < digest.length; offset++) {
			if (Integer.toHexString(digest[offset] & 0xFF).length() == 1)
				buf.append("0").append(Integer.toHexString(digest[offset] & 0xFF));
			else
				buf.append(Integer.toHexString(digest[offset] & 0xFF));
		}
		return buf.toString();

	}

	/**
	 * The lint suppression covers setDisplayZoomControls, which exists only from API 11; that call
	 * is reached only in the version-guarded branch.
	 */
	@SuppressLint("NewApi")
	public static void disableZoomControls(WebSettings webSett, WebView webV) {

		// Before API 11 there is no setting for this, so reflection replaces WebView's private
		// zoom controller with one whose controls are GONE.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				// 低版本没有setDisplayZoomControls，通过反射替换缩放控制器并隐藏
				Field f = WebView.class.getDeclaredField("mZoomButtonsController");
				// The field is private, so it must be made accessible before set can write it.
				f.setAccessible(true);
				// The replacement controller is bound to the same WebView whose field it will
				// fill.
				ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webV);
				zoomButtonsController.getZoomControls().setVisibility(View.GONE);
				// Every failure here is only printed, and the WebView keeps its original
				// controller. That includes builds where the field does not exist, which raise
				// NoSuchFieldException.
				try {
					f.set(webV, zoomButtonsController);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else {
			// From API 11 the on-screen zoom buttons are hidden through the settings object.
			webSett.setDisplayZoomControls(false);
		}

	}

	/**
	 * Deletes a tree depth first. For a directory argument only its contents are removed and the
	 * directory itself stays, which writeMarkFile relies on before calling mkdir again.
	 */
	private static void deleteRecursively(File f) {
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				deleteRecursively(child);
				child.delete();

			}
		} else {
			f.delete();
		}
	}

	/**
	 * Afterwards the marker subdirectory holds one empty file named fileName, the state the
	 * one-file branch of syncMarkOnSdcard reads back.
	 */
	private static void writeMarkFile(String dirName, String fileName) {

		final String adsDirPath = GetUserInfo.getSDcardPath()
				+ "/MOGO_AUDIANCE";
		File adsDir = new File(adsDirPath);
		// The base is created first because mkdir does not create missing parents.
		if (!adsDir.exists()) {
			adsDir.mkdir();
		}

		final String markDirPath = adsDirPath + "/" + dirName;
		adsDir = new File(markDirPath);
		// A newly made subdirectory has nothing to clear, so the file is created straight away.
		if (!adsDir.exists()) {
			adsDir.mkdir();

			final String markFilePath = markDirPath + "/"
					+ fileName;
			File file = new File(markFilePath);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {// 清空目录内容 只保留新的标记文件
			// All older mark files are removed so that only the new name remains. When fileName is
			// unchanged, the same file is simply recreated. mkdir on the kept directory returns
			// false and has no effect.
			deleteRecursively(adsDir);
			adsDir.mkdir();

			final String markFilePath = markDirPath + "/"
					+ fileName;
			File file = new File(markFilePath);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 从Assets中打开文件
	 * 
	 * @param context
	 * @param fileName
	 *            assets中的文件名
	 * @return 文件流，打开失败时为null
	 */
	public static InputStream openAsset(Context context, String fileName) {
		// Returns null when the asset cannot be opened; otherwise the caller owns the stream and
		// must close it.
		InputStream ins = null;
		AssetManager asm = context.getResources().getAssets();
		try {
			ins = asm.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "Read assets images error" + e.getMessage());
		}
		return ins;
	}

	/**
	 * Returns true only when str parses as a JSON object with a top-level "rts" key, whatever its
	 * value. Any exception, such as text that is not a JSON object, yields false.
	 */
	public static boolean isRtsResponse(String str) {
		boolean isRtsResponse = false;
		try {

			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.has("rts")) {
				isRtsResponse = true;
			}
		} catch (Exception e) {

		}
		return isRtsResponse;

	}

	/**
	 * Hashes imei's bytes in the platform default charset with MD5 and returns 32 lowercase hex
	 * characters. A null or empty input returns "".
	 */
	public static String convertToHex(String imei) {
		try {
			if (!TextUtils.isEmpty(imei)) {
				// This fixed input skips hashing and returns its 15 characters twice plus two
				// more, 32 in total, the same length as a digest's hex form.
				if (imei.equals("000000000000000")) {
					return imei + imei + "00";
				} else {
					byte[] bytesOfMessage = imei.getBytes();
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] thedigest = md.digest(bytesOfMessage);
					StringBuffer hexString = new StringBuffer();
					for (int i = 0; i < thedigest.length; i++) {
						int tem = thedigest[i];
						// Adding 256 maps a negative byte into 0..255; for example, -16 becomes
						// 240, "f0".
						if (tem < 0) {
							tem += 256;
						}
						// Values below 16 have one hex digit and are padded; for example, 7
						// becomes "07".
						if (tem < 16) {
							hexString.append("0");
						}
						hexString.append(Integer.toHexString(tem));
					}
					return hexString.toString();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached for null or empty input and when MD5 is unavailable.
		return "";
	}
	
	public static void downloadAPK(int adType, String downloadKey, String downLoadLink, String appName, Context context) {
		 
		// A null context makes the call do nothing, with no message shown.
		if(context!=null){
			 
				// A null or empty link shows an error toast naming the app instead of starting the
				// service.
				if(downLoadLink!=null && !downLoadLink.equals("")){
	 
					// Toast.makeText needs a thread with a Looper, so this method must run on such
					// a thread, for example the main thread.
					Toast.makeText(context, "\""+appName+"\"开始下载", Toast.LENGTH_SHORT).show();
					
					// An explicit intent to UpdateService carries the title and link under these
					// extra keys, which the service must read under the same names.
					Intent downloadIntent = new Intent(context, UpdateService.class); 
					downloadIntent.putExtra("mogo_title", appName); // 传递mogoTitle
					downloadIntent.putExtra("mogo_link", downLoadLink); // 传递mogoLink 
					context.startService(downloadIntent); // 开始下载
				
				}else{
					Toast.makeText(context, "\""+appName+"\"下载地址存在异常", Toast.LENGTH_SHORT).show();
				}
				 
				 
		 }
		 
	}
	
	/**
	 * MD5 over the default-charset bytes, with each 4-bit half of a digest byte mapped through
	 * HexCode instead of standard hex digits. The output is 32 characters but not ordinary hex, so
	 * any matching side needs the same table and charset. It returns null if MD5 is unavailable.
	 */
	public static String encrypt(String validateinput) {
		String resultString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			char HexCode[] = { '9', '0', '6', 'e', 'd', 'c', '1', 'b', '3',
					'8', '7', '2', 'a', '5', 'f', '4' };
			byte[] mybyte = validateinput.getBytes();
			md.update(mybyte);
			byte[] fbyte = md.digest();
			// A 16-byte digest needs two characters per byte.
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = fbyte[i];
				// The byte is sign-extended to int, and >>> 4 then & 0xf still gives its high half
				// in 0..15. For example, byte -1 gives indices 15 and 15, and byte 37 gives 2 and
				// 5.
				str[k++] = HexCode[(byte0 >>> 4) & 0xf];
				str[k++] = HexCode[byte0 & 0xf];
			}
			resultString = new String(str);
		} catch (NoSuchAlgorithmException e) {
		}
		return resultString;
	}
	
	/*获取apk的包名 */
	public static String getApkPackageName(Context context, String apkFilePath) {
 		// Reads the archive at apkFilePath without installing it.
 		PackageManager pm = context.getPackageManager();
 		PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
 				PackageManager.GET_ACTIVITIES);
 		// Stays null when the file cannot be parsed as a package archive.
 		String packageName = null;
 		if (info != null) {
 			packageName = info.applicationInfo.packageName;
 		}
 		return packageName;
 	}
	
}
