/*
 * Public-field record of a step count with a mode and begin and end times.
 */
package com.example.myapplication.user;

public class Step {
    public int id;
    public int mSteps;
    public int mMode;
    public long mBeginTime;
    public long mEndTime;
}
