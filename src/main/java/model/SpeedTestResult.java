/*
 * A plain holder of one speed test's columns. The stored-row reader fills it through the
 * no-argument constructor, and while a test runs it is filled from the live CacheStore instead.
 * Every field is public and mutable, and nothing here checks or converts a value, so each one is
 * whatever its source gave.
 */
package model;

import app.cache.CacheStore;

/**
 * One finished speed test, as a row of the speed_test table; each field is the column of the same
 * name that SpeedTestDao reads and InsertStatement binds.
 */
public class SpeedTestResult {
    /**
     * 0 until the row is stored: the insert turns 0 into NULL so the database assigns the id.
     */
    public long id;
    /**
     * A label the user gives; neither constructor sets it, so it stays null until it is assigned.
     */
    public String name;
    /**
     * When the test ran, in milliseconds since the epoch; the history ranges compare against it.
     */
    public long time;
    public double latitude;
    public double longitude;
    public int connectionType;
    public String networkNameSim;
    public String networkName;
    /**
     * Ping in milliseconds.
     */
    public long latency;
    /**
     * Speeds in kbps.
     */
    public long downloadSpeed;
    public long uploadSpeed;
    public String publicIp;
    public String internalIp;
    public String ssid;
    /**
     * JSON document of the per-app ratings ({"apps": [...]}), null for older rows.
     */
    public String appPerformance;
    public int networkType;
    /**
     * Bytes moved by the download and upload phases; their sum is the data the test used.
     */
    public long downloadSize;
    public long uploadSize;

    /**
     * Leaves id at 0 and every string null; a row reader then fills in the columns one by one.
     */
    public SpeedTestResult() {
    }

    /**
     * The running test as the SDK has reported it so far; the speed-test screen draws from it.
     */
    public SpeedTestResult(CacheStore store) {
        // Stamped when this snapshot is built; id stays 0, so storing it makes a new row.
        this.time = System.currentTimeMillis();
        this.latitude = store.getLatitude();
        this.longitude = store.getLongitude();
        this.connectionType = store.getConnectionType();
        this.networkName = store.getNetworkName();
        this.networkType = store.getNetworkCode();
        this.latency = store.getLatency();
        this.downloadSpeed = store.getDownloadSpeed();
        this.uploadSpeed = store.getUploadSpeed();
        this.publicIp = store.getPublicIp();
        this.internalIp = store.getIpAddress();
        this.ssid = store.getWifiName();
        this.downloadSize = store.getDownloadBytes();
        this.uploadSize = store.getUploadBytes();
    }
}
