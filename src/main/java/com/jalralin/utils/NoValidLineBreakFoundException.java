/*
 * An empty LogException subtype; only its type distinguishes it.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class NoValidLineBreakFoundException extends LogException {
}
