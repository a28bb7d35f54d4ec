package com.zenvimex.filemanager.helpers;

import android.preference.Preference;

/**
 * This helper class is used to store preference screen information
 */
public class CCheckRootHelper
{
	/**
	 * Holds both preference entries so they can be passed together as one object.
	 */
	private final Preference mPrefBB;
	private final Preference mPrefSU;
	
	public CCheckRootHelper(Preference pbb, Preference psu)
	{
		mPrefBB = pbb;
		mPrefSU = psu;
	}
	
	public Preference getPrefBB()
	{
		return mPrefBB;
	}
	
	public Preference getPrefSU()
	{
		return mPrefSU;
	}
}
