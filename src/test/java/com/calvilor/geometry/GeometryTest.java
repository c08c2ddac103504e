/*
 * Tests the geometry package's cutting pipeline on a cube loaded from the shared ModelManager.
 * Checks cover the loaded vertex and face data, fan triangulation, ray hits through a fixed
 * synthetic camera, splitting by CrossPlane and Plane with its section cap, merging of near-equal
 * crossing points, transform order, and MoveTo timing. The private helpers turn flat vertex lists
 * into points, check that split halves are watertight, and build rays from scene points.
 */
package com.calvilor.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.calvilor.animation.Animation;
import com.calvilor.animation.MoveTo;
import com.calvilor.animation.OnAnimationFinished;
import com.calvilor.objects.ModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import javax.vecmath.Vector3d;

/**
 * The rules the cutting rests on: models as read, ray hits, the split and its section, placement
 * and the moves that animate it.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    private static TDModel cube() {
        // Every test gets its cube here; the assertions expect it centred on the origin with its
        // front face at z = 0.57735.
        return ModelManager.getInstance().getModel("t4.obj");
    }

    private static Vector3d vertex(TDModel m, int index) {
        // Vertex i occupies v[3i..3i+2], so index 2 reads v[6], v[7], v[8]; index 0 is the
        // placeholder the first test checks.
        return new Vector3d(m.v.get(index * 3), m.v.get(index * 3 + 1), m.v.get(index * 3 + 2));
    }

    /** Counts the faces of m that have an edge from a to b, either way round. */
    private static int facesWithEdge(TDModel m, Vector3d a, Vector3d b) {
        // Edges are matched by position within 1e-4 rather than by index, so faces that refer to
        // duplicated vertices at the same spot still count as sharing an edge.
        int count = 0;
        for (Face face : m.parts.get(0).fullFaces) {
            Vector<Short> f = face.tmpFaces;
            for (int i = 0; i < f.size(); i++) {
                Vector3d p = vertex(m, f.get(i));
                // The modulo closes the loop, so the last vertex pairs with the first.
                Vector3d q = vertex(m, f.get((i + 1) % f.size()));
                if ((p.epsilonEquals(a, 1e-4) && q.epsilonEquals(b, 1e-4))
                        || (p.epsilonEquals(b, 1e-4) && q.epsilonEquals(a, 1e-4))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void assertClosed(TDModel m) {
        for (Face face : m.parts.get(0).fullFaces) {
            Vector<Short> f = face.tmpFaces;
            assertTrue(f.size() >= 3);
            for (int i = 0; i < f.size(); i++) {
                // The face itself supplies one of the two matches, so a count of 2 means exactly
                // one neighbour per edge, which is what a closed surface needs.
                assertEquals(2, facesWithEdge(m, vertex(m, f.get(i)), vertex(m, f.get((i + 1) % f.size()))));
            }
        }
    }

    /** A ray from a camera at z = 4 through the point (x, y) of the cube's front face. */
    private static Ray rayThrough(double x, double y) {
        float[] proj = new float[16];
        float[] view = new float[16];
        // The frustum is ±0.5 wide and deep from near 1 to far 100, and the camera sits at (0, 0,
        // 4) looking at the origin.
        Matrix.frustumM(proj, 0, -0.5f, 0.5f, -0.5f, 0.5f, 1, 100);
        Matrix.setLookAtM(view, 0, 0, 0, 4, 0, 0, 0, 0, 1, 0);
        float[] clip = new float[4];
        float[] vp = new float[16];
        Matrix.multiplyMM(vp, 0, proj, 0, view, 0);
        Matrix.multiplyMV(clip, 0, vp, 0, new float[] {(float) x, (float) y, 0.57735f, 1}, 0);
        // Clip coordinates are divided by w and mapped onto a 100 by 100 screen; y is flipped so
        // it grows downward, so the scene point (0, 0) lands at (50, 50).
        float sx = (clip[0] / clip[3] + 1) * 50;
        float sy = 100 - (clip[1] / clip[3] + 1) * 50;
        return new Ray(100, 100, sx, sy, proj, view, null);
    }

    @Test
    public void objModelsKeepPlaceholderAndOneBasedIndices() {
        TDModel cube = cube();
        // The 27 floats are 9 vertices: the 8 corners plus the zero placeholder at index 0.
        assertEquals(3 * 9, cube.v.size());
        assertEquals(Arrays.asList(0f, 0f, 0f), cube.v.subList(0, 3));
        assertEquals(6, cube.parts.get(0).fullFaces.size());
        // Each of the 6 quads yields 2 triangles of 3 indices, giving 36.
        assertEquals(6 * 2 * 3, cube.parts.get(0).getFacesCount());
        for (Face face : cube.parts.get(0).fullFaces) {
            for (short index : face.tmpFaces) {
                assertTrue(index >= 1 && index <= 8);
            }
        }
        assertEquals(0, cube.getZero().length(), 1e-5);
    }

    @Test
    public void triangulateFansConvexPolygons() {
        Vector<Short> pentagon = new Vector<Short>(Arrays.asList((short) 1, (short) 2, (short) 3, (short) 4, (short) 5));
        // The fan pivots on the first index, so n vertices give n - 2 triangles: (1,2,3), (1,3,4),
        // (1,4,5).
        assertEquals(Arrays.asList((short) 1, (short) 2, (short) 3, (short) 1, (short) 3, (short) 4,
                (short) 1, (short) 4, (short) 5), Triangulator.triangulate(pentagon));
        // Two indices cannot form a triangle, so the result is empty.
        assertTrue(Triangulator.triangulate(new Vector<Short>(pentagon.subList(0, 2))).isEmpty());
    }

    @Test
    public void rayHitsNearestFaceOrNothing() {
        Vector3d hit = cube().findRayIntersection(rayThrough(0.2, -0.1));
        assertNotNull(hit);
        assertEquals(0.57735, hit.z, 1e-3);
        assertEquals(0.2, hit.x, 1e-2);
        // The point (2, 2) lies beyond the cube's extent, so the ray misses and the result is
        // null.
        assertNull(cube().findRayIntersection(rayThrough(2, 2)));
    }

    @Test
    public void sortedFaceKeepsOnlyItsNewEdges() {
        double a = 0.57735;
        // These four front-face corners are listed with diagonal corners adjacent; after sortVerts
        // the polygon must still cover (0.2, -0.1).
        Vector<Vector3d> crossed = new Vector<Vector3d>(Arrays.asList(new Vector3d(-a, -a, a),
                new Vector3d(a, a, a), new Vector3d(a, -a, a), new Vector3d(-a, a, a)));
        ModelFace face = new ModelFace(crossed);
        face.sortVerts();
        assertNotNull(face.findRayIntersection(rayThrough(0.2, -0.1)));
    }

    @Test
    public void splitGivesTwoClosedHalvesAndSection() throws Exception {
        CrossPlane plane = new CrossPlane(new Vector3d(0.1, 0.05, 0), new Vector3d(1, 0.1, 0.3),
                new Vector3d(0, 0.2, 1));
        Vector<TDModel> halves = plane.splitModel(cube());
        assertEquals(2, halves.size());
        for (TDModel half : halves) {
            assertClosed(half);
            assertEquals(6, half.parts.get(0).fullFaces.size());
        }
        TDModel section = plane.getIntersectionModel();
        Vector<Short> cap = section.parts.get(0).fullFaces.get(0).tmpFaces;
        // The plane crosses the four side faces, so the cap has 4 vertices; each half keeps 4 cut
        // faces, 1 whole face and the cap, which makes 6.
        assertEquals(4, cap.size());
        for (short index : cap) {
            assertEquals(0, plane.checkPoint2(vertex(section, index)));
        }
        // checkPoint2 gives 0 on the plane and ±1 off it, so the halves come back positive side
        // first.
        assertEquals(1, plane.checkPoint2(halves.get(0).getZero()));
        assertEquals(-1, plane.checkPoint2(halves.get(1).getZero()));
    }

    @Test
    public void planeSplitKeepsEachCutFaceOnce() {
        Plane plane = new Plane(0.1f, 0, 0, 0.1f, 1, 0, 0.1f, 0, 1);
        for (TDModel half : plane.splitModel(cube())) {
            int faces = 0;
            for (Face face : half.parts.get(0).fullFaces) {
                // Faces left with no indices are not counted.
                if (!face.tmpFaces.isEmpty()) {
                    faces++;
                }
            }
            // one face whole, four cut and the cap
            assertEquals(6, faces);
        }
    }

    @Test
    public void planeOnAFaceIsRefused() throws Exception {
        double a = 0.57735;
        // All three vectors share the front face's z, so the plane lies on a face and splitModel
        // returns null.
        CrossPlane plane = new CrossPlane(new Vector3d(0, 0, a), new Vector3d(1, 0, a), new Vector3d(0, 1, a));
        assertNull(plane.splitModel(cube()));
    }

    @Test
    public void crossingPointIsKeptOnce() {
        IntersectionManager manager = new IntersectionManager();
        manager.processIntersectionVector(new Vector3d(0.5, 0, 0));
        // This point is 0.0004 from the previous one and is merged with it, so three distinct
        // points remain and form a triangle.
        manager.processIntersectionVector(new Vector3d(0.5004, 0, 0));
        manager.processIntersectionVector(new Vector3d(0, 0.5, 0));
        manager.processIntersectionVector(new Vector3d(0, 0, 0.5));
        // The tests call getIntersectionModel only after finalIntersection.
        manager.finalIntersection();
        assertEquals(3, manager.getIntersectionModel().parts.get(0).fullFaces.get(0).tmpFaces.size());
    }

    @Test
    public void modelIsScaledThenPlacedThenTurned() {
        TDModel model = cube();
        model.setScale(new Vector3d(2, 2, 2));
        model.setPosition(new Vector3d(1, 0, 0));
        float[] rot = new float[16];
        Matrix.setRotateM(rot, 0, 90, 0, 1, 0);
        model.updateRotMatrix(rot);
        float[] out = new float[4];
        // Traced: (1, 0, 0) is scaled to (2, 0, 0), moved to (3, 0, 0), then turned 90° about y to
        // (0, 0, -3); turning before moving would give (1, 0, -2) instead.
        Matrix.multiplyMV(out, 0, model.getModelViewMatrix(), 0, new float[] {1, 0, 0, 1}, 0);
        assertEquals(0, out[0], 1e-5);
        assertEquals(-3, out[2], 1e-5);
    }

    @Test
    public void moveToReachesTargetThenFinishes() {
        TDModel model = cube();
        // A one-element array lets the anonymous listener increment a counter that the test can
        // read.
        final int[] finished = {0};
        MoveTo move = new MoveTo(model, new Vector3d(0, 0.6, 0), 0, 0.6f, new OnAnimationFinished() {
            @Override
            public void onAnimationFinished(Animation a) {
                finished[0]++;
            }
        });
        for (int i = 0; i < 99; i++) {
            move.update(0.01f);
        }
        // After 99 steps of 0.01, y is 0.594, which is 0.99 of the way to 0.6.
        assertEquals(0.594, model.getPosition().y, 1e-4);
        // The 0.25 step overshoots, yet y is clamped to exactly 0.6 and the listener has not fired
        // yet; it fires on the following update.
        move.update(0.25f);
        assertEquals(0.6, model.getPosition().y, 1e-6);
        assertEquals(0, finished[0]);
        move.update(0.01f);
        assertEquals(1, finished[0]);
    }
}
