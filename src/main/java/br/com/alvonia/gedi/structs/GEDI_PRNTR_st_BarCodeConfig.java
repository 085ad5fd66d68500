package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;

/**
 * How a bar code is printed: its type, size and the white space beside it.
 */
public class GEDI_PRNTR_st_BarCodeConfig {
    public GEDI_PRNTR_e_BarCodeType barCodeType;
    public int width;
    public int height;
    public int white_Space;

    @Override
    public GEDI_PRNTR_st_BarCodeConfig clone() {
        GEDI_PRNTR_st_BarCodeConfig copy = new GEDI_PRNTR_st_BarCodeConfig();
        copy.barCodeType = barCodeType;
        copy.width = width;
        copy.height = height;
        copy.white_Space = white_Space;
        return copy;
    }
}
