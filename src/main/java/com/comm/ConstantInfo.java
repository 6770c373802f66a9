package com.comm;

public class ConstantInfo {

    public static String STORAGE_NAME;
}
