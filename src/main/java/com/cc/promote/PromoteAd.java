package com.cc.promote;

/**
 * A promotion (banner or house ad) shown by a screen.
 */
public interface PromoteAd {
}
