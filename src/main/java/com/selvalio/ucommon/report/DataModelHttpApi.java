/*
 * Builds and sends playback report records. reportStep takes a stream URL and derives its path,
 * host and format code from it. It also adds a fresh md5 pid, a device environment string and a
 * timestamp, fills a DataModel, and hands it to postReport. postReport appends the encoded query
 * to a fixed report endpoint and passes the result to Utils.get, treating any non-empty return as
 * success. Static helpers turn URLs and connection names into the numeric codes DataModel's
 * comments list, and the instance is created lazily as a single shared object.
 */
package com.selvalio.ucommon.report;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selvalio.ucommon.Utils;
import com.selvalio.ucommon.xlog.L;

import java.io.IOException;
import java.util.UUID;

public class DataModelHttpApi {
    private static DataModelHttpApi sInstance;
    private static final String URL_LIVE_REPORT = "http://report.video.example:8080/report";

    public static int format(String url) {
        String vid = vid(url);
        return Utils.endIgnoreCaseWith(Utils.makeSafe(vid), "mp4") ? 1 : (Utils.endIgnoreCaseWith(Utils.makeSafe(vid), "flv") ? 2 : (Utils.startIgnoreCaseWith(Utils.makeSafe(url), "rtmp") ? 3 : (Utils.endIgnoreCaseWith(Utils.makeSafe(vid), "m3u8") ? 4 : 0)));
    }

    /**
     * On first use the instance is created; the null check is repeated inside the class lock so
     * that two threads both seeing null still create only one.
     */
    public static DataModelHttpApi getInstance() {
        if (sInstance == null) {
            synchronized (DataModelHttpApi.class) {
                if (sInstance == null) {
                    sInstance = new DataModelHttpApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Codes match DataModel's network comment. Example: EVDO maps to 2 like UMTS and HSDPA. A null
     * or unlisted type name, or an exception from the lookup, leaves 0.
     */
    public static int network(Context context) {
        int network = 0;
        try {
            String ntt = Utils.getNetworkTypeName(context);
            if (ntt != null) {
                if (ntt.equals("GPRS") || ntt.equals("EDGE")) {
                    network = 5;
                } else if (ntt.equals("UMTS") || ntt.equals("HSDPA")) {
                    network = 2;
                } else if (ntt.equals("CDMA")) {
                    network = 3;
                } else if (ntt.equals("EVDO")) {
                    network = 2;
                } else if (ntt.equals("LTE")) {
                    network = 4;
                } else if (ntt.equals("WIFI")) {
                    network = 1;
                } else if (ntt.equals("ETHERNET")) {
                    network = 6;
                }
            }
        } catch (Exception e) {
            L.d("UCommon", e.toString());
        }
        return network;
    }

    public static String vid(String url) {
        String vid = "unknown";
        if (TextUtils.isEmpty(url)) {
            return vid;
        }
        try {
            vid = Uri.parse(url).getPath();
            return vid;
        } catch (Exception e) {
            L.d("UCommon", "data parse host failed.");
            return vid;
        }
    }

    /**
     * Called with the full stream URL, not a path. Empty input or an exception gives "unknown",
     * but a URL without a host returns what getHost returns, which is null.
     */
    public String host(String vid) {
        String host = "unknown";
        if (TextUtils.isEmpty(vid)) {
            return host;
        }
        try {
            return Uri.parse(vid).getHost();
        } catch (Exception e) {
            L.d("UCommon", "data parse host failed.");
            return host;
        }
    }

    public boolean postReport(DataModel data) {
        String result = null;
        if (data != null) {
            try {
                String str = URL_LIVE_REPORT + "?";
                // 查询串编码，分隔符除外
                str = str + Uri.encode(data.toUrl(), "=&");
                // An IOException leaves result null, so the report is logged as failed rather than
                // thrown.
                result = Utils.get(str);
            } catch (IOException e) {
            }
        }
        if (!TextUtils.isEmpty(result)) {
            L.d("UCommon", "product:" + data.product + " report succeed.");
            return true;
        }
        L.d("UCommon", "product:" + data.product + " report failed.");
        return false;
    }

    /**
     * The vid argument is the full stream URL: its path becomes vid, its host becomes host, and
     * the URL itself becomes vurl and the source for format. pid is a new md5 of a random UUID
     * plus the current time on every call. Any exception while building or posting is logged and
     * swallowed, and postReport's boolean result is dropped.
     */
    public void reportStep(int product,int step, String val, String val1, String val2, String bi, String bt, String vid, String loc, String cmid, int pla, int network) {
        try {
            DataModel model = new DataModel()
                    .vid(vid(vid))
                    .host(host(vid))
                    .step(step)
                    .loc(loc)
                    .vurl(vid)
                    .pid(Utils.md5(UUID.randomUUID().toString() + System.currentTimeMillis()))
                    .version("UCommon-1.0.1")
                    .env("Android:" + Utils.getDeviceBrand().trim() + "_" + Utils.getDeviceModel().trim() + "_" + Utils.getAndroidSDKVersionInt())
                    .vals(step, val, val1, val2, bi, bt)
                    .cmid(cmid).platform("" + pla).timestamp(Utils.getDateFormatString())
                    .format(format(vid))
                    .network("" + network)
                    .product(product);
            postReport(model);
        } catch (Exception e) {
            L.d("UCommon", e.toString());
        }
    }

    /**
     * Fixes product 0, step 120 and bi "0".
     */
    public void reportStep120(String vid, String val, String val1, String val2, String bt, String loc, String cmid, int pla, int network){
        reportStep(0, 120, val, val1, val2, "0", bt, vid, loc, cmid, pla, network);
    }

    /**
     * Fixes product 1, step 20 and bi "0".
     */
    public void reportStep20(String vid, String val, String val1, String val2, String bt, String loc, String cmid, int pla, int network){
        reportStep(1, 20, val, val1, val2, "0", bt, vid, loc, cmid, pla, network);
    }

}
