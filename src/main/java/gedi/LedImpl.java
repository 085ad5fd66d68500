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
			int C1 = 0;
			int C2 = 0;
			int C3 = 0;
			int C4 = 0;

			switch (id) {

			case GEDI_LED_ID_CONTACTLESS_1:
			case GEDI_LED_ID_CONTACTLESS_BLUE:
				C1 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_2:
			case GEDI_LED_ID_CONTACTLESS_RED:
				C4 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_3:
			case GEDI_LED_ID_CONTACTLESS_GREEN:
				C3 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_4:
			case GEDI_LED_ID_CONTACTLESS_ORANGE:
				C2 = 1;
				break;
			case GEDI_LED_ID_CONTACTLESS_ALL:
				C1 = 1;
				C2 = 1;
				C3 = 1;
				C4 = 1;
				break;
			default:
				throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[Set] Parameter eLED: " + id + " not supported.");
			}
			int ret = sdk.ledControl(on ? 1 : 0, C1, C2, C3, C4);

			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] led ret=" + ret);
			}

		} catch (GediException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] error.", e);
		}
	}
}
