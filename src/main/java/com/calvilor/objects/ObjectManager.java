/*
 * Keeps the ordered list of solids the app offers and tracks which one is selected. getInstance
 * creates the single instance lazily. buildAllObjects must fill the list before getObject or
 * setCurrentObject index into it. The paid build lists ten solids at the positions given by the
 * static constants; the other build lists five.
 */
package com.calvilor.objects;

import android.content.Context;

import com.calvilor.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

public class ObjectManager
{
	
   public static int CUBE = 0;
   public static int Ikosaedr = 1 ;
   public static int usechdod = 2;
   public static int kvadpyram = 3;
   public static int p_prizm = 4;
   public static int p_antiprizm = 5;
   public static int triakisoektaedr = 6;
   public static int sphere = 7;
   public static int cylinder = 8;
   public static int cone = 9;
	
	private List<ObjectInfo> mObjects;
	
	protected ObjectInfo mCurrentObject;
	
	protected static ObjectManager sInstance;
	
	public static ObjectManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ObjectManager();
		}
		return sInstance;
		
	}

	protected ObjectManager()
	{
		mObjects = new ArrayList<ObjectInfo>();
	}
	
	public void buildAllObjects(Context c)
    {
		// In the free build the positions run from 0 to 4, so only CUBE and Ikosaedr match their
		// constants. For example, position 2 holds the createKvadpyram object and position 4 the
		// cylinder, and constants from 5 up are out of range.
		if (MainMenuActivity.PAID_APP)
		{
			// add(index, ...) inserts rather than replaces, so a second call to buildAllObjects
			// puts the new set in front of the old one and doubles the list.
			mObjects.add(CUBE,ObjectInfo.createCube(c));
			mObjects.add(Ikosaedr,ObjectInfo.createIkosaedr(c));
			mObjects.add(usechdod,ObjectInfo.createUsechdod(c));
			mObjects.add(kvadpyram,ObjectInfo.createKvadpyram(c));
			mObjects.add(p_prizm,ObjectInfo.createP_prizm(c));
		    mObjects.add(p_antiprizm,ObjectInfo.createP_antiprizm(c));
		    mObjects.add(triakisoektaedr,ObjectInfo.createTriakisoektaedr(c));
		    mObjects.add(sphere,ObjectInfo.createSphere(c));
		    mObjects.add(cylinder,ObjectInfo.createCylinder(c));
		    mObjects.add(cone,ObjectInfo.createCone(c));
		}
		else
		{
			mObjects.add(0,ObjectInfo.createCube(c));
			mObjects.add(1,ObjectInfo.createIkosaedr(c));
		    mObjects.add(2,ObjectInfo.createKvadpyram(c));
			mObjects.add(3,ObjectInfo.createP_prizm(c));
			mObjects.add(4, ObjectInfo.createCylinder(c));
		}
    }
	
	public ObjectInfo getCurrentObject()
	{
		return mCurrentObject;
	}
	
	public int getIndexCurrentObject()
	{
		// Gives -1 until an object is selected, because indexOf finds no null element.
		return mObjects.indexOf(mCurrentObject);
	}
	
	public ObjectInfo getObject(int i)
	{
		return mObjects.get(i);
	}
	
	public void setCurrentObject(int i)
	{
		// Throws IndexOutOfBoundsException when i is outside the built list, which includes any
		// call made before buildAllObjects.
		mCurrentObject = mObjects.get(i);
		
	}

	
	
}
