package org.ralnetia.mobile.happiness.survey;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
