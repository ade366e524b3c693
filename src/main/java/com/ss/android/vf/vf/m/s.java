package com.ss.android.vf.vf.m;

import org.json.JSONObject;

/**
 * Download item model of the download library, read through short accessors.
 */
public interface s {
    Object b();

    String cy();

    JSONObject d();

    String ei();

    int fc();

    JSONObject g();

    String m();

    boolean n();

    boolean p();

    String qv();

    String s();

    String uv();

    String v();

    String vf();

    /**
     * Two setters share the name vf and are told apart by an int or String argument.
     */
    void vf(int i);

    void vf(String value);

    String x();
}
