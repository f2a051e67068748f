/*
 * Stand-in for Baidu location's callback (the Baidu SDK is not to be had here).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
