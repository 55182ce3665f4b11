/*
 * One feed entry: a video URL and two thumbnail URLs.
 */
package com.talrano.shortvideomaker.Model;

public class videoinfo {
    public String videourl;
    public String thumbnail;
    public String thumbnail_original;
}
