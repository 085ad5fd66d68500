package br.com.alvonia.gedi.structs;

import android.graphics.Paint;

/**
 * How a string is printed: the paint it is drawn with, its offset from the left and the space
 * between its lines.
 */
public class GEDI_PRNTR_st_StringConfig {
    public Paint paint;
    public int offset;
    public int lineSpace;

    public GEDI_PRNTR_st_StringConfig(Paint paint) {
        this.paint = paint;
    }

    /**
     * The copy has its own Paint, so drawing it leaves the caller's paint as it was.
     */
    @Override
    public GEDI_PRNTR_st_StringConfig clone() {
        GEDI_PRNTR_st_StringConfig copy = new GEDI_PRNTR_st_StringConfig(new Paint(paint));
        copy.offset = offset;
        copy.lineSpace = lineSpace;
        return copy;
    }
}
