/*
 * Holds two mutable global settings: a version string and an active flag.
 */
package com.common.lib.config;

public abstract class AppConfig {
	public static String version = "2";
	public static boolean active = false;
}
