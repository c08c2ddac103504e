/*
 * Holds one labelled entry: a description with either a text value or an int value, depending on
 * which constructor built it, while the other keeps its default.
 */
package com.calvilor.objects;

public class CommonInfo
{
	private String mValueS;
	private int mValueR;
	private String mDesc;
	
	public CommonInfo(String desc, String value)
	{
		mDesc = desc;
		mValueS = value;
	}
	
	
	public CommonInfo(String desc, int value)
	{
		mDesc = desc;
		mValueR = value;
	}
	
	public String getDesc()
	{
		return mDesc;
	}
	
	public String getValueS()
	{
		return mValueS;
	}

	public int getValueR()
	{
		return mValueR;
	}
	

}
