/*
 * A plain mutable record for one song entry and its list state flags, with no behaviour.
 */
package com.example.myapplication.music;

public class Song {
    public String song;
    public String singer;
    public String path;
    public int duration;
    public int value;
    public boolean isrun;
    public boolean ischoice;
}
