/*
 * Loads the click sound once into a SoundPool that plays one stream at a time. Each playback
 * requires both its own flag and the global Static_data.SOUNDON to be on.
 */
package syrarel.hackergame;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager 
{
	private SoundPool sound;
	private Context soundContext;

	private int counter=0;
	private final int maxCounter=1;
	
	private boolean clickSoundOn=true;
	private int clickSoundId;
	
	SoundManager(Context context)
	{
		soundContext=context;
		sound = new SoundPool(maxCounter, AudioManager.STREAM_MUSIC, 0);

		clickSoundId = sound.load(soundContext,R.raw.click,1);
	}
	
	public void playClick()
	{
		// Plays at full volume on both channels, without looping and at normal rate.
		if(clickSoundOn && Static_data.SOUNDON)
			sound.play(clickSoundId, 1f, 1f, 1, 0, 1.0f);
	}
}
