package com.solvelio.model;

public class MediaEntry {
    public String localPath;
    public String mimeType;
    public String label;
    public String name;
    public boolean selected;
    public String address;
    public String hash;

    public MediaEntry() {
        selected = false;
    }
}
