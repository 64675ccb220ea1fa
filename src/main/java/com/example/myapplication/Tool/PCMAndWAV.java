/*
 * Adds nothing to PcmToWavUtil; it offers the same conversion under another name.
 */
package com.example.myapplication.Tool;

public class PCMAndWAV extends PcmToWavUtil {
}
