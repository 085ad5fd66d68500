/*
 * Answers device-information queries from values the bridge supplies. The hardware and EMV L1
 * software descriptions are parsed out of one JSON certification string from getFinanCertVersion,
 * while the firmware, serial and image numbers come straight from the bridge. When the bridge
 * gives an empty string on one specific model, fixed strings are returned instead. Module version
 * queries are answered only for a fixed set of model names, and failures are reported as
 * GediException, usually with INFO_ERROR.
 */
package gedi;

import android.content.Context;
import android.os.Build;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo extends br.com.alvonia.gedi.BaseInfo {

    private static final Logger log = Logger.getLogger(SystemInfo.class.getName());
    private FactoryServiceBridge sdk;

    SystemInfo(FactoryServiceBridge sdk, Context context) {
        this.sdk = sdk;
    }

    private String getHwInfo() throws GediException {
        String info;

        try {
            String EMV = sdk.getFinanCertVersion();

            // On that one model an empty certification string yields a fixed description and skips
            // parsing; on other models it is an error.
            if (EMV.isEmpty() && Build.MODEL.equals("GPOS700")) {
                EMV = "WPOS-3-HW P1";
                return EMV;
            } else if (EMV.isEmpty()) {
                // This exception is thrown inside the try, so the generic handler below rewraps it
                // as INFO_ERROR with it as the cause.
                throw new GediException(GEDI_e_Ret.INFO_ERROR,
                        "CertVersionEMV_L1HWGet() = CertVersionEMV_L1HWGet.isEmpty()");
            } else {
                JSONObject L1 = new JSONObject(EMV);
                // The name always comes from the L1 contact hardware entry; the version comes from
                // the PCI hardware entry when the JSON has one, otherwise from that same contact
                // entry.
                JSONObject Contact = L1.getJSONObject("L1").getJSONObject("Contact").getJSONObject("Hardware");
                JSONObject pci = (true == L1.has("PCI")) ? L1.getJSONObject("PCI").getJSONObject("Hardware") : Contact;
                String name = Contact.getString("name");
                String version = pci.getString("version");
                if (!name.isEmpty() && name.equals("WPOS-QT-IFM-HW") && Build.MODEL.equals("GPOS700 MINI")) {
                    // For the matching 14-character name this keeps the first seven and last three
                    // characters, dropping characters 7 to 10; a version shorter than five
                    // characters gets a trailing 0, so 1.0 becomes 1.00.
                    name = name.substring(0, 7) + name.substring(11, name.length());
                    if (5 > version.length()) {
                        version = version + "0";
                    }
                }

                info = name + " " + version;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1HWGet() = JSON ERROR");

        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[CertVersionEMV_L1HWGet] Error.", e);
        }

        if (info.isEmpty()) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1HWGet() = JSON parser isEmpty");
        } else {
            return info;
        }

    }

    private String getEmvL1SwInfo() throws GediException {
        String info;
        try {

            String EMV = sdk.getFinanCertVersion();

            if (EMV.isEmpty() && Build.MODEL.equals("GPOS700")) {
                EMV = "WPOS-3-SW V1.1";
                return EMV;
            } else if (EMV.isEmpty()) {
                throw new GediException(GEDI_e_Ret.INFO_ERROR,
                        "CertVersionEMV_L1SWGet() = CertVersionEMV_L1SWGet.isEmpty()");
            } else {

                JSONObject L1 = new JSONObject(EMV);
                // Unlike the hardware lookup, both name and version come from the L1 contact
                // software entry and any PCI entry is ignored.
                JSONObject Contact = L1.getJSONObject("L1").getJSONObject("Contact").getJSONObject("Software");

                info = Contact.getString("name") + " " + Contact.getString("version");
            }

        } catch (JSONException e) {

            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1SWGet() = JSON ERROR");

        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[CertVersionEMV_L1SWGet] Error.", e);
        }
        if (info.isEmpty()) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1SWGet() = JSON parser isEmpty");
        } else {
            return info;
        }
    }

    @Override
    public String ControlNumberGet(GEDI_INFO_e_ControlNumber eControl) throws GediException {

        try {
            String sn = null;
            switch (eControl) {
            case CHASSIS:
            case SEAL:
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);

            // Returns whatever getCustomerSn gives, which may be null; CHASSIS and SEAL are
            // rejected as unsupported and other values as invalid.
            case SN:
                sn = sdk.getCustomerSn();
                break;
            default:
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
            }
            return sn;
        }
        catch (GediException e) {
            throw e;
        }
        catch (NullPointerException e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberGet] SDK may not be initialized.", e);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberGet]", e);
        }
    }

    @Override
    public String FirmwareVersionGet() throws GediException {
        try {

            String firmWareNumber;

            firmWareNumber = sdk.getFirmwareNumber();
            // Empty firmware on the specific model yields a fixed version; elsewhere empty is an
            // error, rewrapped by the catch below.
            if (firmWareNumber.isEmpty() && Build.MODEL.equals("GPOS700")) {
                firmWareNumber = "SP_V1.21_B0T0_170920";
                return firmWareNumber;
            } else if (firmWareNumber.isEmpty()) {
                throw new GediException(GEDI_e_Ret.INFO_ERROR, "getDevicesVersion() = firmWareNumber.isEmpty()");
            }

            // Longer values are cut to 20 characters, so a 25-character string loses its last
            // five; shorter ones pass unchanged.
            if (firmWareNumber.length() > 20) {
                firmWareNumber = firmWareNumber.substring(0, 20);
            }

            return firmWareNumber;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", e);
        }
    }

    @Override
    public int ImgVersionNumberGet() throws GediException {
        try {
            return sdk.getImgVersionNumber();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ImgVersionNumberGet] Error.", e);
        }
    }

    @Override
    public String ModuleVersionGet(GEDI_INFO_e_Module eModule) throws GediException {
        if (eModule == null) {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[ModuleVersionGet] eModule is null.");

        }
        System.out.println("valor do modelo: " + android.os.Build.MODEL);
        String model = Build.MODEL;
        // Only the listed model names, or any name containing the listed substring, get an answer;
        // HW and EMV_L1 come from the certification JSON and PCI reuses the firmware version.
        if (model.equals("GPOS780") || model.equals("GPOS700") || model.equals("GPOS700 MINI")
                || model.equals("GPOS700X") || model.contains("WPOS")) {
            switch (eModule) {
            case HW:
                return getHwInfo();

            case EMV_L1:
                return getEmvL1SwInfo();

            case PCI:
                return FirmwareVersionGet();

            default:
                // The numeric code is passed as is rather than as a GEDI_e_Ret constant.
                throw new GediException(10002,
                        "[ModuleVersionGet] Module version not available: " + eModule);
            }
        } else
            throw new GediException(10002,
                    "[ModuleVersionGet] Module version not available for " + model);
    }

    @Override
    public String ModuleVersionGetEng(GEDI_INFO_e_ModuleEng eModuleEng) throws GediException {

        if (eModuleEng == null) {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[ModuleVersionGet] eModule is null.");
        }
        String model = Build.MODEL;
        if (model.equals("GPOS780") || model.equals("GPOS700") || model.equals("GPOS700 MINI")
                || model.equals("GPOS700X") || model.contains("WPOS")) {
            // Contactless entries are fixed strings, not read from the bridge, for every accepted
            // model.
            switch (eModuleEng) {
            case CLVWM_MP:
                return "WPOS-3-PCD-HW P2";

            case CL_KO:
                return "WPOS-3-PCD-SW V2.0";

            default:
                throw new GediException(10002,
                        "[ModuleVersionGetEng] Module version not available: " + eModuleEng);
            }
        } else
            throw new GediException(10002,
                    "[ModuleVersionGet] Module version not available for " + model);
    }

    @Override
    public void ControlNumberSet(GEDI_INFO_e_ControlNumber eControl, String info) throws GediException {
        try {
            // SN is written through the bridge; CHASSIS and SEAL are rejected, and any other value
            // returns without doing anything. A null eControl throws in the switch and comes back
            // as INFO_ERROR.
            switch (eControl) {
            case CHASSIS:
            case SEAL:
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "Control number not supported: " + eControl);

            case SN:
                sdk.setCustomerSn(info);
                break;
            default:
                break;
            }
            return;
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            log.error("[ControlNumberSet]", e);
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberSet] Error.", e);
        }

    }

}
