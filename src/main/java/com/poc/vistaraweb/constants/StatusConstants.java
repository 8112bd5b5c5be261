/*
 * Holds a shared status text value for other classes to read.
 */
package com.poc.vistaraweb.constants;

public class StatusConstants {
    public static String STATUS_OFF= "OFF";
}
