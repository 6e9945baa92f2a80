// Part of the small working replacement for uCrop: one aspect ratio preset.
package com.yalantis.ucrop.model;

public class AspectRatio {
    private final float mAspectRatioX;
    private final float mAspectRatioY;

    /**
     * The title is dropped, while uCrop keeps it as the preset's label.
     */
    public AspectRatio(String title, float aspectRatioX, float aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
    }

    public float getAspectRatioX() {
        return mAspectRatioX;
    }

    public float getAspectRatioY() {
        return mAspectRatioY;
    }
}
