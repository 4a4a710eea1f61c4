package com.valnovia.netgps.service;

import android.location.GpsSatellite;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-satellite state that clients receive inside Bundles. Fields are package-private, so
 * same-package code may set them directly.
 */
public final class GpsSatelliteInfo implements Parcelable {

  boolean ephemerisAvailable;
  boolean almanacAvailable;
  boolean usedInFix;
  boolean usable;
  int prn;
  float snr;
  float elevation;
  float azimuth;
  float doppler;
  int usageLevel;
  boolean selected;

  GpsSatelliteInfo(int prn) {
    this.prn = prn;
    // New entries start at usage level 1; every other field starts at zero or false.
    this.usageLevel = 1;
  }

  /**
   * Takes only what GpsSatellite reports. prn, usable, doppler, usageLevel and selected keep their
   * current values.
   */
  void updateFrom(GpsSatellite ns) {
    this.ephemerisAvailable = ns.hasEphemeris();
    this.almanacAvailable = ns.hasAlmanac();
    this.usedInFix = ns.usedInFix();
    this.snr = ns.getSnr();
    this.elevation = ns.getElevation();
    this.azimuth = ns.getAzimuth();
  }

  /**
   * Copies every field except selected, which keeps this instance's value.
   */
  void copyFrom(GpsSatelliteInfo other) {
    this.ephemerisAvailable = other.isEphemerisAvailable();
    this.almanacAvailable = other.isAlmanacAvailable();
    this.usedInFix = other.isUsedInFix();
    this.usable = other.isUsable();
    this.prn = other.getPrn();
    this.snr = other.getSnr();
    this.elevation = other.getElevation();
    this.azimuth = other.getAzimuth();
    this.doppler = other.getDoppler();
    this.usageLevel = other.getUsageLevel();
  }

  /**
   * Reads must follow writeToParcel's order exactly. Booleans arrive as single bytes, and any
   * nonzero byte counts as true.
   */
  protected GpsSatelliteInfo(Parcel in) {
    selected = in.readByte() != 0;
    ephemerisAvailable = in.readByte() != 0;
    almanacAvailable = in.readByte() != 0;
    usedInFix = in.readByte() != 0;
    usable = in.readByte() != 0;
    prn = in.readInt();
    snr = in.readFloat();
    elevation = in.readFloat();
    azimuth = in.readFloat();
    doppler = in.readFloat();
    usageLevel = in.readInt();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are needed.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order defines the parcel layout. Change it together with the Parcel constructor, or
    // fields will read shifted.
    dest.writeByte((byte) (selected ? 1 : 0));
    dest.writeByte((byte) (ephemerisAvailable ? 1 : 0));
    dest.writeByte((byte) (almanacAvailable ? 1 : 0));
    dest.writeByte((byte) (usedInFix ? 1 : 0));
    dest.writeByte((byte) (usable ? 1 : 0));
    dest.writeInt(prn);
    dest.writeFloat(snr);
    dest.writeFloat(elevation);
    dest.writeFloat(azimuth);
    dest.writeFloat(doppler);
    dest.writeInt(usageLevel);
  }

  public static final Parcelable.Creator<GpsSatelliteInfo> CREATOR = new Parcelable.Creator<GpsSatelliteInfo>() {
    @Override
    public GpsSatelliteInfo createFromParcel(Parcel in) {
      return new GpsSatelliteInfo(in);
    }

    @Override
    public GpsSatelliteInfo[] newArray(int size) {
      return new GpsSatelliteInfo[size];
    }
  };

  public float getAzimuth() {
    return azimuth;
  }

  public void setAzimuth(float azimuth) {
    this.azimuth = azimuth;
  }

  public void setUsageLevel(int level) {
    this.usageLevel = level;
  }

  public void setAlmanacAvailable(boolean b) {
    this.almanacAvailable = b;
  }

  public float getDoppler() {
    return doppler;
  }

  public void setDoppler(float d) {
    this.doppler = d;
  }

  public void setUsable(boolean b) {
    this.usable = b;
  }

  public int getUsageLevel() {
    return usageLevel;
  }

  public void setElevation(float elevation) {
    this.elevation = elevation;
  }

  public void setEphemerisAvailable(boolean b) {
    this.ephemerisAvailable = b;
  }

  public float getElevation() {
    return elevation;
  }

  public void setSnr(float snr) {
    this.snr = snr;
  }

  public void setUsedInFix(boolean usedInFix) {
    this.usedInFix = usedInFix;
  }

  public int getPrn() {
    return prn;
  }


  public float getSnr() {
    return snr;
  }

  public boolean isAlmanacAvailable() {
    return almanacAvailable;
  }

  public boolean isUsable() {
    return usable;
  }

  public boolean isEphemerisAvailable() {
    return ephemerisAvailable;
  }

  public boolean isUsedInFix() {
    return usedInFix;
  }
}
