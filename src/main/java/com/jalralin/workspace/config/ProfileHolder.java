/*
 * Pairs a JSON string with a project profile of type T.
 */
package com.jalralin.workspace.config;

public class ProfileHolder<T extends BaseProjectProfile> {
    public String json;
    public T profile;
}
