/*
 * Holds a text width and height, both zero until set.
 */
package com.tencent.jni;

public class TextSize {
	public float width = 0;
	public float height = 0;

	TextSize()
	{
		width = 0.0f;
		height = 0.0f;
	}
}
