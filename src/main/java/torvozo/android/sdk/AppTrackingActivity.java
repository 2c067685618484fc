package torvozo.android.sdk;

import android.app.Activity;
import android.os.Bundle;

public class AppTrackingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		finish();
	}
	
}
