package rw.mobit.gushimisha;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
