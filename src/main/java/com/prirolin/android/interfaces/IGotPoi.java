/*
 * Declares one accessor that returns a POI model from its implementer.
 */
package com.prirolin.android.interfaces;

import com.prirolin.android.models.POI;

public interface IGotPoi {
	POI getPoi();
}
