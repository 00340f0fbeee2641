/*
 * Builds the scanner for a ScannerType, hands it the shared ScanContext and adds it to the
 * registry; an unknown type is only logged.
 */
package com.talratia.taz.scanners;

import com.talratia.taz.FragmentHost;

public final class ScannerFactory
{
	public static void createScanner(ScanContext context, ScannerRegistry registry, ScannerType type)
	{
		switch (type)
		{	
			case SETTINGS:
				registry.register(new SettingsScanner(context));
				break;
			case PERFORMANCE:
				registry.register(new PerformanceScanner(context));
				break;
			case CONNECTIVITY:
				registry.register(new ConnectivityScanner(context));
				break;
			case ENVIRONMENT:
				registry.register(new EnvironmentScanner(context));
				break;
			case MOTION:
				registry.register(new MotionScanner(context));
				break;
			case TOUCH:
				// The touch scanner receives the registry for its gesture tracker and, unlike the
				// other types, is also listed in registry.touchers.
				TouchScanner touchScanner = new TouchScanner(context, registry);
				registry.register(touchScanner);
				registry.touchers.add(touchScanner);
				break;
			case STEPS:
				registry.register(new StepsScanner(context));
				break;
			default:
				FragmentHost.log("Scanner:  " + type.toString() + "  was not found");
				break;
		}
	}
}
