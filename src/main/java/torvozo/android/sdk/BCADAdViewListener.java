package torvozo.android.sdk;

public interface BCADAdViewListener {	
	public void BCADAdViewWillLoadAd();		//loading params ready but not yet load url view.	
	public void BCADAdViewDidLoadAd();   	//ad view has been loaded after loading the url view.
	public void BCADAdViewWillLeaveApplication();	//after the ad view has been clicked
}
