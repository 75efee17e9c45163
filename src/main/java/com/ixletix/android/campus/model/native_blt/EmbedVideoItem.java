/*
 * Plain holder for a video's content, reference and subtitle tracks.
 */
package com.ixletix.android.campus.model.native_blt;

import java.util.List;

public class EmbedVideoItem {
  public String content;
  public String videoRef;
  public List<NativeBltVideoSubtitlesItem> tracks;

}
