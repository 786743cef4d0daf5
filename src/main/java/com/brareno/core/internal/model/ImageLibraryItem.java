package com.brareno.core.internal.model;

/**
 * An image picked from the camera or the gallery.
 */
public class ImageLibraryItem {
}
