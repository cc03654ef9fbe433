/*
 * Holds an image's Source string together with its width and height.
 */
package com.zendemex.im.entity

class ImageBean(val Source: String?, val width: Int, val height: Int)
