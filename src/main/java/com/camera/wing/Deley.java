/*
 * Holds a background thread that sleeps about 1.5 seconds, then posts to the given activity's UI
 * thread so goTo runs there unless the activity is finishing.
 */
package com.camera.wing;

import android.util.Log;

public class Deley extends Thread {
    SpaceActivity spaceActivity;

    public Deley(SpaceActivity spaceActivity){
        this.spaceActivity = spaceActivity;
    }

    @Override
    public void run(){

        try {
            sleep(1500);

        } catch (InterruptedException e) {
            // An interrupt ends the wait early; after logging, it still goes on to call goTo.
            Log.e("log_thread", "Error Thread : "+e.toString());
        }
        if (spaceActivity!= null){
            spaceActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Skips navigation if the activity finished during the wait.
                    if (!spaceActivity.isFinishing()) spaceActivity.goTo();



                }
            });

        }






    }


}
