/*
 * Holds an id and the IMSI and IMEI strings in private fields.
 */
package com.example.myapplication.user;

public class Device {
    private int id;
    private String IMSI;
    private String IMEI;
}
