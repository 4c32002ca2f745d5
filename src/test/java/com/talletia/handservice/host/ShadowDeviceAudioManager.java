package com.talletia.handservice.host;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host fix: Robolectric's AudioManager refuses key=value pairs that do not end in ';', while a
 * phone's takes a single pair without it (the audio test sets "factory_test=1"). The pairs are
 * closed with ';' before Robolectric stores them.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
	@Implementation
	@Override
	protected void setParameters(String keyValuePairs) {
		super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
	}
}
