/*
 * Declares ImageData with no fields or methods, so instances carry no data.
 */
package com.ralvovio.emdt.imaging.dto;

public class ImageData {
}
