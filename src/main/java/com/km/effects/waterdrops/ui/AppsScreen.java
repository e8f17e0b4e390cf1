package com.km.effects.waterdrops.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.km.effects.waterdrops.R;

/**
 * Shows the apps that the player's menu names, one button each; a tap opens that app's store page.
 */
public class AppsScreen extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        findViewById(R.id.home_btn1).setOnClickListener(this);
        findViewById(R.id.home_btn2).setOnClickListener(this);
        findViewById(R.id.home_btn3).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_btn1:
            openStore("com.km.house.broke");
            break;
        case R.id.home_btn2:
            openStore("com.km.house.burn");
            break;
        case R.id.home_btn3:
            openStore("com.km.house.ghost");
            break;
        }
    }

    // Store pages open in their own task, as the player's menu opens them.
    private void openStore(String id) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + id));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }
}
