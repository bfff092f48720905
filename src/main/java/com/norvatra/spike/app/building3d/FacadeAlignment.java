/*
 * Recovers a building facade's orientation and geographic position from four marked image corners,
 * the camera's view angles, its bearing and its distance to the facade. The constructor stores the
 * corners and places the facade plane's reference point on the camera's z axis at the target
 * distance. CalculatePlaneNormal finds the two vanishing points of the corner quad and crosses
 * them into a unit plane normal. CalculateFacadeBearing turns that normal into a compass bearing.
 * GetAdjustedLatLon casts a ray through the bottom-left corner onto the plane and converts the
 * hit's offset from the reference point into a latitude and longitude shift, using the rotation
 * and unit helpers below.
 */
package com.norvatra.spike.app.building3d;

import android.util.Log;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Point3;

public class FacadeAlignment {

    private static final int C_QUAD_TOP_LEFT = 0;
    private static final int C_QUAD_TOP_RIGHT = 1;
    private static final int C_QUAD_BOTTOM_RIGHT = 2;
    private static final int C_QUAD_BOTTOM_LEFT = 3;
    /**
     * Metres per degree of latitude; dividing a north or east distance in metres by it gives
     * degrees, as GetLatLonOffset does.
     */
    private static final int METERS_TO_DEGREES = 111195;
    private final String TAG = FacadeAlignment.class.getSimpleName();
    /**
     * Corner points in image pixels, indexed by the C_QUAD_* constants; the constructor fills all
     * four from the flat cp array.
     */
    public Point alignment_rect[] = new Point[4];
    private int image_width;
    private int image_height;
    private double hva;
    private double vva;
    private double target_distance;
    private double viewerBearing;

    // calculate 3d position
    private Point3 plane_center_wc;
    private CoordinateConverter2D coordinate_converter;

    /**
     * cp must hold at least eight ints as x,y pairs in top-left, top-right, bottom-right,
     * bottom-left order; for example {10,20, 90,25, 95,200, 5,210} puts the top-left corner at
     * (10,20).
     */
    public FacadeAlignment(int[] cp, double hva_, double vva_, int image_width_, int image_height_, double viewerBearing_, double target_distance_) {
        for (int i = 0; i < alignment_rect.length; i++) {
            alignment_rect[i] = new Point(cp[i * 2], cp[i * 2 + 1]);
        }
        hva = hva_;
        vva = vva_;
        image_width = image_width_;
        image_height = image_height_;
        viewerBearing = viewerBearing_;
        target_distance = target_distance_;
        coordinate_converter = new CoordinateConverter2D(image_width_, image_height_, hva_, vva);
        // The facade plane is taken to pass through this point, target_distance along the negative
        // z axis; LinePlaneIntersection intersects against it and GetAdjustedLatLon measures
        // offsets from it.
        plane_center_wc = new Point3(0, 0, -1 * target_distance);
    }

    /**
     * Returns the facade bearing in degrees by turning the viewer bearing by the angle between the
     * horizontal part of the plane normal and the camera's +z axis, or NaN when no valid normal is
     * found.
     */
    public double CalculateFacadeBearing() {

        Point3 facadeUnitNormal = new Point3();
        try {
            if (!CalculatePlaneNormal(facadeUnitNormal)) {
                throw new Exception("Cannot use invalid normal vector");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return Double.NaN;
        }
        // Dropping y keeps only the horizontal part of the normal, so the angle is measured in the
        // ground plane; a purely vertical normal leaves a zero vector here and acos then gets 0/0,
        // giving NaN.
        facadeUnitNormal.y = 0;

        //find the bearing of the normal with respect to z axis (lens always facing z axis)
        double facadeAngle = Math.acos(facadeUnitNormal.dot(new Point3(0, 0, 1)) / Norm(facadeUnitNormal));
        Log.d(TAG, "facade angle: " + radToDeg(facadeAngle));
        Log.d(TAG, "viewer bearing: " + viewerBearing + " " + degToRad(viewerBearing));

        //lefthand rule (+y is down)
        if (facadeUnitNormal.x < 0) {
            // The sign of x decides the turn direction: for example a viewer bearing of 90 and a
            // facade angle of 30 degrees give 60 when x is negative and 120 otherwise.
            return radToDeg(degToRad(viewerBearing) - facadeAngle);
        }
        // if the camera was in the plane view parallel to the plane then the bearing is  that of the camera bearing
        else
            return radToDeg(degToRad(viewerBearing) + facadeAngle);
    }

    /**
     * The facadePlaneNormal argument is overwritten with the computed unit normal (all zeros if
     * none is found), so callers can pass a scratch Point3 and read it afterwards.
     */
    public double[] GetAdjustedLatLon(Point3 facadePlaneNormal, double facadeBearing, double initialLatitude, double initialLongitude) {
        CalculatePlaneNormal(facadePlaneNormal);
        Point imagePoint = alignment_rect[C_QUAD_BOTTOM_LEFT];

        // The corner is mapped into the calibrated image plane so that, with the focal length as
        // z, it forms a camera-space ray direction from the origin.
        imagePoint = coordinate_converter.calibrateToImagePlane(imagePoint);

        Point3 viewVector = new Point3(imagePoint.x, imagePoint.y, coordinate_converter.GetFocalLength());
        Point3 planeIntersection = LinePlaneIntersection(
                new Point3(0, 0, 0),
                viewVector,
                facadePlaneNormal);
        //if the intersection is null then the line is parallel to the plane



    Point3 distVector = Sub(planeIntersection,plane_center_wc);
    // ConvertToNorthEastVector uses only x and z, so only the horizontal displacement between the
    // hit point and the plane's reference point moves the result.
    Point NEVector = ConvertToNorthEastVector(distVector, viewerBearing);
    double[] latlonOffset = GetLatLonOffset(NEVector, initialLatitude);
    return new double[]{initialLatitude + latlonOffset[0], initialLongitude + latlonOffset[1]};
}

    /**
     * Projects a camera-frame vector's x and z onto north and east: the north reference (0,-1) is
     * rotated by the bearing, the same reference is rotated by the bearing minus 90 to give east,
     * and each is dotted with (x, z). At bearing 0 this yields north = -z and east = -x, so a
     * point at z = -10 comes out 10 metres north.
     */
    public Point ConvertToNorthEastVector(Point3 initialVector, double imageBearing) {
        Mat viewer_plane_vector_m = new Mat(2, 1, CvType.CV_64FC1);
        viewer_plane_vector_m.put(0, 0, new double[]{initialVector.x});
        viewer_plane_vector_m.put(1, 0, new double[]{initialVector.z});
        Mat north_vector_m = new Mat(2, 1, CvType.CV_64FC1);
        north_vector_m.put(0, 0, new double[]{0});
        north_vector_m.put(1, 0, new double[]{-1});
        //create rotation matrix to bearing
        Mat rotMatrix = Get2DRotationMatrix(imageBearing);
        //create the rotation matrix to bearing - 90
        Mat rotMatrix2 = Get2DRotationMatrix(imageBearing - 90);
        Mat north_vector_m_primea = new Mat(2, 1, CvType.CV_64FC1);
        Mat north_vector_m_prime = new Mat(2, 1, CvType.CV_64FC1);

        // With beta 0 gemm yields just the rotation matrix times the reference vector; the zero
        // matrix only fills the addend slot.
        Core.gemm(rotMatrix, north_vector_m, 1, Mat.zeros(2, 2, CvType.CV_64FC1), 0, north_vector_m_primea);
        Core.gemm(rotMatrix2, north_vector_m, 1, Mat.zeros(2, 2, CvType.CV_64FC1), 0, north_vector_m_prime);
        double north = north_vector_m_primea.dot(viewer_plane_vector_m);
        double east = north_vector_m_prime.dot(viewer_plane_vector_m);
        return new Point(
                north,
                east);
    }

    /**
     * Builds [[cos, -sin], [sin, cos]] for an angle in degrees; for 90 degrees it maps (0,-1) to
     * (1,0).
     */
    public Mat Get2DRotationMatrix(double degrees) {
        Mat rotationMatrix = new Mat(2, 2, CvType.CV_64FC1);
        double radians = degToRad(degrees);
        //lefthand rule (y is down)

        rotationMatrix.put(0, 0, new double[]{Math.cos(radians)});
        rotationMatrix.put(1, 0, new double[]{Math.sin(radians)});
        rotationMatrix.put(0, 1, new double[]{-1 * Math.sin(radians)});
        rotationMatrix.put(1, 1, new double[]{Math.cos(radians)});

        return rotationMatrix;
    }

    /**
     * Treats x as metres north and y as metres east; longitude degrees shrink with cos(latitude),
     * so 1111.95 m east at latitude 60 becomes 1111.95 / (0.5 * 111195) = 0.02 degrees, while the
     * same distance north is 0.01 degrees.
     */
    public double[] GetLatLonOffset(Point xy_vector, double initialLatitude) {

        double latOffset = xy_vector.x / METERS_TO_DEGREES;
        double lonOffset = xy_vector.y / (Math.cos(degToRad(initialLatitude)) * METERS_TO_DEGREES);
        return new double[]{latOffset, lonOffset};
    }

    private double degToRad(double degrees) {
        return degrees * 0.017453292519943295;
    }

    private double radToDeg(double radians) {
        return radians * 57.29577951308232;
    }

    /**
     * @param normal output param for the unit normal of the facade plane
     * @return true if the normal is valid
     */
    public boolean CalculatePlaneNormal(Point3 normal) {
        //calibrate the input for aligning the image to the vanishing point
        Point CalibratedPoints[] = new Point[alignment_rect.length];
        // This local converter shadows the field but is built from the same image size and view
        // angles, so it calibrates the same way.
        CoordinateConverter2D coordinate_converter = new CoordinateConverter2D(image_width, image_height, hva, vva);
        for (int i = 0; i < alignment_rect.length; i++) {
            CalibratedPoints[i] = coordinate_converter.calibrateToImagePlane(alignment_rect[i]);
        }

        Point upper = new Point();
        // upper is where the left and right edges meet, the vanishing point of the facade's
        // vertical lines; lower is where the bottom and top edges meet, that of its horizontal
        // lines. Parallel edges leave a point at (0,0) and its flag false.
        boolean upperFound = LineIntersectionPoint(CalibratedPoints[C_QUAD_BOTTOM_LEFT], CalibratedPoints[C_QUAD_TOP_LEFT],
                CalibratedPoints[C_QUAD_BOTTOM_RIGHT], CalibratedPoints[C_QUAD_TOP_RIGHT],
                upper);
        Point lower = new Point();
        boolean lowerFound = LineIntersectionPoint(CalibratedPoints[C_QUAD_BOTTOM_LEFT], CalibratedPoints[C_QUAD_BOTTOM_RIGHT],
                CalibratedPoints[C_QUAD_TOP_LEFT], CalibratedPoints[C_QUAD_TOP_RIGHT],
                lower);
        // upper3 carries the horizontal-edge vanishing point and lower3 the vertical-edge one,
        // each lifted to a 3D direction with the focal length as z; the fallbacks below keep that
        // pairing.
        Point3 upper3 = new Point3(lower.x, lower.y, coordinate_converter.GetFocalLength());
        Point3 lower3 = new Point3(upper.x, upper.y, coordinate_converter.GetFocalLength());
        //if a vanishing point wasn't found set to [1,0,0] making the normal [1,0,0] x [0,1,0] = [0,0,1]
        if (!lowerFound) {
            upper3.x = 1;
            upper3.y = 0;
            upper3.z = 0;
        }
        if (!upperFound) {
            lower3.x = 0;
            lower3.y = 1;
            lower3.z = 0;
        }

        //get the normal vector to the cross product of x1 -> x2
        Point3 planeNormal = upper3.cross(lower3);
        //calculate the unit vectors
        normal.x = planeNormal.x;
        normal.y = planeNormal.y;
        normal.z = planeNormal.z;
        double norm = Norm(normal);

        // With a zero cross product the output stays all zeros and false is returned; otherwise
        // the normal is scaled to unit length and flipped so z is non-negative, e.g. (0,0,-2)
        // becomes (0,0,1).
        if (norm == 0) {
            planeNormal = new Point3(0, 0, 1);
        } else {
            Mult(normal, 1 / norm);
            if (normal.z < 0) {
                Mult(normal, -1);
            }
        }

        return (norm!=0);
    }

    public double getTarget_distance() {
        return target_distance;
    }

    /**
     * Calculate the intersection of two lines (x1,y1,x2,y2 and x3,y3,x4,y4)
     *
     * @param ptA1
     * @param ptA2
     * @param ptB1
     * @param ptB2
     * @param intersection output param for calculated intersection
     * @return true if a unique intersection exists, else false
     */
    public boolean LineIntersectionPoint(Point ptA1, Point ptA2, Point ptB1, Point ptB2, Point intersection) {

        // Uses the determinant form for two infinite lines, so the hit may lie outside both
        // segments. For A (0,0)-(2,2) and B (0,2)-(2,0) the determinant is -8 and both numerators
        // are -8, giving (1,1).
        double determinate = ((ptA1.x - ptA2.x) * (ptB1.y - ptB2.y)) - ((ptA1.y - ptA2.y) * (ptB1.x - ptB2.x));

        if (determinate != 0) {
            intersection.x = ((((ptA1.x * ptA2.y) - (ptA1.y * ptA2.x)) * (ptB1.x - ptB2.x)) - ((ptA1.x - ptA2.x) * ((ptB1.x * ptB2.y) - (ptB1.y * ptB2.x)))) / determinate;
            intersection.y = ((((ptA1.x * ptA2.y) - (ptA1.y * ptA2.x)) * (ptB1.y - ptB2.y)) - ((ptA1.y - ptA2.y) * ((ptB1.x * ptB2.y) - (ptB1.y * ptB2.x)))) / determinate;
            return true;
        } else {
            intersection.x = 0;
            intersection.y = 0;
            return false;
        }
    }

    /**
     * Intersects the ray from l0 through l1 with the plane through plane_center_wc, taken from the
     * field, and returns null when the ray is parallel to it. With l0 at the origin, l1 = (0,0,f),
     * normal (0,0,1) and target distance 10, t = -10 and the result is (0,0,-10).
     */
    public Point3 LinePlaneIntersection(Point3 l0, Point3 l1, Point3 planeNormal) {
        //Ray-Plane Intersection

        Point3 planeIntersection = null;

        double length = DistanceBetweenPoint3d(l1, l0);
        Point3 unitVector = Sub(l1, l0);
        // Making the direction unit length makes t the distance along the ray.
        Mult(unitVector, 1 / length);
        double numerator = (Sub(plane_center_wc, l0)).dot(planeNormal);
        double denominator = unitVector.dot(planeNormal);
        if (denominator != 0) {
            Mult(unitVector, numerator / denominator);
            planeIntersection = Add(l0, unitVector);
        }
        return planeIntersection;
    }

    public double DistanceBetweenPoint3d(Point3 a, Point3 b) {
        return Norm(Sub(a, b));
    }

    private double Norm(Point3 argVector) {
        return Math.sqrt((argVector.x * argVector.x) +
                (argVector.y * argVector.y) +
                (argVector.z * argVector.z));
    }

    private double Norm(Point argPoint) {
        return Math.sqrt((argPoint.x * argPoint.x) +
                (argPoint.y * argPoint.y));
    }

    private Point3 Add(Point3 a, Point3 b) {
        return new Point3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    private Point3 Sub(Point3 a, Point3 b) {
        return new Point3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    private void Mult(Point3 a, double scalar) {
        a.x *= scalar;
        a.y *= scalar;
        a.z *= scalar;
    }

    /**
     * Unlike CalculateFacadeBearing this zeroes y in the caller's object, does not divide by the
     * length and measures from the camera axis without the viewer bearing, so it is an exact angle
     * only when x and z alone form a unit vector; negative x gives a negative result in degrees.
     */
    public static double bearingFromNormal(Point3 normal) {
        normal.y = 0;
        double angle = Math.acos(normal.dot(new Point3(0, 0, 1)));
        if (normal.x < 0) angle *= -1;
        return angle * 57.29577951308232;
    }


    /**
     * Prints the bearing of a fixed sample normal whose small y leaves x and z close to unit
     * length.
     */
    public static void main(String[] args) {

        Point3 normal = new Point3(0.68684702553751651, -0.022020612857441158, 0.7264683448847916);


        System.out.println(bearingFromNormal(normal));

    }
}
