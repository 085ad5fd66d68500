/*
 * Printer operations for subclasses to supply. The example code draws content with DrawStringExt
 * and DrawBlankLine and then calls Output, in that order. Status reports the printer's condition
 * as a GEDI_PRNTR_e_Status, and GetPaperUsage pairs with ResetPaperUsage. Failures surface as
 * GediException, whose codes include the PRNTR values of GEDI_e_Ret.
 */
package br.com.alvonia.gedi;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

/**
 * The printer module: drawing calls, the output of what was drawn, and the printer's state.
 */
public abstract class BasePrinter {
    public abstract void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String barData) throws GediException;

    public abstract void DrawBlankLine(int height) throws GediException;

    public abstract void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap bitmap) throws GediException;

    public abstract void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String text) throws GediException;

    public abstract int GetPaperUsage() throws GediException;

    public abstract void Init() throws GediException;

    public abstract void Output() throws GediException;

    public abstract void ResetPaperUsage() throws GediException;

    /**
     * LOW, MEDIUM and HIGH carry the gray levels 1, 2 and 3.
     */
    public abstract void SetPrintDensity(GEDI_PRNTR_e_PrintDensity density) throws GediException;

    public abstract GEDI_PRNTR_e_Status Status() throws GediException;
}
