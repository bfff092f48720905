/*
 * Holds one photographed building side: its height, length, position, image path and alignment,
 * plus a bearing normalised into [0, 360). Ordering compares bearings only, which ColladaBuilder
 * uses to sort facades before assigning them to the FRONT, LEFT, BACK and RIGHT slots.
 */
package com.norvatra.spike.app.building3d;

public class Facade implements Comparable<Facade>{
	
	private double height;
	private double length;
    private double facadeBearing;
    private double latitude;
    private double longitude;
	private String imageName;
	private FacadeAlignment align;
	
	/**
	 * Declared in clockwise slot order; orderFacades treats permutation position 0 to 3 as these
	 * values in turn.
	 */
	public enum Order {
		FRONT,
		LEFT,
		BACK,
		RIGHT
	}
	
	public Facade(double height, double length, double relativeBearing,double latitude,double longitude, String imagePath, FacadeAlignment alignment){
		this.height = height;
		this.length = length;
        this.latitude = latitude;
        this.longitude = longitude;
		this.facadeBearing = normalizeAngle(relativeBearing);
		this.imageName = imagePath;
		this.align = alignment;
	}
	
	public double getHeight(){
		return height;
	}
	
	public double getLength(){
		return length;
	}
	
	public double getFacadeBearing(){
		return facadeBearing;
	}
	
	public String getImageName(){
		return imageName;
	}

	@Override
	public int compareTo(Facade comparison) {
		// Double.compare puts NaN after every other bearing.
		return Double.compare(this.getFacadeBearing(), comparison.getFacadeBearing());
	}

    public double getLongitude(){
        return longitude;
    }

    public double getLatitude(){
        return latitude;
    }
	
	public FacadeAlignment getAlign(){
		return align;
	}

    /**
     * Java's % keeps the dividend's sign, hence the adjustment: -30 gives 330 and 725 gives 5.
     */
    private double normalizeAngle(double angle){
        angle = angle % 360;
        return angle < 0 ? angle +360:angle;
    }
	
}
