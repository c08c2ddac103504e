/*
 * Cuts a model with a plane through three points and rebuilds each side as a new model. checkPoint
 * gives a point +1 when it is on or above the plane and -1 otherwise, and checkFace sums those
 * signs over a face. getModel uses that sum either to copy a face whole or to clip it with
 * getIntersectionPoints and getPlusVertices or getMinusVertices. Clipped polygons, and the cap
 * that closes the cut, are put in winding order by sortVerts around a normal from getRefVector and
 * then triangulated. Vertex data is read from model.v as flat x, y, z triples addressed by face
 * index times three.
 */
package com.calvilor.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Vector3d;

/**
 * Plane equation Ax + By + Cz + D = 0;
 *
 */
public class Plane {
    // A, B, C, D from Ax + By + Cz + D = 0;
    private float A;
    private float B;
    private float C;
    private float D;

    /**
     * The normal (A, B, C) is the cross product of (p - p1) and (p - p2), where p, p1 and p2 are
     * the three given points, and D places p on the plane. Three collinear points give A = B = C =
     * D = 0, so every point then tests as 0 >= 0 and lands on the +1 side.
     */
    public Plane(float x, float y, float z,
                 float x1, float y1, float z1,
                 float x2, float y2, float z2) {
        A =
                (y - y1) * (z - z2) -
                        (z - z1) * (y - y2);
        B =
                (z - z1) * (x - x2) -
                        (x - x1) * (z - z2);
        C =
                (x - x1) * (y - y2) -
                        (y - y1) * (x - x2);
        D = -(A * x + B * y + C * z);
    }

    /**
     * Points exactly on the plane count as +1, so the plane itself belongs to the positive side.
     */
    public float checkPoint(float x, float y, float z) {
        return A * x + B * y + C * z + D >= 0 ? 1.f : -1.f;
    }

    /**
     * For a face of n vertices the sum runs from -n to n. A sum of n means every vertex is on or
     * above the plane, and -n means every vertex is strictly below. Any value in between means the
     * face is cut.
     */
    public int checkFace(Face f, TDModel model) {
        Vector<Float> v = model.v;

        int r = 0;
        for (int i = 0; i < f.tmpFaces.size(); ++i) {
            int index = f.tmpFaces.get(i);
            float x = v.get(index * 3 + 0);
            float y = v.get(index * 3 + 1);
            float z = v.get(index * 3 + 2);
            r += checkPoint(x, y, z);
        }
        return r;
    }


    /**
     * get part of face that is on or cross this plane
     *
     * @param face  setof vertex indexes of intersecting face
     * @param model model on which faces present
     */
    public Vector<Float> getIntersectionPoints(Vector<Short> face, TDModel model) {
        // Walks each consecutive vertex pair and then the closing edge from the first vertex to
        // the last. It returns, in edge order, the flat x, y, z triples where those edges cross
        // the plane.
        Vector<Float> points = new Vector<Float>();
        for (int j = 0; j < face.size() - 1; ++j) {
            int index = face.get(j);
            int index1 = face.get(j + 1);
            float x = model.v.get(index * 3 + 0);
            float y = model.v.get(index * 3 + 1);
            float z = model.v.get(index * 3 + 2);

            float x1 = model.v.get(index1 * 3 + 0);
            float y1 = model.v.get(index1 * 3 + 1);
            float z1 = model.v.get(index1 * 3 + 2);

            Vector<Float> edge = new Vector<Float>();
            int check=0;
            edge.add(x);
            edge.add(y);
            edge.add(z);
            check += checkPoint(x,y,z);

            edge.add(x1);
            edge.add(y1);
            edge.add(z1);
            check += checkPoint(x1,y1,z1);

            // The two signs sum to 0 only when the endpoints lie on opposite sides. Same-side
            // edges give +2 or -2 and add no point.
            if (check>-1 && check<1){
                Vector<Float> ps = getIntersectionPointsEdge(edge);
                points.addAll(ps);
            }
        }
        // Treat last edge
        float x = model.v.get(face.get(0) * 3 + 0);
        float y = model.v.get(face.get(0) * 3 + 1);
        float z = model.v.get(face.get(0) * 3 + 2);

        float x1 = model.v.get(face.get(face.size() - 1) * 3 + 0);
        float y1 = model.v.get(face.get(face.size() - 1) * 3 + 1);
        float z1 = model.v.get(face.get(face.size() - 1) * 3 + 2);

        Vector<Float> edge = new Vector<Float>();
        int check=0;
        edge.add(x);
        edge.add(y);
        edge.add(z);
        check += checkPoint(x,y,z);

        edge.add(x1);
        edge.add(y1);
        edge.add(z1);
        check += checkPoint(x1,y1,z1);

        if (check>-1 && check<1){
            Vector<Float> ps = getIntersectionPointsEdge(edge);
            points.addAll(ps);
        }
        return points;
    }

    /**
     * Solves A x + B y + C z + D = 0 for t on the line p4 + t(p5 - p4), with the edge given as six
     * floats. Example: for the plane z = 0 (C = 1, D = 0) and the edge (0,0,-1) to (0,0,1), l = m
     * = 0 and n = 2, so t = 1/2 and the point is (0,0,0). The denominator is zero only for an edge
     * parallel to the plane, and such an edge cannot have its ends on opposite sides.
     */
    public Vector<Float> getIntersectionPointsEdge(Vector<Float> edge) {
        Vector<Float> point = new Vector<Float>();

        float x4 = edge.get(0);
        float y4 = edge.get(1);
        float z4 = edge.get(2);

        float x5 = edge.get(3);
        float y5 = edge.get(4);
        float z5 = edge.get(5);

        float l = x5 - x4;
        float m = y5 - y4;
        float n = z5 - z4;

        float t = -(A * x4 + B * y4 + C * z4 + D) / (A * l + B * m + C * n);
        float xo = x4 + l * t;
        float yo = y4 + m * t;
        float zo = z4 + n * t;
        point.add(xo);
        point.add(yo);
        point.add(zo);

        return point;
    }


    /**
     * Returns the face's vertices that lie strictly below the plane, as flat triples in face
     * order.
     */
    public Vector<Float> getMinusVertices(Vector<Short> face, TDModel model) {
        Vector<Float> verts = new Vector<Float>();
        for (int j = 0; j < face.size(); ++j) {
            float x = model.v.get(face.get(j) * 3 + 0);
            float y = model.v.get(face.get(j) * 3 + 1);
            float z = model.v.get(face.get(j) * 3 + 2);
            if (checkPoint(x, y, z) < 0) {
                verts.add(x);
                verts.add(y);
                verts.add(z);
            }
        }
        return verts;
    }

    /**
     * Keeps vertices with checkPoint > 0, which includes those lying on the plane. Side 1
     * therefore keeps on-plane vertices, while getMinusVertices drops them.
     */
    public Vector<Float> getPlusVertices(Vector<Short> face, TDModel model) {
        Vector<Float> verts = new Vector<Float>();
        for (int j = 0; j < face.size(); ++j) {
            float x = model.v.get(face.get(j) * 3 + 0);
            float y = model.v.get(face.get(j) * 3 + 1);
            float z = model.v.get(face.get(j) * 3 + 2);
            if (checkPoint(x, y, z) > 0) {
                verts.add(x);
                verts.add(y);
                verts.add(z);
            }
        }
        return verts;
    }

    public Vector<Vector3d> getVertexs(Vector<Short> face, TDModel model) {
        Vector<Vector3d> verts = new Vector<Vector3d>();
        for (int j = 0; j < face.size(); ++j) {
            float x = model.v.get(face.get(j) * 3 + 0);
            float y = model.v.get(face.get(j) * 3 + 1);
            float z = model.v.get(face.get(j) * 3 + 2);
            verts.add(new Vector3d(x, y, z));
        }
        return verts;
    }

    public Vector<Vector3d> getVertexsFromVerts(Vector<Float> vertexs, TDModel model) {
        Vector<Vector3d> verts = new Vector<Vector3d>();
        // Groups the flat list into points. Trailing floats that do not fill a whole triple are
        // dropped by the integer division.
        for (int j = 0; j < vertexs.size() / 3; ++j) {
            float x = vertexs.get(j * 3 + 0);
            float y = vertexs.get(j * 3 + 1);
            float z = vertexs.get(j * 3 + 2);
            verts.add(new Vector3d(x, y, z));
        }
        return verts;
    }

    /**
     * Returns vector that perpendicular to plain formed with at least three verticies
     */
    public Vector3d getRefVector(Vector<Vector3d> verts) {
        // Needs at least three points. The normal is the cross product of the unit edges from
        // vertex 0 to vertices 1 and 2, so its length is the sine of the angle between those
        // edges. It is zero for collinear points and NaN when vertex 1 or 2 equals vertex 0.
        Vector3d zeroVert = new Vector3d();
        for (int i = 0; i < verts.size(); ++i) {
            double x = verts.get(i).x;
            double y = verts.get(i).y;
            double z = verts.get(i).z;
            zeroVert.x += x;
            zeroVert.y += y;
            zeroVert.z += z;
        }
        zeroVert.x /= verts.size();
        zeroVert.y /= verts.size();
        zeroVert.z /= verts.size();
        // find two vectors
        Vector3d v0 = verts.get(0);
        Vector3d v1 = verts.get(1);
        Vector3d vz1 = new Vector3d(v1.x - v0.x, v1.y - v0.y, v1.z - v0.z);
        Vector3d v2 = verts.get(2);
        Vector3d vz2 = new Vector3d(v2.x - v0.x, v2.y - v0.y, v2.z - v0.z);

        vz1.normalize();
        vz2.normalize();

        Vector3d rv = new Vector3d();
        rv.cross(vz1, vz2);
        return rv;
    }

    public Vector<Float> sortVerts(Vector<Float> verts, Vector3d ref) {
        // Orders a flat point list by angle around the points' centroid, measured from the first
        // point, and returns it as flat floats. The first point is fixed at angle 0.
        Vector3d zeroVert = new Vector3d();
        Vector<Vector3d> vertsAll = new Vector<Vector3d>();
        for (int i = 0; i < verts.size() / 3; ++i) {
            float x = verts.get(i * 3 + 0);
            float y = verts.get(i * 3 + 1);
            float z = verts.get(i * 3 + 2);
            vertsAll.add(new Vector3d(x, y, z));
            zeroVert.x += x;
            zeroVert.y += y;
            zeroVert.z += z;
        }
        zeroVert.x /= vertsAll.size();
        zeroVert.y /= vertsAll.size();
        zeroVert.z /= vertsAll.size();
        // find vector from center to first vertext in set
        Vector3d v = vertsAll.get(0);
        Vector3d v1 = new Vector3d(v.x - zeroVert.x, v.y - zeroVert.y, v.z - zeroVert.z);
        List<Vector3dAngle> vertAng = new ArrayList<Vector3dAngle>();
        Vector3dAngle vv = new Vector3dAngle(v.x, v.y, v.z);
        vv.angle = 0;
        vertAng.add(vv);
        for (int i = 1; i < vertsAll.size(); ++i) {
            Vector3d v2 = new Vector3d(vertsAll.get(i).x - zeroVert.x, vertsAll.get(i).y - zeroVert.y, vertsAll.get(i).z - zeroVert.z);
            v1.normalize();
            v2.normalize();
            Vector3d c = new Vector3d();
            c.cross(v1, v2);
            double ll = c.length();

            double angle;
            // The length is NaN when a point coincides with the centroid and its direction
            // normalizes to NaN. Such points get angle π.
            if (Double.isNaN(ll)) {
                angle = Math.PI;
            } else {
                // Vector3d.angle gives a value from 0 to π. When the cross product points along
                // ref, the angle is mirrored to 2π - angle, so the angles cover a full turn.
                // Example with ref (0,0,1), centroid at the origin and first point (1,0,0):
                // (0,1,0) gets 3π/2, (-1,0,0) gets π (its cross product is zero), and (0,-1,0)
                // gets π/2.
                angle = v1.angle(v2);
                if (c.dot(ref) > 0) {
                    angle = 2*Math.PI-angle;
                }
            }

            Vector3dAngle v3 = new Vector3dAngle(vertsAll.get(i).x,vertsAll.get(i).y, vertsAll.get(i).z);
            v3.angle = angle;
            vertAng.add(v3);
        }

        // The sort is by descending angle. The example above therefore becomes (0,1,0), (-1,0,0),
        // (0,-1,0), (1,0,0), which runs counterclockwise around ref and puts the first point last.
        Collections.sort(vertAng);
        Vector<Float> rvert = new Vector<Float>();
        for (int k = 0; k < vertAng.size(); ++k) {
            Vector3dAngle vang = vertAng.get(k);
            rvert.add((float) vang.x);
            rvert.add((float) vang.y);
            rvert.add((float) vang.z);
        }
        return rvert;
    }

    /**
     * compareTo compares the other point's angle against this one's, which reverses natural order
     * so that Collections.sort puts the largest angle first.
     */
    class Vector3dAngle extends Vector3d implements Comparable<Vector3dAngle> {
        public double angle;

        public Vector3dAngle(double x, double y, double z) {
            super(x, y, z);
        }

        @Override
        public int compareTo(Vector3dAngle arg0) {
            return Double.compare(arg0.angle, angle);
        }
    }

    /**
     * Builds one side's model. Each kept face gets fresh copies of its vertices, numbered upward
     * from faceIndex, so neighbouring faces share no vertex. Only the first part's faces are read.
     * side 1 keeps faces on or above the plane, and any other value keeps faces strictly below.
     */
    private TDModel getModel(int side, TDModel model) {
        // vertex 0 is a placeholder, face indices start at 1
        Vector<Float> vertices = new Vector<Float>();
        vertices.add(0.f);
        vertices.add(0.f);
        vertices.add(0.f);

        Vector<Float> endFaceVerts = new Vector<Float>();

        Vector<Face> fullFaces = new Vector<Face>();
        Vector<Short> faces = new Vector<Short>();
        int faceIndex = 1;
        for (int i = 0; i < model.parts.get(0).fullFaces.size(); ++i) {
            Face fullFace = model.parts.get(0).fullFaces.get(i);

            int sum = checkFace(fullFace, model);

            int size = fullFace.tmpFaces.size();

            // Example for a triangle: a sum of 3 is kept whole for side 1, and -3 is kept whole
            // for the other side. A sum of 1 or -1 is cut and clipped below.
            boolean cond = side == 1 ? sum >= size : sum <= -size;
            if (cond) {
                // face is completly in side of interest, copy to result
                Vector<Short> tf = new Vector<Short>();
                for (int j = 0; j < fullFace.tmpFaces.size(); ++j) {
                    short index = fullFace.tmpFaces.get(j);
                    float x = model.v.get(index * 3 + 0);
                    float y = model.v.get(index * 3 + 1);
                    float z = model.v.get(index * 3 + 2);
                    vertices.add(x);
                    vertices.add(y);
                    vertices.add(z);
                    // Indices are stored as short, so the cast wraps negative once faceIndex
                    // passes 32767.
                    tf.add((short) faceIndex);
                    faceIndex++;
                }
                Face newFace = new Face(tf);
                fullFaces.add(newFace);
                faces.addAll(Triangulator.triangulate(newFace.tmpFaces));
            } else {
                //face is intersection
                Vector<Float> verts = new Vector<Float>();
                // collect face vertexes
                Vector<Float> fromWhere = side == 1 ? getPlusVertices(fullFace.tmpFaces, model) : getMinusVertices(fullFace.tmpFaces, model);
                // A face lying wholly on the other side also reaches this branch. It has no kept
                // vertices and no crossing edges, so it adds an empty Face.
                verts.addAll(fromWhere);
                // collect intersection points
                Vector<Float> interVerts = getIntersectionPoints(fullFace.tmpFaces, model);
                // The crossing points also feed the cap, so an edge shared by two cut faces
                // contributes its point once for each face.
                verts.addAll(interVerts);
                // collect in set of end face vertexes
                endFaceVerts.addAll(interVerts);
                // sort vertexes for correct triangulator work
                if (verts.size() != 0) {
                    // Sorting around the original face's normal, taken from its first three
                    // vertices, winds the clipped polygon counterclockwise about that normal.
                    verts = sortVerts(verts, getRefVector(getVertexs(fullFace.tmpFaces, model)));
                }
                vertices.addAll(verts);
                Vector<Short> tf = new Vector<Short>();
                for (int k = 0; k < verts.size() / 3; ++k) {
                    tf.add((short) faceIndex);
                    faceIndex++;
                }
                // triangulate
                Face newFace = new Face(tf);
                fullFaces.add(newFace);
                faces.addAll(Triangulator.triangulate(newFace.tmpFaces));
            }
        }
        // Close model's end
        if (endFaceVerts.size() != 0) {
            // The cap is made of all the crossing points gathered from the cut faces, ordered
            // around a normal taken from the first three points collected.
            endFaceVerts = sortVerts(endFaceVerts, getRefVector(getVertexsFromVerts(endFaceVerts, model)));
        }
        vertices.addAll(endFaceVerts);
        Vector<Short> tf = new Vector<Short>();
        for (int k = 0; k < endFaceVerts.size() / 3; ++k) {
            tf.add((short) faceIndex);
            faceIndex++;
        }
        Face ff = new Face(tf);
        fullFaces.add(ff);
        faces.addAll(Triangulator.triangulate(ff.tmpFaces));
        // create part
        Vector<TDModelPart> parts = new Vector<TDModelPart>();
        // A single part carries every triangle and references the rebuilt vertex list, including
        // the placeholder vertex 0.
        TDModelPart part = new TDModelPart(faces, null, null, null, null);
        part.setFullFaces(fullFaces);
        parts.add(part);
        return new TDModel(vertices, null, null, parts);
    }

    public Vector<TDModel> splitModel(TDModel model){
        Vector<TDModel> models = new Vector<TDModel>();
        // Index 0 holds the side on or above the plane, and index 1 holds the side strictly below
        // it.
        models.add(getModel(1, model));
        models.add(getModel(2, model));
        return models;
    }
}
