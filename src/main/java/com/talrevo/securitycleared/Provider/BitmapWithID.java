/*
 * Mutable pairing of a string ID with a Bitmap. Both stay null until their setters are called,
 * since there is no constructor that takes them.
 */
package com.talrevo.securitycleared.Provider;

import android.graphics.Bitmap;

/**
 * A bitmap paired with an ID
 */
public class BitmapWithID
{

    private String c_ID;
    public String get_id()
    {
        return c_ID;
    }
    public void set_id(String value)
    {
        c_ID = value;
    }
    private Bitmap c_bitmap;
    public Bitmap get_bitmap()
    {
        return c_bitmap;
    }
    public void set_bitmap(Bitmap bitmap)
    {
        this.c_bitmap = bitmap;
    }
   

}
