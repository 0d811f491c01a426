package com.milazo.mydroid;

public final class BuildConfig {

	public final static boolean DEBUG = Boolean.parseBoolean("true");

}
