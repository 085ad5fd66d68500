/*
 * Subclasses the base smart-card adapter without keeping the bridge its constructor receives.
 */
package gedi;

import br.com.alvonia.Logger;

class SmartCardAdapter extends br.com.alvonia.gedi.BaseSmartCardAdapter {
	static {
		Logger.getLogger(SmartCardAdapter.class.getName());
	}

	public SmartCardAdapter(FactoryServiceBridge cardService) {
	}

}
