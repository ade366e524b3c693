/*
 * Supplies the page provider that the adapter asks for each time it builds a page view.
 */
package com.cylalor.permissionguide.widget.viewpager;

public interface PageAdapterCallback {
    PageProvider getPageProvider();
}
