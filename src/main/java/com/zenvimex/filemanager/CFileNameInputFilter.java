/*
 * Android InputFilter that rejects an edit whose inserted text contains \ / : * ? " < > |;
 * returning "" discards the insertion, while null keeps it.
 */
package com.zenvimex.filemanager;

import android.text.InputFilter;
import android.text.Spanned;

public class CFileNameInputFilter implements InputFilter 
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	{
		char enteredChar;
		
        // Only the inserted range is checked, and one bad character drops the whole insertion.
        for (int i = start; i < end; i++) 
        {
        	enteredChar = source.charAt(i);
        	
            if ((enteredChar == '\\') ||
            	(enteredChar == '/') || 
            	(enteredChar == ':') || 
            	(enteredChar == '*') || 
            	(enteredChar == '?') || 
            	(enteredChar == '"') || 
            	(enteredChar == '<') || 
            	(enteredChar == '>') || 
            	(enteredChar == '|')) 
            {
                return "";
            }
        }
        
        return null;
    }
}
