/*
 * Holds the nine read, write and execute flags for owner, group and other, built from booleans or
 * parsed from an ls -l style mode string, and renders them as three octal digits.
 */
package com.zenvimex.filemanager;

public class CFilePermissions
{
	private final boolean mOwnerReadable;
	private final boolean mOwnerWriteable;
	private final boolean mOwnerExecutable;
	private final boolean mGroupReadable;
	private final boolean mGroupWriteable;
	private final boolean mGroupExecutable;
	private final boolean mOtherReadable;
	private final boolean mOtherWriteable;
	private final boolean mOtherExecutable;

	public CFilePermissions(boolean aOwnerReadable, boolean aOwnerWriteable, boolean aOwnerExecutable, boolean aGroupReadable, boolean aGroupWriteable, boolean aGroupExecutable,
			boolean aOtherReadable, boolean aOtherWriteable, boolean aOtherExecutable)
	{
		mOwnerReadable = aOwnerReadable;
		mOwnerWriteable = aOwnerWriteable;
		mOwnerExecutable = aOwnerExecutable;
		mGroupReadable = aGroupReadable;
		mGroupWriteable = aGroupWriteable;
		mGroupExecutable = aGroupExecutable;
		mOtherReadable = aOtherReadable;
		mOtherWriteable = aOtherWriteable;
		mOtherExecutable = aOtherExecutable;
	}

	/**
	 * Expects at least ten characters and skips the file-type character at index 0; for example
	 * "-rwxr-x---" gives owner rwx, group r-x and other none. Any other character in a slot reads
	 * as false, and a shorter string throws StringIndexOutOfBoundsException.
	 */
	public CFilePermissions(String aPermissions)
	{
		mOwnerReadable = aPermissions.charAt(1) == 'r';
		mOwnerWriteable = aPermissions.charAt(2) == 'w';
		mOwnerExecutable = aPermissions.charAt(3) == 'x';
		mGroupReadable = aPermissions.charAt(4) == 'r';
		mGroupWriteable = aPermissions.charAt(5) == 'w';
		mGroupExecutable = aPermissions.charAt(6) == 'x';
		mOtherReadable = aPermissions.charAt(7) == 'r';
		mOtherWriteable = aPermissions.charAt(8) == 'w';
		mOtherExecutable = aPermissions.charAt(9) == 'x';
	}

	/**
	 * Each triple becomes 4*r + 2*w + x, a digit from 0 to 7, and the three digits are
	 * concatenated. For rwxr-x--- that is 7, 5 and 0, giving "750". The digits are the set bits
	 * themselves, with no complement taken.
	 */
	public String getUMask()
	{
		int ownerR = mOwnerReadable ? 1 : 0;
		int ownerW = mOwnerWriteable ? 1 : 0;
		int ownerX = mOwnerExecutable ? 1 : 0;
		int groupR = mGroupReadable ? 1 : 0;
		int groupW = mGroupWriteable ? 1 : 0;
		int groupX = mGroupExecutable ? 1 : 0;
		int otherR = mOtherReadable ? 1 : 0;
		int otherW = mOtherWriteable ? 1 : 0;
		int otherX = mOtherExecutable ? 1 : 0;

		int owner = (4 * ownerR) + (2 * ownerW) + ownerX;
		int group = (4 * groupR) + (2 * groupW) + groupX;
		int other = (4 * otherR) + (2 * otherW) + otherX;

		return Integer.toString(owner) + Integer.toString(group) + Integer.toString(other);
	}
	
	public boolean isOwnerReadable()
	{
		return mOwnerReadable;
	}

	public boolean isOwnerWriteable()
	{
		return mOwnerWriteable;
	}

	public boolean isOwnerExecutable()
	{
		return mOwnerExecutable;
	}

	public boolean isGroupReadable()
	{
		return mGroupReadable;
	}

	public boolean isGroupWriteable()
	{
		return mGroupWriteable;
	}

	public boolean isGroupExecutable()
	{
		return mGroupExecutable;
	}

	public boolean isOtherReadable()
	{
		return mOtherReadable;
	}

	public boolean isOtherWriteable()
	{
		return mOtherWriteable;
	}

	public boolean isOtherExecutable()
	{
		return mOtherExecutable;
	}
}
