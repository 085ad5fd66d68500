/*
 * Placement and size of a picture for BasePrinter.DrawPictureExt. clone copies all four fields
 * into a new config, so changing the copy leaves the original as it was.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;

/**
 * Where and how large a picture is printed.
 */
public class GEDI_PRNTR_st_PictureConfig {
    public GEDI_PRNTR_e_Alignment alignment;
    public int offset;
    public int width;
    public int height;

    @Override
    public GEDI_PRNTR_st_PictureConfig clone() {
        GEDI_PRNTR_st_PictureConfig copy = new GEDI_PRNTR_st_PictureConfig();
        copy.alignment = alignment;
        copy.offset = offset;
        copy.width = width;
        copy.height = height;
        return copy;
    }
}
