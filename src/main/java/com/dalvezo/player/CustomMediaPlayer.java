/*
 * Adds nothing to FourDPlayerImpl; its constructor only passes the context on.
 */
package com.dalvezo.player;

import android.content.Context;

public class CustomMediaPlayer extends FourDPlayerImpl {

	public CustomMediaPlayer(Context context) {
		super(context);

	}

}
