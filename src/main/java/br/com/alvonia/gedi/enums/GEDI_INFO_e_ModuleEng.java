package br.com.alvonia.gedi.enums;

/**
 * The contactless modules whose versions can be read.
 */
public enum GEDI_INFO_e_ModuleEng {
    CLVWM_MP,
    CL_KO
}
