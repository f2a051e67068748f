/*
 * Collects the fields of one report through chained setters, each storing its argument and
 * returning the same instance. toUrl then renders the fields as a key=value query string joined by
 * '&'. Most string fields are written only when non-empty. step, pla, format, network, bi and bt
 * are always written, so unset ints appear as 0 and unset strings as the text null. toUrl does not
 * encode values, and every pair it appends ends with '&'.
 */
package com.selvalio.ucommon.report;

import android.text.TextUtils;

/**
 * 上报数据实体
 */
public class DataModel {

    private String vid;
    private String host;
    private int step;
    private String loc;
    private String vurl;
    //要保证唯一，且不同客户端之间不会重复
    private String pid;
    private String cmid;
    private String version;
    private String env; //Android:华为_mate9_23
    private String pla;
    private String timestamp;
    private int format; //0 其他，1 mp4，2 flv，3 rtmp，4 m3u8
    private String network; //（1 WIFI 2 HSDPA/UMTS/EVDO 3 CDMA 4 LTE 5 GPRS/EDGE 6 以太网)
    private String val;
    private String val1;
    private String val2;
    private String bi;
    private String bt;
    /**
     * Public, and not part of toUrl's output; DataModelHttpApi reads it directly when logging
     * whether a report succeeded.
     */
    public int product;
    private int dltype;
    private String ip;
    private String fsize;
    private int defn;


    public DataModel cmid(String cmid) {
        this.cmid = cmid;
        return this;
    }

    public DataModel env(String env) {
        this.env = env;
        return this;
    }

    public DataModel format(int format) {
        this.format = format;
        return this;
    }

    public DataModel host(String host) {
        this.host = host;
        return this;
    }

    public DataModel loc(String loc) {
        this.loc = loc;
        return this;
    }

    public DataModel network(String network) {
        this.network = network;
        return this;
    }

    public DataModel pid(String pid) {
        this.pid = pid;
        return this;
    }

    public DataModel platform(String pla) {
        this.pla = pla;
        return this;
    }

    public DataModel product(int product) {
        this.product = product;
        return this;
    }

    public DataModel step(int step) {
        this.step = step;
        return this;
    }

    public DataModel timestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Fields are emitted in a fixed order. Example: with vid "/live/a.flv", step 20, pla "1",
     * format 2, network "1", bi "0", bt "5" and everything else empty, the result is
     * vid=/live/a.flv&step=20&pla=1&format=2&network=1&bi=0&bt=5& with a trailing separator.
     */
    public String toUrl() {
        StringBuilder url = new StringBuilder();
        if (!TextUtils.isEmpty(vid))
            url.append("vid=" + vid + "&");
        if (!TextUtils.isEmpty(host))
            url.append("host=" + host + "&");
        // Written even when never set, so an unset step appears as step=0.
        url.append("step=" + step + "&");
        if (!TextUtils.isEmpty(loc))
            url.append("loc=" + loc + "&");
        if (!TextUtils.isEmpty(vurl))
            url.append("vurl=" + vurl + "&");
        if (!TextUtils.isEmpty(pid))
            url.append("pid=" + pid + "&");
        if (!TextUtils.isEmpty(version))
            url.append("version=" + version + "&");
        if (!TextUtils.isEmpty(env))
            url.append("env=" + env + "&");
        if (!TextUtils.isEmpty(cmid))
            url.append("cmid=" + cmid + "&");
        // Appended without an emptiness check, so a null pla becomes the text pla=null; network,
        // bi and bt behave the same way below.
        url.append("pla=" + pla + "&");
        if (!TextUtils.isEmpty(timestamp))
            url.append("timestamp=" + timestamp + "&");
        url.append("format=" + format + "&");
        url.append("network=" + network + "&");
        if (!TextUtils.isEmpty(val))
            url.append("val=" + val + "&");
        if (!TextUtils.isEmpty(val1))
            url.append("val1=" + val1 + "&");
        if (!TextUtils.isEmpty(val2))
            url.append("val2=" + val2 + "&");
        url.append("bi=" + bi + "&");
        url.append("bt=" + bt + "&");
        return url.toString();
    }

    /**
     * Sets step together with the three value slots and the bi/bt pair in one call. Because step()
     * writes the same field, whichever of the two runs later decides the reported step.
     */
    public DataModel vals(int step, String val, String val1, String val2, String bi, String bt) {
        this.step = step;
        this.val = val;
        this.val1 = val1;
        this.val2 = val2;
        this.bi = bi;
        this.bt = bt;
        return this;
    }

    public DataModel version(String version) {
        this.version = version;
        return this;
    }

    public DataModel vid(String vid) {
        this.vid = vid;
        return this;
    }

    public DataModel vurl(String vurl) {
        this.vurl = vurl;
        return this;
    }
}
