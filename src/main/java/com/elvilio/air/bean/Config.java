package com.elvilio.air.bean;

public class Config {
    public static final String H5BASEURL = "https://portal.example/mobile/e-license/uavpassporth5/test/";
    // The licence backend; the "elicense.backend" setting (a system property) points the app elsewhere
    public static final String BASEURL = "https://portal.example/e-license/api/";
}
