/*
 * Abstract base that carries the state every editing tool shares. This covers its transform and
 * inverse matrices, its activity, visibility and touch flags, and parameter bundles with undo and
 * redo lists. It also holds zoom and scale factors and fixed buffers for touch coordinates. The
 * constructor sets all of these to ready defaults: every flag except pressed and moving is true,
 * the scales are 1, and there is no rotation. The context is taken from the application singleton
 * rather than passed in, so a tool can be created anywhere once the application exists.
 */
package com.welrolin.screenrecorder.edit;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.util.ArrayList;
import java.util.List;

public abstract class EditTool {
    protected Context context;
    protected Matrix matrix;
    protected Matrix inverseMatrix;
    protected boolean active;
    protected boolean drawable;
    protected boolean pressed;
    protected Bundle params;
    protected Bundle savedParams;
    protected List<Bundle> undoList;
    protected List<Bundle> redoList;
    protected float rotation;
    protected boolean touchable;
    protected boolean visible;
    protected int mode = 1;

    protected int width;
    protected int height;
    protected int selectedIndex;

    protected double zoom;
    protected double scaleX;
    protected double scaleY;
    protected boolean moving;

    /**
     * Fixed at 10 entries each by the constructor.
     */
    public float xCoords[];
    public float yCoords[];

    public EditTool() {
        this.params = new Bundle();
        this.savedParams = new Bundle();
        this.undoList = new ArrayList();
        this.redoList = new ArrayList();
        this.matrix = new Matrix();
        this.inverseMatrix = new Matrix();
        this.zoom = 1.0;
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.rotation = 0.0f;
        this.active = true;
        this.visible = true;
        this.drawable = true;
        this.touchable = true;
        // Starts at -1, before any index has been chosen.
        this.selectedIndex = -1;
        this.xCoords = new float[10];
        this.yCoords = new float[10];
        this.pressed = false;
        this.moving = false;
        this.context = ScreenRecorderApp.getInstance();
    }

    public Context getContext() {
        return context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
