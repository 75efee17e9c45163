/*
 * Loads subtitle text from a web URL or a local file, parses timed captions out of it with one
 * regex, and caches the result per source string in a singleton's map. A source must be prepared
 * successfully before getContentForPosition returns anything but an empty string. Local files are
 * read and parsed before prepare returns, while web sources report later through the CampusConfig
 * request callback. A source is cached only when at least one caption was parsed.
 */
package com.ixletix.android.campus.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.network.HandledDataRequestCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitlesHelper {
    private static final String TAG = "SubtitlesHelper";
    
    private static SubtitlesHelper mInstance;
    
    /**
     * Keyed by the exact string given to prepare. A failed or empty load adds no entry, so calling
     * prepare again retries the load.
     */
    private Map<String, Subtitles> mSubtitlesMap;
    
    private SubtitlesHelper() {
        mSubtitlesMap = new HashMap<>();
    }
    
    public static SubtitlesHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SubtitlesHelper();
        }
        return mInstance;
    }
    
    /**
     * A source already cached reports success without reloading. A URL starting with "http://" or
     * "https://" is downloaded; anything else is treated as a local file path. The listener
     * may be null.
     */
    public void prepare(Context context, String url, final OnSubtitlesPrepareListener l) {
        // A missing entry means the source has not been parsed yet.
        if (mSubtitlesMap.get(url) == null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                loadFileFromWeb(context, url, l);
            } else {
                loadFileFromCard(url, l);
            }
        } else if (l != null) {
            l.onPrepared(true);
        }
    }
    
    /**
     * Position is in milliseconds. The list is scanned in order and the first caption whose
     * inclusive range holds the position wins, so a caption from 00:00:01.000 to 00:00:02.500
     * matches positions 1000 through 2500. An unknown source or a gap between captions gives an
     * empty string.
     */
    public String getContentForPosition(String url, long position) {
        Subtitles subtitles = mSubtitlesMap.get(url);
        if (subtitles != null && subtitles.captionList != null) {
            for (Caption caption : subtitles.captionList) {
                if (position >= caption.start && position <= caption.end) {
                    return caption.content;
                }
            }
        }
        return "";
    }
    
    private void loadFileFromCard(String path, final OnSubtitlesPrepareListener l) {
        File f = new File(path);
        if (f.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(f));
                try {
                String line;
                // readLine drops line terminators, so each line gets a plain '\n' back. This turns
                // CRLF files into the single newlines and blank-line separators that the caption
                // regex expects.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                } finally {
                    br.close();
                }
                CampusLogger.log(TAG, "Subtitles was loaded");
                processSubtitles(text.toString(), path, l);
            } catch (IOException e) {
                CampusLogger.logE(TAG, "Error read file from sd card");
                if (l != null) {
                    l.onPrepared(false);
                }
            }
        } else {
            CampusLogger.logE(TAG, "File not exists");
            if (l != null) {
                l.onPrepared(false);
            }
        }
    }
    
    private void loadFileFromWeb(Context context, final String url, final OnSubtitlesPrepareListener l) {
        CampusConfig.getInstance(context).getSubtitlesData(url, new HandledDataRequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CampusLogger.log(TAG, "Subtitles was downloaded");
                processSubtitles(result, url, l);
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                CampusLogger.logE(TAG, "Error in downloading subtitles");
                if (l != null) {
                    l.onPrepared(false);
                }
            }
        });
    }
    
    private void processSubtitles(String data, String url, final OnSubtitlesPrepareListener l) {
        Subtitles subtitles = new Subtitles();
        // The start hour may have one or two digits but the end hour must have two. The unescaped
        // '.' before the milliseconds accepts any separator character. Group 9 is the line after
        // the timing's whitespace and is not read. Group 10 is the text taken lazily up to the
        // next blank line and cannot hold a backslash or '|'.
        Pattern caption_information = Pattern.compile(
                "(\\d{1,2}):(\\d\\d):(\\d\\d).(\\d\\d\\d)[t]* --> [t]*(\\d\\d):(\\d\\d):(\\d\\d).(\\d\\d\\d)\\s+(.+)\\n([^\\\\|]*?)\\n\\n");
        Matcher captions = caption_information.matcher(data);
        
        while(captions.find()) {
            try {
                Caption c = new Caption();
                // For example, 01:02:03.004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms.
                c.start = getSubtitlesMilliseconds(Integer.valueOf(captions.group(1)),
                                                   Integer.valueOf(captions.group(2)),
                                                   Integer.valueOf(captions.group(3)),
                                                   Integer.valueOf(captions.group(4)));
                c.end = getSubtitlesMilliseconds(Integer.valueOf(captions.group(5)),
                                                 Integer.valueOf(captions.group(6)),
                                                 Integer.valueOf(captions.group(7)),
                                                 Integer.valueOf(captions.group(8)));
                String content = captions.group(10);
                c.content = content == null ? "" : content.trim();
                subtitles.captionList.add(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Finding no captions counts as a failed load and leaves the cache unchanged.
        if (subtitles.captionList.size() > 0) {
            mSubtitlesMap.put(url, subtitles);
            if (l != null) {
                l.onPrepared(true);
            }
        } else {
            if (l != null) {
                l.onPrepared(false);
            }
        }
    }
    
    /**
     * Int arithmetic is enough here, since two-digit hours reach at most 99 × 3600000 = 356400000,
     * well under the int limit.
     */
    private int getSubtitlesMilliseconds(int hours, int mins, int sec, int millis) {
        return (hours * 60 * 60 * 1000) + (mins * 60 * 1000) + (sec * 1000) + millis;
    }
    
    private static class Subtitles {
        List<Caption> captionList;
        private Subtitles() {
            captionList = new ArrayList<>();
        }
    }
    
    /**
     * Start and end are milliseconds from the beginning of playback, and both bounds are inclusive
     * when matched.
     */
    private static class Caption {
        public long start;
        public long end;
        public String content;
        private Caption() {
            content = "";
        }
    }
    
    public interface OnSubtitlesPrepareListener {
        void onPrepared(boolean success);
    }
}
