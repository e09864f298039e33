package com.prirovio.core;

// one banner of the ad server's answer
public class BannerInfo {
    public String bannerId;
    public String impressionId;
    public String url;
    public String localName;
    public String mode;             // "remote": always from url; "offline": only from its stored page
    public int durationSeconds;
    public long remainingTime;
    public boolean shown = false;
    public int downloadStatus = -1; // -1 until its page is stored
}
