/*
 * Starts the app as a Cordova activity that, once created, loads the configured launch URL into
 * its web view.
 */
package com.talrozo.foodSafety;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends CordovaActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
