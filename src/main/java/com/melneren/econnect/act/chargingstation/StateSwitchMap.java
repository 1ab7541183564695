/*
 * Declares a package-private class with no fields or methods.
 */
package com.melneren.econnect.act.chargingstation;

class StateSwitchMap {
	
}
