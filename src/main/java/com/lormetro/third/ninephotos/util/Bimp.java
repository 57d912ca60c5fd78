package com.lormetro.third.ninephotos.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen so far, shared by the form screen, the album and the gallery.
 * max is the form's refresh counter (DeliverFoodActivity.loading counts it up to the list size);
 * screens that remove photos keep it at most the list size.
 */
public class Bimp {
    public static int max = 0;
    public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
