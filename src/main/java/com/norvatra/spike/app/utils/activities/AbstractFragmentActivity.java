package com.norvatra.spike.app.utils.activities;

import androidx.fragment.app.FragmentActivity;

/**
 * This class abstracts away boilerplate for  {@link androidx.fragment.app.FragmentActivity}s.
 * 
 *
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

}
