/*
 * Adapts Property<T, Integer> to a primitive setter: set unboxes the value, so a null Integer
 * fails, and hands the int to setValue.
 */
package com.jalralin.track.utils;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {
	@Override
	public final void set(T object, Integer value) {
		setValue(object, value.intValue());
	}

	public IntProperty(String name) {
		super(Integer.class, name);
	}

	public abstract void setValue(T object, int value);
}
