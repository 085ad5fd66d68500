/*
 * Switches contactless LEDs through the bridge. Set maps an LED id to one of four on/off flags, or
 * all four, and passes them with the on state to ledControl, throwing if the id is unmapped or the
 * bridge returns nonzero.
 */
package gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

public class LedImpl extends br.com.alvonia.gedi.BaseLed {
	
	private static final Logger log = Logger.getLogger(LedImpl.class.getName());
	private FactoryServiceBridge sdk;

	LedImpl(FactoryServiceBridge sdk) {
		this.sdk = sdk;
	}

	@Override
	public void Set(GEDI_LED_e_Id id, boolean on) throws GediException {

		try {
			int led1 = 0;
			int led2 = 0;
			int led3 = 0;
			int led4 = 0;

			// Numbered ids and colour ids share flags; ids 2 and 4 map to the fourth and second
			// flags respectively.
			switch (id) {

			case GEDI_LED_ID_CONTACTLESS_1:
			case GEDI_LED_ID_CONTACTLESS_BLUE:
				led1 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_2:
			case GEDI_LED_ID_CONTACTLESS_RED:
				led4 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_3:
			case GEDI_LED_ID_CONTACTLESS_GREEN:
				led3 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_4:
			case GEDI_LED_ID_CONTACTLESS_ORANGE:
				led2 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_ALL:
				led1 = 1;
				led2 = 1;
				led3 = 1;
				led4 = 1;
				break;
			default:
				throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[Set] Parameter eLED: " + id + " not supported.");
			}
			int ret = sdk.ledControl(on ? 1 : 0, led1, led2, led3, led4);

			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] led ret=" + ret);
			}

		} catch (GediException e) {
			// Rethrown unchanged so the unsupported-id error keeps its own code instead of being
			// rewrapped below.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] error.", e);
		}
	}
}
