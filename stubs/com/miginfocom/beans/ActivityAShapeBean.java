/*
 * Stand-in for the calendar component used by TimeLineChart: the look of the activity bars.
 */
package com.miginfocom.beans;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;

import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;

/**
 * The look of the activity bars: corners, shadow and title. Only kept.
 */
public class ActivityAShapeBean {
    private double cornerRadius;
    private Insets repaintPadding;
    private int resizeHandles;
    private float shadowBlurRadius;
    private double shadowCornerRadius;
    private Paint shadowPaint;
    private AbsRect shadowPlaceRect;
    private int shadowSliceSize;
    private AtFraction titleAlignY;
    private Font titleFont;
    private AbsRect titlePlaceRect;
    private String titleTemplate;

    /**
     * @param cornerRadius the radius of the bar corners
     */
    public void setCornerRadius(final double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * @param repaintPadding the space around a bar that is repainted with it
     */
    public void setRepaintPadding(final Insets repaintPadding) {
        this.repaintPadding = repaintPadding;
    }

    /**
     * @param resizeHandles which sides of a bar can be dragged to resize it
     */
    public void setResizeHandles(final int resizeHandles) {
        this.resizeHandles = resizeHandles;
    }

    /**
     * @param shadowBlurRadius the blur radius of the shadow
     */
    public void setShadowBlurRadius(final float shadowBlurRadius) {
        this.shadowBlurRadius = shadowBlurRadius;
    }

    /**
     * @param shadowCornerRadius the radius of the shadow corners
     */
    public void setShadowCornerRadius(final double shadowCornerRadius) {
        this.shadowCornerRadius = shadowCornerRadius;
    }

    /**
     * @param shadowPaint the paint of the shadow
     */
    public void setShadowPaint(final Paint shadowPaint) {
        this.shadowPaint = shadowPaint;
    }

    /**
     * @param shadowPlaceRect where the shadow lies relative to the bar
     */
    public void setShadowPlaceRect(final AbsRect shadowPlaceRect) {
        this.shadowPlaceRect = shadowPlaceRect;
    }

    /**
     * @param shadowSliceSize the size of the slices the shadow is drawn in
     */
    public void setShadowSliceSize(final int shadowSliceSize) {
        this.shadowSliceSize = shadowSliceSize;
    }

    /**
     * @param titleAlignY the vertical alignment of the title
     */
    public void setTitleAlignY(final AtFraction titleAlignY) {
        this.titleAlignY = titleAlignY;
    }

    /**
     * @param titleFont the font of the title
     */
    public void setTitleFont(final Font titleFont) {
        this.titleFont = titleFont;
    }

    /**
     * @param titlePlaceRect where the title lies inside the bar
     */
    public void setTitlePlaceRect(final AbsRect titlePlaceRect) {
        this.titlePlaceRect = titlePlaceRect;
    }

    /**
     * @param titleTemplate the template of the title text
     */
    public void setTitleTemplate(final String titleTemplate) {
        this.titleTemplate = titleTemplate;
    }
}
