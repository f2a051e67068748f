/*
 * Groups media entries under one bucket name and id, with a cover path.
 */
package com.solvelio.model;

import java.util.ArrayList;
import java.util.List;

public class Batch {
    public String bucketName;
    public String bucketId;
    public String coverPath;
    public List<MediaEntry> items = new ArrayList<>();
}
