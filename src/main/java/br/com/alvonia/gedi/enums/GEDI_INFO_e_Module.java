package br.com.alvonia.gedi.enums;

/**
 * The certified modules whose versions can be read: hardware, EMV level 1 and PCI.
 */
public enum GEDI_INFO_e_Module {
    HW,
    EMV_L1,
    PCI
}
