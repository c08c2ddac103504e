package com.calvilor.geometry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a model from an OBJ file in the app's assets: its v lines and f lines, into one part.
 */
public class OBJParser {

	private Context mContext;

	public OBJParser(Context context) {
		mContext = context;
	}

	/**
	 * Polygons keep the file's order as fullFaces, and their triangles become faces. OBJ indices
	 * start at 1, so slot 0 of v holds a placeholder vertex and the indices address v directly.
	 * Only the vertex index of an f entry such as 3/1/2 is read.
	 */
	public TDModel parseOBJ(String fileName) {
		Vector<Float> v = new Vector<Float>();
		v.add(0f);
		v.add(0f);
		v.add(0f);
		Vector<Short> faces = new Vector<Short>();
		Vector<Face> fullFaces = new Vector<Face>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(fileName)));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] tokens = line.trim().split("\\s+");
					if (tokens[0].equals("v")) {
						v.add(Float.parseFloat(tokens[1]));
						v.add(Float.parseFloat(tokens[2]));
						v.add(Float.parseFloat(tokens[3]));
					} else if (tokens[0].equals("f")) {
						Vector<Short> polygon = new Vector<Short>();
						for (int i = 1; i < tokens.length; i++) {
							polygon.add(Short.parseShort(tokens[i].split("/")[0]));
						}
						fullFaces.add(new Face(polygon));
						faces.addAll(Triangulator.triangulate(polygon));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read model " + fileName, e);
		}
		TDModelPart part = new TDModelPart(faces, null, null, null, null);
		part.setFullFaces(fullFaces);
		Vector<TDModelPart> parts = new Vector<TDModelPart>();
		parts.add(part);
		return new TDModel(v, null, null, parts);
	}
}
