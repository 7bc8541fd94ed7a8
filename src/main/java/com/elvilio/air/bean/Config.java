package com.elvilio.air.bean;

public class Config {
    public static final String H5BASEURL = "http://portal.example/mobile/e-license/uavpassporth5/test/";
}
