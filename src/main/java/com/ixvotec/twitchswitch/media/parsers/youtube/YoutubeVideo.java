/*
 * Holds one playable stream: its URL, plus title, extension, type, thumbnail and start offset.
 * Each longer constructor calls the shorter one, so any field not passed keeps its default of ""
 * or 0.
 */
package com.ixvotec.twitchswitch.media.parsers.youtube;

public class YoutubeVideo {
    public String ext = "";
    public String type = "";
    public String url = "";
    public String thumb = "";
    public String title = "";
    /**
     * Milliseconds from the link's "t" parameter; 0 starts playback at the beginning.
     */
    public long startPosition = 0;

    public YoutubeVideo(String title, String ext, String type, String url){
        this.title = title;
        this.ext = ext;
        this.type = type;
        this.url = url;
    }

    public YoutubeVideo(String title, String ext, String type, String url, String thumb){
        this(title, ext, type, url);
        this.thumb = thumb;
    }

    public YoutubeVideo(String title, String ext, String type, String url, String thumb, long startPosition){
        this(title, ext, type, url, thumb);
        this.startPosition = startPosition;
    }
}
