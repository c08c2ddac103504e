/*
 * Loads 3D models parsed from OBJ assets and caches them by file name, and decodes background
 * bitmaps from drawable resources. There is one instance, created eagerly. buildAllModels must run
 * first, because it stores the Context that getBitmap later needs and fills the map that getModel
 * reads. getBitmap keeps only one decoded bitmap alive at a time.
 */
package com.calvilor.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvilor.geometry.OBJParser;
import com.calvilor.geometry.TDModel;

import java.util.HashMap;
import java.util.Map;

public class ModelManager
{
	
	public static Bitmap mBackgroundBitmap;
	private static ModelManager ourInstance = new ModelManager();
	Map<String, TDModel> mModels;
	
	private Bitmap mPreLoadedBitmap = null;
	private Context mContext;
	Map<Integer, Bitmap> mBacks;
	
	public static ModelManager getInstance()
	{
		return ourInstance;
	}
	
	
	
	private ModelManager()
	{
		mModels = new HashMap<String, TDModel>();
		mBacks = new HashMap<Integer, Bitmap>();
	}
	
	/**
	 * Parses the file, builds its vertex buffer and face data, then builds the face buffer of the
	 * first part only before caching it. Building the same name again replaces the earlier model.
	 */
	public void buildModel(Context c,String res)
	{
		OBJParser parser=new OBJParser(c);

	
		TDModel m = parser.parseOBJ(res);
		m.buildVector3dBuffer();
		m.buildModelFace();
		
		m.parts.get(0).buildFaceBuffer();
		
		mModels.put(res, m);

	}

	public Bitmap loadBack(Context c,int res)
	{

		return BitmapFactory.decodeResource(c.getResources(), res);
		
	}
	
	public TDModel getModel(String res)
	{
		// Returns null for any name that buildModel has not cached.
		return mModels.get(res);
		
	}

	public Bitmap getBitmap(int res)
	{
		// The previous bitmap is recycled first, so this class holds at most one. A bitmap
		// returned by an earlier call must not be drawn after the next call.
		if (mPreLoadedBitmap != null)
		{
			mPreLoadedBitmap.recycle();
			mPreLoadedBitmap = null;
			Runtime.getRuntime().gc();
		}
		mPreLoadedBitmap = loadBack(mContext, res);
		return mPreLoadedBitmap;
	}


	public void buildAllModels(Context c)
	{
		mContext = c;
		this.buildModel(c,"t4.obj");
		this.buildModel(c,"icosahedron.obj");
		this.buildModel(c,"antiprism.obj");
		this.buildModel(c,"5_gon_prizm.obj");
		this.buildModel(c,"dodekaedr.obj");
		this.buildModel(c,"square_pyramid.obj");
		this.buildModel(c,"triakisoktaedr.obj");
		this.buildModel(c,"cyl.obj");
		this.buildModel(c,"sphere.obj");
		this.buildModel(c,"t3.obj");
		this.buildModel(c,"point.obj");
		this.buildModel(c,"b.obj");
		this.buildModel(c,"cone.obj");
		
	}
	

    
}
