package com.zenvafen.filepicker.entity;

/**
 * A file of any type picked by extension from the media store's file table.
 */
public class FileItem extends AudioItem {
}
