/*
 * Describes one solid that the app can show. It holds the OBJ file name, which matches a key
 * cached by ModelManager, plus a localized name, preview and background drawable ids, wiki and
 * description text, and two lists of labelled entries. Static factories build each solid by
 * calling the constructor, which resolves the name and keeps the Context, and then setters that
 * resolve more strings through that Context. Common entries carry text such as vertex, edge and
 * face counts. Formula entries carry a drawable resource id instead, so readers use getValueS for
 * the first list and getValueR for the second.
 */
package com.calvilor.objects;

import android.content.Context;
import android.view.View;

import com.calvilor.R;

import java.util.ArrayList;
import java.util.List;

public class ObjectInfo
{
	private String mObj;
	private String mName;
	private int mSmallPreviewRes;
	private int mBigPreviewRes;
	private int mBackRes;
	private View mInfoView;
	private List<CommonInfo> mCommonData;
	private List<CommonInfo> mFormulaData;
	private Context mContext;
	private String mWiki;
	private String mInfo;
	


	/**
	 * Gives 8 vertices, 12 edges, 6 faces and seven formula images. The lists keep the order of
	 * the add calls, and that is the order in which readers get them.
	 */
	public static ObjectInfo createCube(Context c)
	{
		ObjectInfo cube = new ObjectInfo(c, "t4.obj", R.string.cube_name, R.drawable.cube_preview_small, R.drawable.cube_preview_big, R.layout.main);
		cube.setWiki(R.string.cube_wiki);
		cube.setInfo(R.string.cube_desc);
		cube.setBackRes(R.drawable.gamebackground1);
		cube.addCommonInfo(getStringByRes(c,R.string.vertex_count), "8");
		cube.addCommonInfo(getStringByRes(c,R.string.edge_count), "12");
		cube.addCommonInfo(getStringByRes(c,R.string.face_count), "6");
		cube.addFormulaInfo(getStringByRes(c,R.string.edge_length),R.drawable.cube_f_1);
		cube.addFormulaInfo(getStringByRes(c,R.string.surface_area),R.drawable.cube_f_2);
		cube.addFormulaInfo(getStringByRes(c,R.string.volume),R.drawable.cube_f_3);
		cube.addFormulaInfo(getStringByRes(c,R.string.face_diagonal),R.drawable.cube_f_4);
		cube.addFormulaInfo(getStringByRes(c,R.string.diagonal),R.drawable.cube_f_5);
		cube.addFormulaInfo(getStringByRes(c,R.string.radius_desc_sphere),R.drawable.cube_f_6);
		cube.addFormulaInfo(getStringByRes(c,R.string.radius_ins_sphere),R.drawable.cube_f_7);
		return cube;
		
	}
	
	/**
	 * Uses icosahedron.obj, with counts 12, 30 and 20 and five formula images.
	 */
	public static ObjectInfo createIkosaedr(Context c)
	{
		ObjectInfo info = new ObjectInfo(c, "icosahedron.obj", R.string.ikosaedr_name, R.drawable.ikosaedr_preview_small, R.drawable.ikosaedr_preview_big, R.layout.main);
		info.setWiki(R.string.ikosaedr_wiki);
		info.setInfo(R.string.ikosaedr_desc);
		info.setBackRes(R.drawable.gamebackground1);
		info.addCommonInfo(getStringByRes(c,R.string.vertex_count), "12");
		info.addCommonInfo(getStringByRes(c,R.string.edge_count), "30");
		info.addCommonInfo(getStringByRes(c,R.string.face_count), "20");
		info.addFormulaInfo(getStringByRes(c,R.string.edge_length),R.drawable.ikosaedr_f_1);
		info.addFormulaInfo(getStringByRes(c,R.string.surface_area),R.drawable.ikosaedr_f_2);
		info.addFormulaInfo(getStringByRes(c,R.string.volume),R.drawable.ikosaedr_f_3);
		info.addFormulaInfo(getStringByRes(c,R.string.radius_desc_sphere),R.drawable.ikosaedr_f_4);
		info.addFormulaInfo(getStringByRes(c,R.string.radius_ins_sphere),R.drawable.ikosaedr_f_5);
		return info;
		
	}
	
	/**
	 * Uses the dodekaedr.obj model, with 60 vertices, 90 edges, 32 faces and three formula images.
	 */
	public static ObjectInfo createUsechdod(Context c)
	{
		ObjectInfo info = new ObjectInfo(c, "dodekaedr.obj", R.string.usechdod_name, R.drawable.usechdod_preview_small, R.drawable.usechdod_preview_big,R.layout.main);
		info.setWiki(R.string.usechdod_wiki);
		info.setInfo(R.string.usechdod_desc);
		info.setBackRes(R.drawable.gamebackground2);
		info.addCommonInfo(getStringByRes(c,R.string.vertex_count), "60");
		info.addCommonInfo(getStringByRes(c,R.string.edge_count), "90");
		info.addCommonInfo(getStringByRes(c,R.string.face_count), "32");
		info.addFormulaInfo(getStringByRes(c,R.string.edge_length),R.drawable.usechdod_f_1);
		info.addFormulaInfo(getStringByRes(c,R.string.surface_area),R.drawable.usechdod_f_2);
		info.addFormulaInfo(getStringByRes(c,R.string.volume),R.drawable.usechdod_f_3);
		return info;
		
	}
	
public static ObjectInfo createKvadpyram(Context c)
	{
		ObjectInfo info = new ObjectInfo(c, "square_pyramid.obj", R.string.kvadpyram_name, R.drawable.kvadr_pyramid_preview_small, R.drawable.kvadr_pyramid_preview_big,R.layout.main);
		info.setWiki(R.string.kvadpyram_wiki);
		info.setInfo(R.string.kvadpyram_desc);
		info.setBackRes(R.drawable.gamebackground3);
		info.addCommonInfo(getStringByRes(c,R.string.vertex_count), "5");
		info.addCommonInfo(getStringByRes(c,R.string.edge_count), "8");
		info.addCommonInfo(getStringByRes(c,R.string.face_count), "5");
		info.addFormulaInfo(getStringByRes(c,R.string.edge_length),R.drawable.kvadpyram_f_1);
		info.addFormulaInfo(getStringByRes(c,R.string.surface_area),R.drawable.kvadpyram_f_2);
		info.addFormulaInfo(getStringByRes(c,R.string.volume),R.drawable.kvadpyram_f_3);
		return info;
		
	}
	
/**
 * Adds counts only, so getFormulaData returns an empty list for this object. The same holds for
 * createP_antiprizm.
 */
public static ObjectInfo createP_prizm(Context c)
{
	ObjectInfo info = new ObjectInfo(c, "5_gon_prizm.obj", R.string.p_prizm_name, R.drawable.pyatiug_prizma_preview_small, R.drawable.pyatiug_prizma_preview_big,R.layout.main);
	info.setWiki(R.string.p_prizm_wiki);
	info.setInfo(R.string.p_prizm_desc);
	info.setBackRes(R.drawable.gamebackground4);
	info.addCommonInfo(getStringByRes(c,R.string.vertex_count), "10");
	info.addCommonInfo(getStringByRes(c,R.string.edge_count), "15");
	info.addCommonInfo(getStringByRes(c,R.string.face_count), "7");
	return info;
	
}
	
public static ObjectInfo createP_antiprizm(Context c)
{
	ObjectInfo info = new ObjectInfo(c, "antiprism.obj", R.string.p_antiprizm_name , R.drawable.pyatuig_antiprizm_preview_small, R.drawable.pyatuig_antiprizm_preview_big,R.layout.main);
	info.setWiki(R.string.p_antiprizm_wiki);
	info.setInfo(R.string.p_antiprizm_desc);
	info.setBackRes(R.drawable.gamebackground5);
	info.addCommonInfo(getStringByRes(c,R.string.vertex_count), "10");
	info.addCommonInfo(getStringByRes(c,R.string.edge_count), "20");
	info.addCommonInfo(getStringByRes(c,R.string.face_count), "12");
	return info;
	
}
/**
 * Uses triakisoktaedr.obj, with counts 14, 36 and 24 and three formula images.
 */
public static ObjectInfo createTriakisoektaedr(Context c)
{
	ObjectInfo info = new ObjectInfo(c, "triakisoktaedr.obj", R.string.triakisoektaedr_name , R.drawable.triakosoktaedr_preview_small, R.drawable.triakosoktaedr_preview_big,R.layout.main);
	info.setWiki(R.string.triakisoektaedr_wiki);
	info.setInfo(R.string.triakisoektaedr_desc);
	info.setBackRes(R.drawable.gamebackground6);
	info.addCommonInfo(getStringByRes(c,R.string.vertex_count), "14");
	info.addCommonInfo(getStringByRes(c,R.string.edge_count), "36");
	info.addCommonInfo(getStringByRes(c,R.string.face_count), "24");
	
	info.addFormulaInfo(getStringByRes(c,R.string.edge_length),R.drawable.triakisoektaedr_f_1);
	info.addFormulaInfo(getStringByRes(c,R.string.surface_area),R.drawable.triakisoektaedr_f_2);
	info.addFormulaInfo(getStringByRes(c,R.string.volume),R.drawable.triakisoektaedr_f_3);
	return info;
	
}
/**
 * Cylinder, sphere and cone add no entries, so both of their lists stay empty. One drawable id
 * serves as both the small and the big preview.
 */
public static ObjectInfo  createCylinder(Context c)
{
	ObjectInfo info = new ObjectInfo(c, "cyl.obj", R.string.cylinder_name , R.drawable.cyl_preview_big, R.drawable.cyl_preview_big,R.layout.main);
	info.setWiki(R.string.cylinder_wiki);
	info.setInfo(R.string.cylinder_desc);
	info.setBackRes(R.drawable.gamebackground6);
	return info;
	
}

public static ObjectInfo  createSphere(Context c)
{
	ObjectInfo info = new ObjectInfo(c, "sphere.obj", R.string.sphere_name , R.drawable.sphere_preview_big, R.drawable.sphere_preview_big,R.layout.main);
	info.setWiki(R.string.sphere_wiki);
	info.setInfo(R.string.sphere_desc);
	info.setBackRes(R.drawable.gamebackground6);
	return info;
	
}

public static ObjectInfo  createCone(Context c)
{
	ObjectInfo info = new ObjectInfo(c, "cone.obj", R.string.cone_name , R.drawable.cone_preview_big, R.drawable.cone_preview_big,R.layout.main);
	info.setWiki(R.string.cone_wiki);
	info.setInfo(R.string.cone_desc);
	info.setBackRes(R.drawable.gamebackground6);
	return info;
	
}

/**
 * Resolves a string resource through the given Context. The factories use it to localize entry
 * labels before the ObjectInfo stores them.
 */
private static String getStringByRes(Context c,int r)
{
	return c.getResources().getString(r);
}

 

   

	/**
	 * The name is turned into text at once, while the preview ids stay resource ids. The Context
	 * kept here is what setWiki and setInfo resolve through. Both lists start empty, so add calls
	 * can follow straight away.
	 */
	public ObjectInfo(Context c, String obj, int nameRes, int smallPreviewRes, int bigPreviewRes,int infoLayout)
	{
		this.mContext=c;
		mObj = obj;
		mName = c.getResources().getString(nameRes);
		mSmallPreviewRes = smallPreviewRes;
		mBigPreviewRes = bigPreviewRes;
		mCommonData = new ArrayList<CommonInfo>();
		mFormulaData=new ArrayList<CommonInfo>();
	}
	
	public void setWiki(int res)
	{
		
		// Stores the resolved text rather than the id, so getWiki needs no Context.
		mWiki = mContext.getResources().getString(res);
	}
	
	public String getWiki()
	{
		return mWiki;
	}
	
	public void setInfo(int res)
	{
		mInfo = mContext.getResources().getString(res);
	}
	
	public String getInfo()
	{
		return mInfo;
	}
	
	public String getOBJ()
	{
		return mObj;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public int getSmallPreview()
	{
		return mSmallPreviewRes;
	}
	
	public int getBigPreview()
	{
		return mBigPreviewRes;
	}
	
	public View getInfoView()
	{
		return mInfoView;
	}
	
	public void addCommonInfo(String desc,String value)
	{
		mCommonData.add(new CommonInfo(desc,value));
		
	}
	
	/**
	 * Returns the list itself, so any change a caller makes shows up in this object.
	 */
	public List<CommonInfo> getCommonData()
	{
		return mCommonData;
	}

	/**
	 * Returns the same drawable id for every object, whatever setBackRes stored.
	 */
	public int getBackRes()
	{
		return R.drawable.gamebackground8;
	}

	public void setBackRes(int backRes)
	{
		this.mBackRes = backRes;
	}

	/**
	 * The value is the drawable id of the formula image. It goes through CommonInfo's int
	 * constructor, so the text value of the entry stays null.
	 */
	public void addFormulaInfo(String desc,int value)
	{
		mFormulaData.add(new CommonInfo(desc,value));
		
	}
	
	public List<CommonInfo> getFormulaData()
	{
		return mFormulaData;
	}

}
