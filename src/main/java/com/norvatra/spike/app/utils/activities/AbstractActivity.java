package com.norvatra.spike.app.utils.activities;

import android.app.Activity;

/**
 * This class abstracts away boilerplate for {@link android.app.Activity}s.
 * 
 *
 */
public abstract class AbstractActivity extends Activity {
}
