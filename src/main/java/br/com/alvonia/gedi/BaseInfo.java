/*
 * Base for the device information module, leaving module versions and control numbers to
 * subclasses while the product name comes straight from the platform.
 */
package br.com.alvonia.gedi;

import android.os.Build;

import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IINFO;

/**
 * The device information module. The product name is the terminal's model.
 */
public abstract class BaseInfo implements IINFO {
    @Override
    public String ProductNameGet() throws GediException {
        // Read on every call, so a test that changes the model, as ShadowBuild.setModel does, sees
        // the new value.
        return Build.MODEL;
    }

    public abstract String ModuleVersionGetEng(GEDI_INFO_e_ModuleEng eModuleEng) throws GediException;

    public abstract void ControlNumberSet(GEDI_INFO_e_ControlNumber eControl, String info) throws GediException;
}
