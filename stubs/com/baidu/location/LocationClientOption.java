/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): what a
 * LocationClient is asked for. LocationClient uses the scan span and whether an address is
 * wanted; GPS and the coordinate type are kept only, since the place set is already in bd09ll.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 0: one fix per start; otherwise a fix every scanSpan ms while started. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
