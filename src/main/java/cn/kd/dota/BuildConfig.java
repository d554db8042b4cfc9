package cn.kd.dota;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
