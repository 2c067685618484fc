package torvozo.android.sdk;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class BCADAdViewWebView extends WebView {
	public String		partnerID = "";
	public boolean 		autoLoadRequest=true;
	public String		customAdSize = "320x50";
	public BCADAdView		parentView = null;			
	public boolean  	enableDensitySize = true;
	private String 		applicationID = "";
	private BCADAdType	adType = BCADAdType.BCAD_TYPE_IMAGE;
	private BCADAdSize 	adSize = BCADAdSize.BCAD_SIZE_320x50;
	private BCADRequest	adRequest = new BCADRequest();
	private Date adDate = null;
		
	private BCADAdViewListener adViewListener = null;
	private int expiry = 30;
	private volatile boolean stopTracking = false;	
	private Context _ctx;
	private String TAG="BCADAdViewWebView";	
	private final float dpiUnit = getResources().getDisplayMetrics().density;
	
@SuppressWarnings("deprecation")
public BCADAdViewWebView(Context context, BCADAdType adType, BCADAdSize adSize) {
	super(context);
		
	_ctx = context;
	this.adType = adType;
	this.adSize = adSize;
		    
	initWebView();	
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	setMeasuredDimensionAsAdSize();	
}

private void setMeasuredDimensionAsAdSize()
{
	if(adSize == BCADAdSize.BCAD_SIZE_320x50)
	{
		setMeasuredDimension(convertPixel2Density(320), convertPixel2Density(50));	 
	}
	else if(adSize == BCADAdSize.BCAD_SIZE_CUSTOM)
	{
		String[] size = customAdSize.split("x");
		
		try {
			setMeasuredDimension(convertPixel2Density(Integer.parseInt(size[0])), convertPixel2Density(Integer.parseInt(size[1])));				 
		} catch (Exception e){
			setMeasuredDimension(convertPixel2Density(320), convertPixel2Density(50));	 
			this.adSize = BCADAdSize.BCAD_SIZE_320x50;
		}
	}
	else
	{
		setMeasuredDimension(convertPixel2Density(320), convertPixel2Density(50));	 
		this.adSize = BCADAdSize.BCAD_SIZE_320x50;
	}
}

private int convertPixel2Density(int value){

	int convertedValue = value;
	if (enableDensitySize) 	convertedValue = (int) Math.ceil(value * dpiUnit);
	return convertedValue;
}
	
public boolean loadRequest(BCADRequest request) {
	    
	//track app
	trackApp();
	
	if(request!=null) {
		adRequest = request;
		if(adRequest.autorefresh > 0) {
			expiry = adRequest.autorefresh;
		}
	}
	
	Date d = new Date();           	
	if(adDate != null) {
		if((d.getTime() - adDate.getTime()) <= (expiry * 1000)) {
			return false;
		}
	}
	adDate = d;			

	if (adViewListener!=null) {
		adViewListener.BCADAdViewWillLoadAd();
	}
         	
 	    
	/******** create ad params **********/
	String paramsAutorefresh = "";
	if(adRequest.autorefresh > 0) {
		paramsAutorefresh = "autorefresh:'"+adRequest.autorefresh +"',";
	}

	String paramsScript = "<script type='text/javascript'>" +
			  "var bcads_vars={" +
			  "partnerid:" + partnerID + "," +
			  "get:'" + getAdType() + "'," +
			  "imgsize:'" + getAdSize()+ "'," +
			  "udid:'" + ODIN.getODIN1(_ctx) + "'," +
			  "appid:'" + applicationID + "'," +
			  paramsAutorefresh +
			  "browser:'app_android'" +
			  "};" +
			  "</script>";

	String paramsSrc = "<script type='text/javascript' src='https://js.torvozo.net/bcads.js'></script>";	
	loadHtml(paramsScript + paramsSrc);	
	/*********************************/				
 										
	return true;
}
	
private String getAdType(){
	String imgType = "image";
	
	if(adType == BCADAdType.BCAD_TYPE_TEXT)
		imgType = "text";
	else if(adType == BCADAdType.BCAD_TYPE_IMAGE)
		imgType = "image";
	
	return imgType;
}

private String getAdSize(){
	String imgSize = "320x50";
	
	if (adSize == BCADAdSize.BCAD_SIZE_320x50)
		imgSize = "320x50";
	else if(adSize == BCADAdSize.BCAD_SIZE_CUSTOM)
		imgSize = customAdSize;
	
	return imgSize;
}

@SuppressWarnings("deprecation")
private void initWebView () {
	 
     setWebViewClient(new WebViewClient()
     {    	 
    	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		 if (adViewListener!=null) adViewListener.BCADAdViewWillLeaveApplication();
    		 _ctx.startActivity(intent);
    		 
    		 return true;
    	 }
    	 
           public void onPageFinished(WebView view, String url) {
           super.onPageFinished(view, url);
           if (adViewListener!=null) adViewListener.BCADAdViewDidLoadAd();
           if(parentView != null){
               	if(getAdType() == "text") {
               		parentView.addCreditLabelAnimation();
               	}           
           }
         }         
     });
     
     getSettings().setJavaScriptEnabled(true);
     getSettings().setLoadWithOverviewMode(true);
     getSettings().setUseWideViewPort(true);
     setInitialScale(1);
     setHorizontalScrollBarEnabled(false);
     setVerticalScrollBarEnabled(false);     
     setBackgroundColor(Color.TRANSPARENT);     		
}
	
private void loadHtml(String params) {
	String paramsViewport;
    if(!enableDensitySize && Build.VERSION.SDK_INT < 19){
    	
    	paramsViewport = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width, " +
		  				 "initial-scale=1.0, user-scalable=no\">";    	
    } else {

    	paramsViewport = "<meta name=\"viewport\" content=\"width=device-width, " +
    					 "initial-scale=1.0, user-scalable=no\">";    	
    }
    
	if(adType == BCADAdType.BCAD_TYPE_TEXT){
		
	     int width=320;
	     int height=50;
	     
	     if(adSize == BCADAdSize.BCAD_SIZE_CUSTOM){
	    	 String[] size = customAdSize.split("x");
	    	 try {
	    		 width = Integer.parseInt(size[0]);
	    		 height = Integer.parseInt(size[1]);
	    	 } catch (Exception e) {
	    		 width = 320;
	    		 height = 50;
	    	 }
	     }
	     						
		String htmlContent = 
							 paramsViewport +
							
						     "<style>" + 
						     "body{padding:0;margin:0;" +
						     "background-color:transparent;" +
						     "color:#FFF;}" +
						     "div{width:"+ width + "px;" +
						     "height:" + height + "px;" +
						     "text-align:center;" +						     
						     "display:table;}" +
						     "a:link{color:#FFF;}" +
						     "a:visited{color:#FFF;}" +
						     "a{text-decoration:none;" +
						     "display:table-cell;" +
						     "text-align:center;" +
						     "vertical-align: middle;" +
						     "background-color:#000;}" +
						     "</style>";
						   			
		loadData(Uri.encode(htmlContent + "<div>"+ params+"</div>"), "text/html", null );
										
	} else {
		String htmlContent = paramsViewport +
							 "<style>body{padding:0;margin:0;" +
						     "background-color:transparent;" +
						     "text-align:center;}" +
						     "a{background-color:#000;" +
						     "display:table-cell;}" +
						     "</style>";
		loadData(Uri.encode(htmlContent + "<div>"+ params+"</div>"), "text/html", null );

	}
	
	
}
		
public void setListener(BCADAdViewListener listener) {		
	adViewListener = listener;
}


public void setApplicationID(String appID) {    	
	applicationID = appID;
	stopTracking = false;
	trackApp();
}

private void trackApp () {
	if(stopTracking) return;
	new AppTrackingTask();	
}

private class AppTrackingTask extends AsyncTask <Void, Void, Void> {

	String ua;
	String udid;
	
	PendingIntent startTrackingPI;
	PendingIntent endTrackingPI;
	
	private final String SHARED_PREF_KEY = "TorvoZo_AppTracking_Prefs_key";
	private final String SHARED_PREF_KEY_BACKUP = "TorvoZo_AppTracking_BackUp_Prefs_key";

	
	public AppTrackingTask(){
			
		this.execute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		if (!"".equals(applicationID)) {
			
			SharedPreferences prefs = _ctx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();		
			String appTrackingPersistentString = prefs.getString(SHARED_PREF_KEY, null);
						
			if(appTrackingPersistentString == null) {
				
				// first tracker of this app
				udid = ODIN.getODIN1(_ctx);

				Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.torvozo.net/apptracking.php?appid=" + applicationID + "&udid=" + udid));
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startTrackingPI = PendingIntent.getActivity(_ctx, 0, startIntent, 0);
				
			    Intent startTrackingActivity = new Intent(_ctx, AppTrackingActivity.class);
			    startTrackingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				endTrackingPI = PendingIntent.getActivity(_ctx, 0, startTrackingActivity, 0);
				
				if(isAppOnForeground() && isOnline()) {
										
					editor.putString(SHARED_PREF_KEY, "APP_TRACKED");
					editor.commit();					
					
					
					try {
						
						startTrackingPI.send();
						
					} catch (PendingIntent.CanceledException canceledException) {
					}
					
					try {
						
						Thread.sleep(500);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					try {
						
						endTrackingPI.send();
						
					} catch (PendingIntent.CanceledException canceledException) {
					}
				}		    			    		

			} else {
				
				SharedPreferences prefsBackUp = _ctx.getSharedPreferences(SHARED_PREF_KEY_BACKUP, Context.MODE_PRIVATE);
				SharedPreferences.Editor editorBackUp = prefsBackUp.edit();		
				String appBackUpTrackingPersistentString = prefsBackUp.getString(SHARED_PREF_KEY_BACKUP, null);
				
				if(appBackUpTrackingPersistentString == null || "".equals(appBackUpTrackingPersistentString)) {
					
					udid = ODIN.getODIN1(_ctx);
		    		ua = getUserAgent();
		    		
					editorBackUp.putString(SHARED_PREF_KEY_BACKUP, "APP_TRACKED");
					editorBackUp.commit();
					
					boolean trackingBackUpCompleted = false;

					try {
						URL trackingApi = new URL("http://ads.torvozo.net/apptracking.php?appid=" + applicationID + "&udid=" + udid + "&ua=" + ua);
						HttpURLConnection trackingApiConnection = (HttpURLConnection) trackingApi.openConnection();
						trackingApiConnection.setDoInput(true);
						trackingApiConnection.connect();
						if(trackingApiConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
							
							trackingBackUpCompleted = true;
						}
						trackingApiConnection.disconnect();
												
					} catch (Exception e) {
					}				
					
					if(trackingBackUpCompleted == false){
						
						editorBackUp.putString(SHARED_PREF_KEY_BACKUP, "");
						editorBackUp.commit();
						
					} else stopTracking = true;
					
				} else stopTracking = true;
			}
			
		} else stopTracking = true;
		
		return null;
	}
	
    private boolean isAppOnForeground() {
    	
        boolean onForeground = false;

        ActivityManager activityManager = (ActivityManager) _ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return onForeground;
        }
        
        final String packageName = _ctx.getPackageName();
        
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
            	onForeground = true;
                break;
            }
        }
        
        return onForeground;
    }
    
    private boolean isOnline() {
    
        ConnectivityManager cm = (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }	
}

private String getUserAgent(){
	String userAgent = "";
	try {
	    userAgent = URLEncoder.encode(Build.VERSION.SDK_INT >= 17 ? WebSettings.getDefaultUserAgent(_ctx) : getSettings().getUserAgentString(), "UTF-8");
	} catch(Exception e) {
	}
	
	return userAgent;
}      
}
