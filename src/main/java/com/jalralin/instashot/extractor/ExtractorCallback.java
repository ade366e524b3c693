/*
 * Declares an empty callback interface with no methods, so an implementer has nothing to supply.
 */
package com.jalralin.instashot.extractor;

public interface ExtractorCallback {
}
