/*
 * Holds one satellite's status (signal strength, elevation, azimuth, ephemeris, almanac and fix
 * flags, carrier frequency, constellation) so it can cross process boundaries as a Parcelable. An
 * entry is created with its prn and is then filled in one of three ways: from a platform
 * GpsSatellite through updateFrom, from another entry through copyFrom, or field by field through
 * the setters. writeToParcel and the Parcel constructor form a pair that must keep the same field
 * order. The selected flag travels through the parcel, but no other method shown reads or changes
 * it.
 */
package com.valnovia.netgps.service;

import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.os.Parcel;
import android.os.Parcelable;

public final class GpsSatelliteInfo implements Parcelable {

  boolean ephemerisAvailable;
  boolean almanacAvailable;
  boolean usedInFix;
  boolean hasCarrierFrequency;
  int prn;
  float snr;
  float elevation;
  float azimuth;
  float carrierFrequencyHz;
  int constellationType;
  /**
   * Written to the parcel first, but updateFrom and copyFrom both leave it alone, and no accessor
   * here exposes it.
   */
  boolean selected;

  GpsSatelliteInfo(int prn) {
    this.prn = prn;
    // New entries start as GPS; every other field starts at zero or false.
    this.constellationType = GnssStatus.CONSTELLATION_GPS;
  }

  /**
   * Takes only what GpsSatellite reports. prn, hasCarrierFrequency, carrierFrequencyHz,
   * constellationType and selected keep their current values.
   */
  void updateFrom(GpsSatellite satellite) {
    this.ephemerisAvailable = satellite.hasEphemeris();
    this.almanacAvailable = satellite.hasAlmanac();
    this.usedInFix = satellite.usedInFix();
    this.snr = satellite.getSnr();
    this.elevation = satellite.getElevation();
    this.azimuth = satellite.getAzimuth();
  }

  /**
   * Copies every field except selected, reading through the other entry's getters, so this object
   * keeps its own selection state while taking all reported values.
   */
  void copyFrom(GpsSatelliteInfo other) {
    this.ephemerisAvailable = other.isEphemerisAvailable();
    this.almanacAvailable = other.isAlmanacAvailable();
    this.usedInFix = other.isUsedInFix();
    this.hasCarrierFrequency = other.hasCarrierFrequency();
    this.prn = other.getPrn();
    this.snr = other.getSnr();
    this.elevation = other.getElevation();
    this.azimuth = other.getAzimuth();
    this.carrierFrequencyHz = other.getCarrierFrequencyHz();
    this.constellationType = other.getConstellationType();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them: the five booleans as single
   * bytes, then prn, the four floats and the constellation type. Reordering one side but not the
   * other would shift and misread every later field.
   */
  protected GpsSatelliteInfo(Parcel in) {
    // Any nonzero byte counts as true, matching the 1/0 bytes written below.
    selected = in.readByte() != 0;
    ephemerisAvailable = in.readByte() != 0;
    almanacAvailable = in.readByte() != 0;
    usedInFix = in.readByte() != 0;
    hasCarrierFrequency = in.readByte() != 0;
    prn = in.readInt();
    snr = in.readFloat();
    elevation = in.readFloat();
    azimuth = in.readFloat();
    carrierFrequencyHz = in.readFloat();
    constellationType = in.readInt();
  }

  @Override
  public int describeContents() {
    // Zero means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each boolean is stored as one byte, 1 for true and 0 for false, since the Parcel calls used
    // here have no boolean writer.
    dest.writeByte((byte) (selected ? 1 : 0));
    dest.writeByte((byte) (ephemerisAvailable ? 1 : 0));
    dest.writeByte((byte) (almanacAvailable ? 1 : 0));
    dest.writeByte((byte) (usedInFix ? 1 : 0));
    dest.writeByte((byte) (hasCarrierFrequency ? 1 : 0));
    dest.writeInt(prn);
    dest.writeFloat(snr);
    dest.writeFloat(elevation);
    dest.writeFloat(azimuth);
    dest.writeFloat(carrierFrequencyHz);
    dest.writeInt(constellationType);
  }

  /**
   * Android uses this to rebuild instances from a Parcel, including single objects and the arrays
   * created by newArray.
   */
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

  public void setConstellationType(int type) {
    this.constellationType = type;
  }

  public void setAlmanacAvailable(boolean b) {
    this.almanacAvailable = b;
  }

  public float getCarrierFrequencyHz() {
    return carrierFrequencyHz;
  }

  public void setCarrierFrequencyHz(float hz) {
    this.carrierFrequencyHz = hz;
  }

  public void setHasCarrierFrequency(boolean has) {
    this.hasCarrierFrequency = has;
  }

  public int getConstellationType() {
    return constellationType;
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

  public boolean hasCarrierFrequency() {
    return hasCarrierFrequency;
  }

  public boolean isEphemerisAvailable() {
    return ephemerisAvailable;
  }

  public boolean isUsedInFix() {
    return usedInFix;
  }
}
