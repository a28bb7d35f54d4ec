package com.zenvimex.filemanager;

/**
 * Flavor Constants for this application
 * 
 */
public class CFlavorConstants {
	
	/** Main switch to include or exclude root access */
	public static final Boolean INCLUDEROOTACCESS = true;
}
