/*
 * Unit tests of NativeBltUtils: pulling a lesson id out of a module page's HTML, and choosing one
 * video from an S3 manifest. The manifest is a JSON array wrapped in videosCallback(...), and the
 * tests also check the video and poster URLs built for the chosen entry.
 */
package com.ixletix.android.campus.util;

import com.ixletix.android.campus.model.native_blt.S3ManifestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How a module page names its lesson, and which S3 video rendition is played. */
@RunWith(RobolectricTestRunner.class)
public class NativeBltUtilsTest {

    @Test
    public void lessonIdIsTheFirstGuidedDiscussionAttribute() {
        // The first data-guided-discussion attribute in document order wins, so 42 and not 7; a
        // page without one, or with its quote left open, gives "".
        assertEquals("42", NativeBltUtils.getNativeBltId("<div data-guided-discussion=\"42\"></div><p data-guided-discussion=\"7\">"));
        assertEquals("", NativeBltUtils.getNativeBltId("<div class=\"page\">no lesson</div>"));
        assertEquals("", NativeBltUtils.getNativeBltId("<div data-guided-discussion=\"42"));
    }

    @Test
    public void bestS3VideoPrefersLowThenMedThenHighAmongMp4() {
        // The webm entry is skipped and "mpeg4" counts as mp4; between med and high, med is
        // chosen.
        S3ManifestItem best = NativeBltUtils.getBestS3Video("videosCallback(["
                + "{\"type\":\"webm\",\"quality\":\"low\",\"posterType\":\"jpg\"},"
                + "{\"type\":\"mp4\",\"quality\":\"high\",\"posterType\":\"jpg\"},"
                + "{\"type\":\"mpeg4\",\"quality\":\"med\",\"posterType\":\"png\"}])");
        assertEquals("med", best.getQuality());
        // The video URL is the base, a slash, the quality and ".mp4"; a base already ending in
        // "/", as for the poster, gets no second slash, and the poster takes posterType as its
        // extension.
        assertEquals("http://h/v/med.mp4", best.getVideoUrl("http://h/v"));
        assertEquals("http://h/v/med.png", best.getPreviewUrl("http://h/v/"));

        // With qualities outside low, med and high, the first entry in manifest order, HD, is
        // returned.
        S3ManifestItem first = NativeBltUtils.getBestS3Video("videosCallback(["
                + "{\"type\":\"mp4\",\"quality\":\"HD\",\"posterType\":\"jpg\"},"
                + "{\"type\":\"mp4\",\"quality\":\"SD\",\"posterType\":\"jpg\"}])");
        assertEquals("HD", first.getQuality());
    }

    @Test
    public void noVideoForEmptyOrBrokenManifests() {
        // An empty manifest, one with no mp4 entry, or one whose body is not JSON gives null
        // rather than an exception.
        assertNull(NativeBltUtils.getBestS3Video(""));
        assertNull(NativeBltUtils.getBestS3Video("videosCallback([{\"type\":\"webm\",\"quality\":\"low\",\"posterType\":\"jpg\"}])"));
        assertNull(NativeBltUtils.getBestS3Video("videosCallback(not json)"));
    }
}
