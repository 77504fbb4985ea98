package com.welronor.drrajuvyas;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Caches Typefaces loaded from assets, keyed by file name, in a static Hashtable so each font is
 * read once per process. A failed load prints its stack trace and returns null. Nothing is cached
 * on failure, so a later call for the same name tries again.
 */
public class FontCache {
    private  static Hashtable<String,Typeface> hashtable=new Hashtable<>();
    public static Typeface getTypeFace(String fontName,Context context){
        Typeface typeface=hashtable.get(fontName);
        if(typeface==null)
        {
            try{
                typeface=Typeface.createFromAsset(context.getAssets(),fontName);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        // Hashtable rejects null values, so only cache fonts that loaded
        if(typeface!=null)
        {
            hashtable.put(fontName,typeface);
        }
        return typeface;
    }
}
