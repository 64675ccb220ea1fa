/*
 * Compound row view: a LinearLayout that inflates R.layout.item_view and fills it from its XML
 * attributes. "text" sets the label and "img" sets the icon background. "bottom" shows or hides
 * the bottom view, and defaults to visible.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class item_view extends LinearLayout {
    private ImageView imageView;
    private ImageView bottomview;
    private TextView textView;
    private boolean isbootom=true;
    /**
     * Both short constructors end in the three-argument one, with null attributes and -1 as
     * defStyleAttr.
     */
    public item_view(Context context){
        this(context,null);
    }
    public item_view(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);

    }
    public item_view(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_view,this);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,R.styleable.item_view);
        // Read before initview runs, because initview uses it to decide whether the bottom view is
        // shown.
        isbootom=obtainStyledAttributes.getBoolean(R.styleable.item_view_bottom,true);
        bottomview=findViewById(R.id.item_bottom);
        imageView = findViewById(R.id.item_img);
        textView = findViewById(R.id.item_text);

        String text = obtainStyledAttributes.getString(R.styleable.item_view_text);
        // If no "img" attribute is given, R.drawable.setting is used.
        int img_id = obtainStyledAttributes.getResourceId(R.styleable.item_view_img,R.drawable.setting);
        textView.setText(text);
        imageView.setBackgroundResource(img_id);
        // The TypedArray is recycled only after every attribute has been read.
        obtainStyledAttributes.recycle();
        initview();
    }
    private void initview() {
        if(isbootom){
            bottomview.setVisibility(View.VISIBLE);
        }else{
            bottomview.setVisibility(View.GONE);
        }


    }

}
