/*
 * An empty LogException subtype with only the default constructor.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class IJKLoggerException extends LogException {
}
