/*
 * Mutable record for one media item: path, date, bucket, id, address and a selected flag that
 * starts false.
 */
package com.solvelio.model;

public class MediaEntry {
    public String localPath;
    public String dateTaken;
    public String bucketName;
    public String id;
    public boolean selected;
    public String address;
    public String bucketId;

    public MediaEntry() {
        selected = false;
    }
}
