/*
 * Shows the space layout, starts a Deley whose pause ends in goTo, and goTo opens MainActivity.
 */
package com.camera.wing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SpaceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space);

        Deley deley = new Deley(SpaceActivity.this);
        deley.start();
    }

    public void goTo(){
        Intent goPlay = new Intent(this, MainActivity.class);
        startActivity(goPlay);
        // Closing this screen means Back from MainActivity won't return here.
        finish();
    }
}
