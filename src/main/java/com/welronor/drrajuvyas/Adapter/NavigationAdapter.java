/*
 * Fills each navigation row with the label at its position and the image resource at the same
 * index of the given array, in a font obtained once in the constructor. Rows are recycled through
 * a ViewHolder kept in the view tag.
 */
package com.welronor.drrajuvyas.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;
import com.welronor.drrajuvyas.R;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<String> {
    int Resource;
    Context ctx;
    LayoutInflater inflater;
    List<String> obj;
    Typeface typeface;

    /**
     * Must have at least as many entries as the label list, since getView indexes it by row
     * position.
     */
    int[] images1;
    public NavigationAdapter(Context context, int resource, List<String> objects,int[] image) {
        super(context, resource, objects);
        this.ctx = context;
        Resource = resource;
        obj = objects;
        images1=image;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface=FontCache.getTypeFace("SourceSansPro_Semibold.otf",context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows are inflated, from the layout id given to the constructor; recycled rows
        // reuse the holder in their tag.
        if(convertView==null){
            convertView=inflater.inflate(Resource, null,false);
            holder=new ViewHolder();

            holder.textView=(TextView)convertView.findViewById(R.id.textview_fragment);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_fragment);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Text, font and image are set on every call so a recycled row never shows an earlier
        // item's label or icon.
        holder.textView.setText(obj.get(position));
        holder.textView.setTypeface(typeface);
        holder.imageView.setImageResource(images1[position]);
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
