/*
 * Inflates the settings screen from the windturbinesettings XML resource; PreferenceActivity saves
 * each choice itself, and running engines hear of it through their preference listeners.
 */
package com.sydetia.WindTurbinesFree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The picker's settings screen; its choices land in the default shared preferences, which each
 * GLEngine reads.
 */
public class WindTurbineSettings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.windturbinesettings);
    }
}
