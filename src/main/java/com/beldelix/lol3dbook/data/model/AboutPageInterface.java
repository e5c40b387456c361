package com.beldelix.lol3dbook.data.model;

import android.app.Activity;

/**
 * Script object that book pages reach by the name "About".
 */
public class AboutPageInterface {
    private final Activity activity;

    public AboutPageInterface(Activity activity) {
        this.activity = activity;
    }
}
