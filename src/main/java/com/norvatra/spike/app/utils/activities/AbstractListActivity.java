package com.norvatra.spike.app.utils.activities;

import android.app.ListActivity;

/**
 * This class abstracts away boilerplate for  {@link android.app.ListActivity}s.
 * 
 *
 */
public abstract class AbstractListActivity extends ListActivity {

}
