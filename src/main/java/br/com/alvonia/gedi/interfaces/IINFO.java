package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.exceptions.GediException;

/**
 * IINFO is the interface to the GEDI Services for the INFO module that provides insight about the device
 */
public interface IINFO {
    /**
     * Every query signals failure by throwing GediException rather than returning a sentinel
     * value.
     */
    String ProductNameGet() throws GediException;

    String ControlNumberGet(GEDI_INFO_e_ControlNumber control) throws GediException;

    int ImgVersionNumberGet() throws GediException;

    String FirmwareVersionGet() throws GediException;

    String ModuleVersionGet(GEDI_INFO_e_Module infoModule) throws GediException;
}
