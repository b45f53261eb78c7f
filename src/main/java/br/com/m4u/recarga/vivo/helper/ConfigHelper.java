/*
 * Static build flags; isDevelopment is fixed from isProduction at class load.
 */
package br.com.m4u.recarga.vivo.helper;

public class ConfigHelper {

    public static boolean isMock = false;
    public static boolean isProduction = true;
    public static boolean isDevelopment = !isProduction;

}
