/*
 * Holds subtitle track data (url, type, language, label) read from JSON and marked @Parcel, with a
 * public no-argument constructor.
 */
package com.ixletix.android.campus.model.native_blt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.parceler.Parcel;

@JsonIgnoreProperties(ignoreUnknown = true)
@Parcel
public class NativeBltVideoSubtitlesItem {
  public String url;
  public String type;
  public String srclang;
  public String label;

  public NativeBltVideoSubtitlesItem() {

  }
}
