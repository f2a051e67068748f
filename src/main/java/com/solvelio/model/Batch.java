package com.solvelio.model;

import java.util.ArrayList;
import java.util.List;

public class Batch {
    public String url;
    public String title;
    public String folder;
    public List<MediaEntry> items = new ArrayList<>();
}
