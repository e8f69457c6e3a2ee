/*
 * Holds one drawable resource id in a static, non-final field that screens read.
 */
package com.belmetix.flag;

/**
 * Drawables shared by the screens. The share screens show backgroundImage behind their content.
 */
public class ImageResources {
    public static int backgroundImage = R.drawable.background;
}
