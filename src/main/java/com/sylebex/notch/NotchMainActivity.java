package com.sylebex.notch;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tencent.msdklibrary.R;

/**
 * Activity that shows the activity_u3d layout.
 */
public class NotchMainActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u3d);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notice_system_notice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Consumes the selection only for the menu's own item. Any other item goes to the default
        // handling.
        return id == R.id.notice_system_notice || super.onOptionsItemSelected(item);
    }
}
