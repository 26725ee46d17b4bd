package com.talnemex.tele2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "5.12.8";
    public static final String BASE_SCREEN_URL = "http://bradbury.stub.example/screen/";
    public static final String BASE_TELE2_URL = "http://bradbury.stub.example/tele2/";
    public static final String BASE_EPG_URL = "http://bradbury.stub.example/epg/";
    public static final String BASE_LIKE_URL = "http://bradbury.stub.example/like/";
    public static final String BASE_VANGA_URL = "http://bradbury.stub.example/vanga/";
}
