/*
 * Deprecated value object implementing s. It is filled either by the public empty constructor,
 * which leaves every field null or false, or from the nested vf builder through the private
 * constructor. Getters do not always return the field of the same name: cy() gives qv, qv() gives
 * m, uv() gives x, x() gives cy, s() gives vf_4, v() gives b, vf() gives kk, ei() gives uv_3, n()
 * gives s and b() gives n. d(), g() and m() return null and fc() returns 0, whatever was built.
 */
package com.ss.android.vf.vf.m;

import org.json.JSONObject;

@Deprecated
public class uv implements s {
    private String vf_4;
    private boolean s;
    private String m;
    private String qv;
    private String cy;
    private String x;
    private String uv_3;
    private String ei;
    private String v;
    private String b;
    private String fc;
    private Object n;
    private boolean p;
    private boolean g;
    private boolean d;
    private String q;
    private String kk;

    public uv() {
    }

    /**
     * Copies all seventeen builder fields through the builder's static accessors. Names match
     * field for field, except that builder vf goes to vf_4 and builder uv goes to uv_3.
     */
    private uv(vf builder) {
        vf_4 = vf.vf(builder);
        s = vf.s(builder);
        m = vf.m(builder);
        qv = vf.qv(builder);
        cy = vf.cy(builder);
        x = vf.x(builder);
        uv_3 = vf.uv(builder);
        ei = vf.ei(builder);
        v = vf.v(builder);
        b = vf.b(builder);
        fc = vf.fc(builder);
        n = vf.n(builder);
        p = vf.p(builder);
        g = vf.g(builder);
        d = vf.d(builder);
        q = vf.q(builder);
        kk = vf.kk(builder);
    }

    @Override
    public Object b() {
        return n;
    }

    @Override
    public String cy() {
        return qv;
    }

    @Override
    public JSONObject d() {
        return null;
    }

    @Override
    public String ei() {
        return uv_3;
    }

    @Override
    public int fc() {
        return 0;
    }

    @Override
    public JSONObject g() {
        return null;
    }

    @Override
    public String m() {
        return null;
    }

    @Override
    public boolean n() {
        return s;
    }

    @Override
    public boolean p() {
        return p;
    }

    @Override
    public String qv() {
        return m;
    }

    @Override
    public String s() {
        return vf_4;
    }

    @Override
    public String uv() {
        return x;
    }

    @Override
    public String v() {
        return b;
    }

    @Override
    public String vf() {
        return kk;
    }

    @Override
    public void vf(int i) {
    }

    @Override
    public void vf(String value) {
    }

    @Override
    public String x() {
        return cy;
    }

    /**
     * Builder whose private fields are read through the static accessors below, each of which
     * takes the builder as its argument.
     */
    public static final class vf {
        private String b;
        private String cy;
        private boolean d;
        private String ei;
        private String fc;
        private boolean g;
        private String kk;
        private String m;
        private Object n;
        private boolean p;
        private String q;
        private String qv;
        private boolean s;
        private String uv;
        private String v;
        private String vf;
        private String x;

        public static String b(vf builder) {
            return builder.b;
        }

        public static String cy(vf builder) {
            return builder.cy;
        }

        public static boolean d(vf builder) {
            return builder.d;
        }

        public static String ei(vf builder) {
            return builder.ei;
        }

        public static String fc(vf builder) {
            return builder.fc;
        }

        public static boolean g(vf builder) {
            return builder.g;
        }

        public static String kk(vf builder) {
            return builder.kk;
        }

        public static String m(vf builder) {
            return builder.m;
        }

        public static Object n(vf builder) {
            return builder.n;
        }

        public static boolean p(vf builder) {
            return builder.p;
        }

        public static String q(vf builder) {
            return builder.q;
        }

        public static String qv(vf builder) {
            return builder.qv;
        }

        public static boolean s(vf builder) {
            return builder.s;
        }

        public static String uv(vf builder) {
            return builder.uv;
        }

        public static String v(vf builder) {
            return builder.v;
        }

        public static String vf(vf builder) {
            return builder.vf;
        }

        public static String x(vf builder) {
            return builder.x;
        }

        /**
         * Each call passes this builder to the private constructor and returns a new uv holding
         * the builder's current values.
         */
        public uv vf() {
            return new uv(this);
        }
    }
}
