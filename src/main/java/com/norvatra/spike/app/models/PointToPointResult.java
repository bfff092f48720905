/*
 * Carries two points and the distances, gradient and azimuth between them in public fields filled
 * by the caller, and passes them through a Parcel. The creator rebuilds an instance by reading the
 * values in the order writeToParcel wrote them.
 */
package com.norvatra.spike.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PointToPointResult implements Parcelable{

    public double[] pointA;
    public double[] pointB;
    public double  pointToPointDistance;
    public double  horizontalDistance;
    public double  verticalDistance;
    public double  gradient;
    public double  azimuth;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The length is stored ahead of the array so the creator can allocate a matching array.
        // pointA and pointB must be non-null here; zero-length arrays are fine.
        dest.writeInt(pointA.length);
        dest.writeDoubleArray(pointA);

        dest.writeInt(pointB.length);
        dest.writeDoubleArray(pointB);

        dest.writeDouble(pointToPointDistance);
        dest.writeDouble(horizontalDistance);
        dest.writeDouble(verticalDistance);
        dest.writeDouble(gradient);
        dest.writeDouble(azimuth);
    }

    public static final Creator<PointToPointResult> CREATOR = new Creator<PointToPointResult>() {
        public PointToPointResult createFromParcel(Parcel in) {

            PointToPointResult ptr = new PointToPointResult();

            // readDoubleArray fills an existing array and throws if its length differs from the
            // stored one, so the array is first allocated from the leading int.
            ptr.pointA = new double[in.readInt()];
            in.readDoubleArray(ptr.pointA);

            ptr.pointB = new double[in.readInt()];
            in.readDoubleArray(ptr.pointB);

            // Scalars are read in the order they were written: point-to-point distance,
            // horizontal, vertical, gradient, azimuth.
            ptr.pointToPointDistance = in.readDouble();
            ptr.horizontalDistance = in.readDouble();
            ptr.verticalDistance = in.readDouble();
            ptr.gradient = in.readDouble();
            ptr.azimuth = in.readDouble();
            return ptr;
        }
        public PointToPointResult[] newArray(int size) {
            return new PointToPointResult[size];
        }
    };

    @Override
    public String toString() {
        return "PointToPointResult{" +
                "pointA=" + Arrays.toString(pointA) +
                ", pointB=" + Arrays.toString(pointB) +
                ", pointToPointDistance=" + pointToPointDistance +
                ", horizontalDistance=" + horizontalDistance +
                ", verticalDistance=" + verticalDistance +
                ", gradient=" + gradient +
                ", azimuth=" + azimuth +
                '}';
    }
}
