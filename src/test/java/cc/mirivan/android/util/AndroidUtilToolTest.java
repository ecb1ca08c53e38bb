/*
 * Exercises AndroidUtilTool with a fixed MAC, a mounted external card and a clock set near noon.
 * syncMarkRecord keeps one mark, the name plus an hour stamp, both in preferences named after
 * package, key and MAC and as a file in a folder on the card; the tests move the stored stamp and
 * check the returned code and that both places end with the current mark. The other tests feed
 * single helpers known inputs, such as the standard MD5 values.
 */
package cc.mirivan.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.webkit.WebView;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.model.PlatformInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * AndroidUtilTool's calls as a host app makes them.
 */
public class AndroidUtilToolTest extends AdsTestBase {
	private static final long HOUR = 3600 * 1000L;
	/** package + mark key + MAC without colons */
	private static final String NAME = "cc.mirivanlogin" + "aabbcc001122";
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private SharedPreferences marks;
	private File markDir;

	@Before
	public void setUp() throws InterruptedException {
		app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:00:11:22");
		shadowOf((WifiManager) app.getSystemService("wifi")).setConnectionInfo(info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		marks = app.getSharedPreferences(NAME, 0);
		markDir = new File(Environment.getExternalStorageDirectory(), "MOGO_AUDIANCE/" + NAME);
		// Noon in a zone of the test's choosing, so an hour before and the days around stay apart;
		// and not in the last seconds of an hour, which would change the stamp under the test.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		LocalTime now = LocalTime.now();
		if (now.getMinute() == 59 && now.getSecond() >= 50) {
			// Example: at second 55 of minute 59 it sleeps 6 seconds, to second 1 of the next
			// hour, so mark(0) and the stamp sync writes share an hour.
			Thread.sleep((61 - now.getSecond()) * 1000L);
		}
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static String mark(long offsetMs) {
		// SimpleDateFormat uses the default zone set in setUp, and yyMMddHH gives hour resolution,
		// so shifts of an hour or a day change the stamp.
		return NAME + "Delimiter" + new SimpleDateFormat("yyMMddHH").format(new Date(System.currentTimeMillis() + offsetMs));
	}

	private int sync() {
		return AndroidUtilTool.syncMarkRecord(app, "login");
	}

	/** The stored mark and the one file on the card are both the mark. */
	private void assertMark(String mark) {
		assertEquals(mark, marks.getString("mark", ""));
		// The folder must hold exactly the current mark, so any older file has been replaced, not
		// kept beside it.
		assertArrayEquals(new String[] { mark }, markDir.list());
	}

	@Test
	public void markIsFirstThenSameHourNewHourNewDayAndClockGoneBack() {
		// Codes as asserted: 1 with no mark or one in the future, 0 in the same hour, 3 in a new
		// hour of the same day, 2 on a new day.
		assertEquals("first mark", 1, sync());
		assertMark(mark(0));

		// With the card file gone and the stored mark current, the same hour still gives 0 and the
		// file is written again.
		new File(markDir, mark(0)).delete();
		assertEquals("same hour", 0, sync());
		assertMark(mark(0));

		marks.edit().putString("mark", mark(-HOUR)).commit();
		assertEquals("new hour", 3, sync());
		assertMark(mark(0));

		marks.edit().putString("mark", mark(-24 * HOUR)).commit();
		assertEquals("new day", 2, sync());
		assertMark(mark(0));

		marks.edit().putString("mark", mark(24 * HOUR)).commit();
		assertEquals("clock gone back", 1, sync());
		assertMark(mark(0));
	}

	@Test
	public void markFileLeftOnTheCardCarriesTimingOverClearedPreferences() throws Exception {
		markDir.mkdirs();
		new File(markDir, mark(-HOUR)).createNewFile();
		// The preferences are empty here, so the hour-old file alone gives the new-hour code 3.
		assertEquals(3, sync());
		assertMark(mark(0));
	}

	private static String n(String adapter) {
		// An empty adapter name prints as a dash and the shared package prefix is dropped, keeping
		// the expected lines short.
		return adapter.isEmpty() ? "-" : adapter.replace("cc.mirivan.android.adp.", "");
	}

	/** banner type api sdk | full type api sdk option | video type api sdk option | splash type api sdk */
	private static String kinds(PlatformInfo p) {
		return p.bannerType + " " + n(p.bannerApiAdapter) + " " + n(p.bannerSdkAdapter) + " | " + p.fullScreenType + " "
				+ n(p.fullScreenApiAdapter) + " " + n(p.fullScreenSdkAdapter) + " " + p.fullScreenOption + " | "
				+ p.videoType + " " + n(p.videoApiAdapter) + " " + n(p.videoSdkAdapter) + " " + p.videoOption + " | "
				+ p.splashType + " " + n(p.splashApiAdapter) + " " + n(p.splashSdkAdapter);
	}

	@Test
	public void platformInfoNamesTheAdaptersOfEachKind() {
		String house = "thirdparty.PublicCustomAdapter";
		assertEquals("1 " + house + " - | 1 " + house + " - 1 | 1 " + house + " - 1 | 1 " + house + " -",
				kinds(AndroidUtilTool.getPlatformInfo(9)));
		assertEquals("0 - sdk.MobiSageAdapter | 0 - sdk.MobiSageAdapter 1 | 0 - - 0 | 0 - sdk.MobiSageSplashAdapter",
				kinds(AndroidUtilTool.getPlatformInfo(31)));
		assertEquals("1 thirdparty.AndroidS2sAdapter - | 1 thirdparty.AndroidItlAdapter - 1 | 0 - - 0 | 0 - -",
				kinds(AndroidUtilTool.getPlatformInfo(2000)));
		// An id with no entry gives type 0, no adapters and option 0 for every kind.
		assertEquals("0 - - | 0 - - 0 | 0 - - 0 | 0 - -", kinds(AndroidUtilTool.getPlatformInfo(12345)));
	}

	@Test
	public void md5HexGivesTwoDigitsPerByte() {
		// These are the standard MD5 values of the empty string and of abc; bytes below 16, like
		// the 01 in the abc hash, must still give two digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AndroidUtilTool.md5Hex(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidUtilTool.md5Hex("abc"));
	}

	@Test
	public void encryptWritesTheMd5ThroughItsTable() {
		String table = "906edc1b3872a5f4";
		StringBuilder expected = new StringBuilder();
		for (char c : "900150983cd24fb0d6963f7d28e17f72".toCharArray()) {
			// Each hex digit of the MD5 picks the table character at its value, so the result is
			// 32 characters like the hash.
			expected.append(table.charAt(Character.digit(c, 16)));
		}
		assertEquals(expected.toString(), AndroidUtilTool.encrypt("abc"));
	}

	@Test
	public void convertToHexDoublesFifteenZerosAndHashesOtherIds() {
		// Fifteen zeros map straight to 32 zeros and an empty input stays empty; any other input
		// gives its MD5, as the abc line shows.
		assertEquals("00000000000000000000000000000000", AndroidUtilTool.convertToHex("000000000000000"));
		assertEquals("", AndroidUtilTool.convertToHex(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidUtilTool.convertToHex("abc"));
	}

	@Test
	public void rtsResponseIsAJsonObjectWithAnRtsKey() {
		assertTrue(AndroidUtilTool.isRtsResponse("{\"rts\":0}"));
		assertFalse(AndroidUtilTool.isRtsResponse("{\"ration\":[]}"));
		// A JSON array holding such an object does not count; only a top-level object does.
		assertFalse(AndroidUtilTool.isRtsResponse("[{\"rts\":0}]"));
	}

	@Test
	public void openAssetReadsTheAssetOrGivesNull() throws Exception {
		try (InputStream in = AndroidUtilTool.openAsset(app, "adsmogo_fullad_close.png")) {
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/adsmogo_fullad_close.png")), in.readAllBytes());
		}
		assertNull(AndroidUtilTool.openAsset(app, "no_such.png"));
	}

	@Test
	public void apkPackageNameIsReadFromTheArchive() {
		assertEquals("com.rocking.games.thiefrun.download",
				AndroidUtilTool.getApkPackageName(app, "stubs/data/apk/game.apk"));
		// A file that is not an archive and a path with no file both give null.
		assertNull(AndroidUtilTool.getApkPackageName(app, "pom.xml"));
		assertNull(AndroidUtilTool.getApkPackageName(app, "stubs/data/apk/none.apk"));
	}

	@Test
	public void zoomControlsAreHidden() {
		WebView web = new WebView(app);
		web.getSettings().setDisplayZoomControls(true);
		AndroidUtilTool.disableZoomControls(web.getSettings(), web);
		assertFalse(web.getSettings().getDisplayZoomControls());
	}
}
