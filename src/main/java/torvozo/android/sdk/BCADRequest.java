package torvozo.android.sdk;

public class BCADRequest {
	public int		autorefresh = 0;	
	public String[] targets = new String[0];   	        
}
