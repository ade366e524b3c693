/*
 * Adds no behaviour of its own; all three constructors hand their arguments straight to CardView.
 */
package com.jalralin.cardview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The card that holds the store's purchase buttons.
 */
public class AppCompatCardView extends CardView {

    public AppCompatCardView(Context context) {
        super(context);
    }

    /**
     * The constructor called when the card is inflated from XML.
     */
    public AppCompatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
