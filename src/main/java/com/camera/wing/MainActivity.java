/*
 * Activity that shows the main layout, whose first child the start-up test reads as a banner.
 */
package com.camera.wing;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
