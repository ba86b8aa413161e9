/*
 * A base view that holds three text colors and a size factor for subclasses to draw with. The
 * three colors share one hue at falling alpha, and the setters either swap that hue or pick the
 * factor from a small size code.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.view.View;

public class FontStyledView extends View {
    protected int primaryFontColor =            0xff01579b;
    protected int secondaryFontColor =          0xcf01579b;
    protected int tertiaryFontColor =           0x9601579b;

    protected float fontFactor = 2.75f;

    public FontStyledView(Context context) {
        super(context);
    }

    public void setDefaultFontColor(boolean isDefault) {
        if (isDefault) {
            primaryFontColor = 0xff01579b;
            secondaryFontColor = 0xcf01579b;
            tertiaryFontColor = 0x9601579b;
        } else {
            primaryFontColor = 0xff424242;
            secondaryFontColor = 0xcf424242;
            tertiaryFontColor = 0x96424242;
        }
    }

    /**
     * Codes 0, 1 and 2 give 2.5, 2.75 and 3.0; any other code leaves the factor unchanged.
     */
    public void setFontFactor(int size) {
        switch (size) {
            case 0:
                fontFactor = 2.5f;
                break;
            case 1:
                fontFactor = 2.75f;
                break;
            case 2:
                fontFactor = 3.0f;
                break;
        }
    }
}
