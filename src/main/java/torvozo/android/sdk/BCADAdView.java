package torvozo.android.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BCADAdView extends RelativeLayout {
	public String		partnerID = "";
	public boolean 		autoLoadRequest=true;		
	public String		customAdSize = "320x50";	
	public boolean 		enableDensitySize=true;		
	
	private String applicationID = "";
	private Context _ctx;
	private String TAG = "BCADAdView";
	private BCADAdViewWebView adWebView;	
	private String CREDIT = "Ads by TorvoZo";
	
    public  BCADAdView(Context context) {
    	this(context, null);
    }
    
    public  BCADAdView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    public  BCADAdView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);   
    	
    	BCADAdType adType = BCADAdType.BCAD_TYPE_IMAGE;
    	BCADAdSize adSize = BCADAdSize.BCAD_SIZE_320x50;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BCADAdView, defStyle, 0);    	  
     
        if(a.getString(R.styleable.BCADAdView_partnerID) != null) {
        	partnerID = a.getString(R.styleable.BCADAdView_partnerID);
        }
        
        if(a.getString(R.styleable.BCADAdView_applicationID) != null) {
        	applicationID = a.getString(R.styleable.BCADAdView_applicationID);
        }        
        
        if(a.getInt(R.styleable.BCADAdView_adType, 0) != 0) {
	        if(a.getInt(R.styleable.BCADAdView_adType, 0)==1)
	        	adType = BCADAdType.BCAD_TYPE_TEXT;
        }
        
        if(a.getInt(R.styleable.BCADAdView_adSize, 0) != 0) {
	        if(a.getInt(R.styleable.BCADAdView_adSize, 0)==1)
	        {
	        	adSize = BCADAdSize.BCAD_SIZE_CUSTOM;
	        	if(a.getString(R.styleable.BCADAdView_customAdSize) != null) {
	        		customAdSize = a.getString(R.styleable.BCADAdView_customAdSize);
	        	}
	        }
        }
        
        if(a.getBoolean(R.styleable.BCADAdView_autoLoadRequest, true) == false) {
        	autoLoadRequest = false;
        }
        
        if(a.getBoolean(R.styleable.BCADAdView_enableDensitySize, true) == false) {
        	enableDensitySize = false;
        }
        a.recycle();
        
        _ctx = context;
        adWebView = new BCADAdViewWebView(context, adType, adSize);
        adWebView.setApplicationID(applicationID);
        
        initAdViewLayout();
    }

    public BCADAdView(Context context, BCADAdType adType, BCADAdSize adSize) {
    	super(context);
               
    	_ctx = context;
    	adWebView = new BCADAdViewWebView(context, adType, adSize);
    	
    	initAdViewLayout();
    }
    
    public void loadRequest(BCADRequest request) {    	    	    
    	adWebView.partnerID = partnerID;
    	adWebView.customAdSize = customAdSize;
    	adWebView.autoLoadRequest = autoLoadRequest;
    	adWebView.enableDensitySize = enableDensitySize;
    	adWebView.parentView = this;
    	adWebView.loadRequest(request);
    }
    
    public void setListener(BCADAdViewListener listener) {
    	adWebView.setListener(listener);
    }
    
    public void setApplicationID(String appID) {
    	applicationID = appID;    	
    	adWebView.setApplicationID(appID);
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {    	    	    
    	if(visibility==VISIBLE) {
    		if(autoLoadRequest) {
    			loadRequest(null);
    		}
    	}        
    }
    
	/**
	 * init Relative Layout
	 */		
	private void initAdViewLayout() {
		RelativeLayout.LayoutParams rlAdView = new RelativeLayout.LayoutParams(
						  FrameLayout.LayoutParams.WRAP_CONTENT
						, FrameLayout.LayoutParams.WRAP_CONTENT
		);							
		this.setLayoutParams(rlAdView); 
		
		RelativeLayout.LayoutParams rlAdWebView = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT
			  , FrameLayout.LayoutParams.WRAP_CONTENT
		);
		rlAdWebView.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		rlAdWebView.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);		

		adWebView.setId(1);
		adWebView.setLayoutParams(rlAdWebView);						
		addView(adWebView);		
	}
			 
			 
    public void addCreditLabelAnimation () {
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    			  ViewGroup.LayoutParams.WRAP_CONTENT
    	        , ViewGroup.LayoutParams.WRAP_CONTENT
    	);
    	// align to the bottom right corner of the ad web view (id 1)
    	params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
    	params.addRule(RelativeLayout.ALIGN_RIGHT, 1);    			    	
    	
		final TextView creditLabel = new TextView(_ctx);
		creditLabel.setText(CREDIT);
		creditLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
		creditLabel.setTextColor(Color.parseColor("#CCCCCC"));
		creditLabel.setLayoutParams(params);
		
		Runnable startAnimateCreditLabel = new Runnable() {		
			@Override
			public void run() {
				AlphaAnimation creditLabelAnimation = new AlphaAnimation(1.0f, 0.0f);
				creditLabelAnimation.setStartOffset(2000);
				creditLabelAnimation.setDuration(1000);				
				creditLabelAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						creditLabel.setVisibility(GONE);
						removeCreditLabel(creditLabel);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {}
					@Override
					public void onAnimationStart(Animation arg0) {}
				});
				
				addCreditLabel(creditLabel);				 			
				creditLabel.startAnimation(creditLabelAnimation);
			}
		};
		
		new Handler().postDelayed(startAnimateCreditLabel, 1000);		
    }
    
    private void addCreditLabel(TextView creditLabel) {

    	this.addView(creditLabel);
    }
    
    private void removeCreditLabel(TextView creditLabel) {
    	    	    
    	this.removeView(creditLabel);
    }    
}
