/*
 * Holds back-press consumers that fragments add on resume and remove on pause.
 */
package com.norvarix.android.content.back;

public interface BackPressProvider {

	void addBackPressConsumer(BackPressConsumer backPressConsumer);
	void removeBackPressConsumer(BackPressConsumer backPressConsumer);
}
