/*
 * Wraps a Throwable in the library's LogException base type.
 */
package com.zenvafen.filepicker;

import com.jalralin.baseutils.LogException;

class ExceptionReporter extends LogException {

    ExceptionReporter(Throwable e) {
        super(e);
    }
}
