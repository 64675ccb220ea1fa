/*
 * A mutable, serializable value holder for one task record: name, owning user, volume, circle,
 * deal and state numbers, extra text, begin and end times, and JSON arrays for mode, music list
 * and IMEIS. Each field has a plain get/set pair with no validation and no copying.
 */
package com.example.myapplication.view;

import java.io.Serializable;

import org.json.JSONArray;

public class DingshitasklistBean implements Serializable{
    /**
     * This fixed serial version must match for a serialized instance to be read back. Changing it
     * makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 123606245022067778L;
    private String taskname;
    private String username;
    private JSONArray Mode;
    private int volume;
    private int circle;
    private int deal;
    private int State;
    private String OtherInfo;
    /**
     * Both times are boxed Long rather than long, so they start as null and their getters return
     * null until a setter is called.
     */
    private Long Begintime;
    private Long Endtime;
    private JSONArray Musiclist;
    private JSONArray IMEIS;
    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public int getvolume() {
        return volume;
    }

    public void setvolume(int volume) {
        this.volume = volume;
    }

    public int getcircle() {
        return circle;
    }

    public void setcircle(int circle) {
        this.circle = circle;
    }

    public JSONArray getMode() {
        return Mode;
    }

    public void setMode(JSONArray Mode) {
        this.Mode = Mode;
    }

    public String gettaskname() {
        return taskname;
    }

    public void settaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public int getdeal() {
        return deal;
    }

    public void setdeal(int deal) {
        this.deal = deal;
    }

    public String getOtherInfo() {
        return OtherInfo;
    }

    public void setOtherInfo(String OtherInfo) {
        this.OtherInfo = OtherInfo;
    }

    public Long getBegintime() {
        return Begintime;
    }
    public void setBegintime(Long Begintime) {
        this.Begintime = Begintime;
    }
    public Long getEndtime() {
        return Endtime;
    }
    public void setEndtime(Long Endtime) {
        this.Endtime = Endtime;
    }
    public JSONArray getMusiclist() {
        return Musiclist;
    }
    public void setMusiclist(JSONArray Musiclist) {
        this.Musiclist = Musiclist;
    }
    /**
     * The stored array reference itself is returned, so changes made through it show up in this
     * bean.
     */
    public JSONArray getIMEIS() {
        return IMEIS;
    }
    public void setIMEIS(JSONArray IMEIS) {
        this.IMEIS = IMEIS;
    }



}
