/*
 * Horizontal placement of a printed picture, held in GEDI_PRNTR_st_PictureConfig.alignment.
 */
package br.com.alvonia.gedi.enums;

public enum GEDI_PRNTR_e_Alignment {
    LEFT,
    CENTER,
    RIGHT
}
