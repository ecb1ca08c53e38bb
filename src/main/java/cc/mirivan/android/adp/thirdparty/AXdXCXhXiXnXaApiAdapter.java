/*
 * Banner adapter that requests one ad over HTTP, parses the XML answer into an Adchina, wraps its
 * image or text in a small HTML page and loads that page into a WebView. handle checks the config,
 * starts the timeout, reads the WebView user agent and schedules requestAd. requestAd does the
 * network work and posts showHtmlAd to the config's handler. Success is reported only when the
 * page finishes loading. finishRequest is the single exit: it stops the timer, answers the core,
 * then nulls the listener so later timeouts or page events are ignored.
 */
package cc.mirivan.android.adp.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.av.ShowFullScreenDialog;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Adchina;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidPone;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.GetUserInfo;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.TaskScheduler;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AXdXCXhXiXnXaApiAdapter extends AndroidAdapter {
	/**
	 * Created by showHtmlAd. It is handed to the core on success and on timeout.
	 */
	private WebView webView;
	private int bannerHeight;
	private int bannerWidth;
	private double density;
	/**
	 * The config interface, activity and config center are set in handle and read later by
	 * requestAd and showHtmlAd, so handle must run first.
	 */
	AndroidConfigInterface configInterface;
	Activity activity;
	Adchina adChina;
	AndroidConfigCenter configCenter;
	String adParams;
	/**
	 * Filled in handle from a throwaway WebView, and encoded only when requestAd builds the URL.
	 */
	String userAgent = "";

	public AXdXCXhXiXnXaApiAdapter(AndroidConfigInterface configInterface,Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "start AdChinaApiAdapter");
	}

	@Override
	public void handle() {
		// These early returns start no timer and send no answer to the core.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getAndroidConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Only ad type 2 (banner) is served. Any other type fails at once through finishRequest.
		if(configCenter.getAdType()!=2){
			L.e("AdsMOGO SDK", "nonsupport type");
			finishRequest(false, null);
			return;
		}
		// The timer covers both the HTTP request and the page load. When it fires, requestTimeOut
		// fails the request.
		startTimer(TIMEOUT_TIME+8000);
		density = AndroidScreenCalc.getDensity(activity);
		// The banner is 320x48 density-independent units, converted to pixels. These pixel sizes
		// are what the core receives on success.
		bannerHeight = AndroidScreenCalc.convertToScreenPixels(48,density);
		bannerWidth = AndroidScreenCalc.convertToScreenPixels(320, density);
        // This WebView exists only to read the default user-agent string and is destroyed right
        // away.
        WebView testWebview = new WebView(activity);
        userAgent = testWebview.getSettings().getUserAgentString();
        testWebview.destroy();
		// a true result means the request task could not be started
		if (scheduler.schedule(new AdChinaStartTask(), 0,
				TimeUnit.SECONDS)) {
			finishRequest(false, null);
			return;
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}
	@Override
	public void finish() {

	}
	public class AdChinaWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(TextUtils.isEmpty(url)) return true;
			try{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}catch (Exception e) {
			}
			reportClick();
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			finishRequest(true, webView);
		}
	}
	private class AdChinaStartTask implements Runnable {
		@Override
		public void run() {
			requestAd();
		}

	}

	private void requestAd() {
		String key = getRation().key;
		// A whole number from 0 to 999: nextDouble is below 1.0, so the product is truncated below
		// 1000.
		String cacheBuster = "" + (int) (new Random().nextDouble() * 1000.0);
		// The MAC-based id loses its colons and is upper-cased before URL encoding. For example,
		// "a1:b2" becomes "A1B2".
		String deviceId = urlEncode(GetUserInfo.getIDByMAC(activity).replace(":", "").toUpperCase());
		String ipAddress = GetUserInfo.getIpAddress();
		String encodedUserAgent = urlEncode(userAgent);
		String brand = urlEncode(Build.BRAND);
		int[] widthAndHeight = AndroidScreenCalc.getWidthAndHeight(activity);
		// The size is "WxH". It is empty when the returned array has fewer than two entries.
		String screenSize = widthAndHeight.length > 1 ? widthAndHeight[0] + "x" + widthAndHeight[1] : "";
		// Each piece is URL-encoded on its own, then the whole comma-separated list is encoded
		// again. For example, "android 4.4" becomes "android+4.4", and the second pass turns the
		// "+" into %2B and each comma into %2C.
		adParams = "1.0.0," + urlEncode("android " + Build.VERSION.RELEASE) + "," + urlEncode(AndroidPone.PONE_NUM) + ","
				+ urlEncode(Build.MODEL) + "," + screenSize + ",,,";
		adParams = urlEncode(adParams);
		// The location is expected as "lat,lon". When it is empty or has no comma, both values
		// stay empty.
		String latitudeAndLongitude = configCenter.getLatitudeAndlongitude();
		String latitude = "";
		String longitude = "";
		if (!TextUtils.isEmpty(latitudeAndLongitude)) {
			String[] parts = latitudeAndLongitude.split(",");
			if (parts.length > 1) {
				latitude = parts[0];
				longitude = parts[1];
			}
		}
		// The ration key and the IP address go into the URL as they are. The other variable values
		// were URL-encoded above.
		String url = String.format("http://amob.acs86.com/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&stt=4&cb=%s&mpid=%s&ut=%s&muid=%s&ip=%s&ua=%s&g=4&bn=%s&ma=%s&lat=%s&lon=%s",
				key, cacheBuster, "120", "0", deviceId, ipAddress, encodedUserAgent, brand, adParams, latitude, longitude);
		try {
			HttpParams parameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_TIME);
			HttpClient httpClient = new DefaultHttpClient(parameters);
			if (TextUtils.isEmpty(url)) {
				L.e("AdsMOGO SDK", "adChina url is null");
				finishRequest(false, null);
			} else {
				HttpGet request = new HttpGet(url);
				L.d("AdsMOGO SDK", "adchina url:" + url);
				HttpResponse httpResponse = httpClient.execute(request);
				// Only a 200 answer is read. Any other status fails the request.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String adContent = EntityUtils.toString(httpResponse.getEntity());
					if (TextUtils.isEmpty(adContent)) {
						L.e("AdsMOGO SDK", "adChina return is null");
						finishRequest(false, null);
					} else {
						L.v("AdsMOGO SDK", "json>>" + adContent);
						adChina = parseAd(adContent);
						if (adChina == null) {
							finishRequest(false, null);
						} else {
							// The type "img" builds a 320x48 linked image. Any other type shows
							// the txt value centred in a 48 px line. All values are HTML-encoded
							// so quotes in URLs cannot break the attributes.
							final String html = adChina.getType().equals("img")
									? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='%s'><img width='320' height='48' src='%s'></img></a>",
									htmlEncode(adChina.getCu()), htmlEncode(adChina.getImg()))
									: "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='%s'><div style='width:320px;height:48px;'><p style='line-height:48px;text-align:center'>%s</p></div></a>",
									htmlEncode(adChina.getCu()), htmlEncode(adChina.getTxt()));
							// Showing the page is posted to the handler. With no handler, nothing
							// is reported until the timer fails the request.
							Handler handler = configInterface.getHandler();
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showHtmlAd(html);
									}
								});
							}
						}
					}
				} else {
					L.e("AdsMOGO SDK", "adChina request  err:StatusCode is not 200");
					finishRequest(false, null);
				}
				// Releases the client's connections once the response has been handled.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			finishRequest(false, null);
			L.e("AdsMOGO SDK", "Adchina request err:" + e);
		}
	}

	/**
	 * This can be reached from a failure, the page finishing or the timeout, and only the first
	 * call that finds a listener reports. If the activity is gone or finishing, the timer is still
	 * stopped but nothing is sent.
	 */
	final void finishRequest(boolean success, ViewGroup adView) {		
		this.shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			
			adsMogoCoreListener.requestAdSuccess(adView, NETWORK_TYPE_ADCHINA, bannerWidth,
					bannerHeight);
			
		}
		adsMogoCoreListener = null;
	}

	    /**
	     * Sends a blocking GET on the caller's thread and discards the answer. The connection
	     * manager is always shut down in finally, and errors are only logged.
	     */
	    public static void loadAdUrl(String urlStr){
	        
	        HttpParams parameters = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT_TIME);
	        HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_TIME);
	        
	        HttpClient httpClient = new DefaultHttpClient(parameters);
	        HttpGet request = new HttpGet(urlStr);
	        try {
	        	httpClient.execute(request);
	        } catch (Exception e) {
	            L.e("AdsMOGO SDK","adchina load URL err:"+e);
	            return;
	        } finally {
	        	httpClient.getConnectionManager().shutdown();
	        }
	        L.d("AdsMOGO SDK","adchina load URL ok");
	        return;
	    }
	
	/**
	 * Reads only direct children of the root element, matched by exact name. Each value is
	 * URL-decoded, unknown names are ignored and a repeated name keeps its last value. An element
	 * with no text has a null first child, so the resulting exception drops the whole ad and
	 * returns null.
	 */
	final Adchina parseAd(String xmlAd){
		Adchina adChina = null;
		if (TextUtils.isEmpty(xmlAd)) {
			L.e("AdsMOGO SDK", "adchina is null");
			return adChina;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity expansion and DOCTYPE declarations are turned off before parsing.
		factory.setExpandEntityReferences(false);
		try {
			// If the parser does not know this feature, parsing continues without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// not every parser supports this feature
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(new InputSource(new StringReader(
					xmlAd)));
			if (doc == null) {
				L.w("AdsMOGO SDK", "adchina xml is null");
				return null;
			}
			Element root = doc.getDocumentElement();
			if (root != null) {

				adChina = new Adchina();
				NodeList adChinaElements = root.getChildNodes();

				for (int i = 0; i < adChinaElements.getLength(); i++) {
					// Whitespace text and other non-element nodes between tags are skipped.
					if (adChinaElements.item(i).getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element subElement = (Element) adChinaElements.item(i);

					if (subElement.getNodeName().equals("type")) {
						adChina.setType(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					} else if (subElement.getNodeName().equals("cu")) {
						adChina.setCu(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					} else if (subElement.getNodeName().equals("rbu")) {
						adChina.setRbu(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					} else if (subElement.getNodeName().equals("itu")) {
						adChina.setItu(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					} else if (subElement.getNodeName().equals("ctu")) {
						adChina.setCtu(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					} else if (subElement.getNodeName().equals("txt")) {
						adChina.setTxt(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					} else if (subElement.getNodeName().equals("img")) {
						adChina.setImg(urlDecode(subElement.getFirstChild()
								.getNodeValue()));
					}

				}
			} else {
				L.w("AdsMOGO SDK", "adchina xml not have ad root info-->" + xmlAd);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return adChina;
	}
	
	/**
	 * Package-visible because AXdXwXoApiAdapter also uses it. Spaces become "+". On
	 * UnsupportedEncodingException the input is returned unchanged.
	 */
	static String urlEncode(String source) {
		try {
			return URLEncoder.encode(source,"utf-8");
		} catch (UnsupportedEncodingException e) {
			return source;
		}
	}
	
	/**
	 * null stays null, which String.format then prints as "null".
	 */
	private static String htmlEncode(String source) {
		return source == null ? null : TextUtils.htmlEncode(source);
	}

	/**
	 * Any decoding failure, such as a malformed % sequence, returns the input unchanged.
	 */
	private static String urlDecode(String source){
		try {
			return URLDecoder.decode(source,"utf-8");
		} catch (Exception e) {
		}
		return source;
	}
	
	/**
	 * Runs from the handler post in requestAd. The page loads with no base URL and JavaScript on,
	 * and AdChinaWebViewClient reports success when loading ends.
	 */
	public final void showHtmlAd(String adContent){
		if(!TextUtils.isEmpty(adContent)&&activity!=null){
				webView = new WebView(activity);
				webView.setWebViewClient(new AdChinaWebViewClient());   
				webView.getSettings().setJavaScriptEnabled(true);   
				//开始时是加载自己首先读取到的html代码
				webView.loadDataWithBaseURL(null,adContent, "text/html", "UTF-8",null);  
			    webView.getSettings().setDefaultTextEncodingName("UTF-8");
			    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				// Ad type 128 also shows the WebView in a full-screen dialog.
				if(configCenter.getAdType() == 128){
					new ShowFullScreenDialog(activity).showFullAdDialog(webView,false);	
				}
		}
	
	}

	/**
	 * The click is counted only while the core is still referenced.
	 */
	final void reportClick() {
		AndroidCore adsMogoCore = adsMogoCoreReference.get();
		if(adsMogoCore != null){
			adsMogoCore.countClick(getRation());
		}
	}	

	/**
	 * Fails with the current WebView, which is still null if the page was never built.
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK","adchina time out");
		finishRequest(false, webView);
	}

	@Override
	public void onPageComplete() {
		// Counts a click in the same way as a link tap does.
		reportClick();
	}
}
