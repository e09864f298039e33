package com.prirovio.core;

public class Constants {
    // the name the request key is stored under
    public static final String requestKey = "request_key";

    public enum ConnectionState {connect, disconnect}

    public enum AdType {banner}

    public enum AdSize {medium}
}
