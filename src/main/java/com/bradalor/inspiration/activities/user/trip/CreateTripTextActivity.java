/*
 * Hosts the fragment for writing the trip's text under a fixed title and sends the toolbar confirm
 * item to the fragment's over(). Apart from the fragment reference, the activity keeps no state of
 * its own.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.trip.create.CreateTripTextFragment;

public class CreateTripTextActivity extends BaseToolBarActivity {

    CreateTripTextFragment mCreateTripTextFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("游记内容");
        // The fragment gets the intent's extras, whose "text" is the description written so far.
        mCreateTripTextFragment = new CreateTripTextFragment();
        mCreateTripTextFragment.setArguments(getIntent().getExtras());
        replaceFragment(mCreateTripTextFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sure_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.upload) {// 选择
            if (mCreateTripTextFragment != null) {
                // Finishing the text is left to the fragment; this activity neither reads nor
                // returns the text itself.
                mCreateTripTextFragment.over();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
