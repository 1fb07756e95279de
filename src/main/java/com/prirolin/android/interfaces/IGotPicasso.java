/*
 * Declares one accessor that returns a Picasso image loader from its implementer.
 */
package com.prirolin.android.interfaces;

import com.squareup.picasso.Picasso;

public interface IGotPicasso {
	Picasso getPicasso();
}
