/*
 * Wraps one audio asset. Music plays through its own looping MediaPlayer, and sound effects play
 * through the SoundPool that SoundManager shares. AudioPlayer.Init and SoundManager.Init must both
 * run before any instance is built. SoundPool loads in the background, so Play before the load
 * ends only marks a pending play, and LoadComplete carries it out once the pool reports this
 * sound's id.
 */
package com.fenvimex.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.fenvimex.davinciquest.GameActivity;

public class AudioPlayer
{
	public static GameActivity	mContext = null;
	
	public static void Init(GameActivity context)
	{
		mContext = context;
	}
	
	private static SoundPool	mSoundPool	= null;
	private int					mSoundId;
	private MediaPlayer			mPlayer;
	private boolean				mIsMusic;
	private boolean				mLoaded;
	private boolean				mPendingPlay;

	
	public AudioPlayer(String pFilePath, int pNumPlayers, boolean pIsMusic)
	{
		mSoundPool = SoundManager.GetSoundPool();
		mIsMusic = pIsMusic; 
		
		 // Regex on the first ".caf" anywhere in the path, for example "sfx/hit.caf" becomes
		 // "sfx/hit.mp3".
		 String filePath  = pFilePath.replaceFirst("\\.caf" , ".mp3");
		 
		mLoaded = false;
		mPendingPlay = false;
		
		mPlayer = null;
		// A missing or unreadable asset is ignored, leaving mSoundId at 0 and mPlayer null.
		try
		{
			mSoundId = 0;
			AssetFileDescriptor afd = mContext.getAssets().openFd(filePath);
						
			if( mIsMusic )
			{
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
				mPlayer.prepare();
			}
			else
			{
				mSoundId = mSoundPool.load( afd, 1 );
			}
			afd.close();
				
			Trace.TraceDebug( "AudioPlayer::AudioPlayer() SoundId:" + mSoundId + "  File:" + filePath );
		}
		catch( Exception e )
		{
		}
		
	}
	
	public void LoadComplete(int soundId)
	{
		// Every player gets every load notice from SoundManager, so this compare picks the owner.
		if (mSoundId == soundId)
		{
			mLoaded = true;
			
			if (mPendingPlay)
			{
				Play();
			}
		}
		
	}
	
	public void Play()
	{		
		if ( mIsMusic )
		{
			mPlayer.start();
			mPlayer.setLooping( mIsMusic );
		}
		else
		{
			if (!mLoaded)
			{
				mPendingPlay = true;
				return;
			}
			else
			{
				mPendingPlay = false;
			}
			
	        AudioManager mgr = ( AudioManager )mContext.getSystemService(Context.AUDIO_SERVICE);
	        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // Plays at the music stream's current level, for example 7 of 15 gives about 0.467 on
	        // both channels.
	        float volume = streamVolumeCurrent / streamVolumeMax;
	        // This branch only runs for sound effects, so loops is 0 and the sound plays once.
	        int loops = mIsMusic ? -1 : 0;
	        
	        try
			{
				mSoundPool.play( mSoundId, volume, volume, 1, loops, 1.0f );
			}
			catch( Exception e )
			{
			}
		}
	}
	
	public void Stop()
	{
		if ( mIsMusic )
		{
			mPlayer.stop();
		}
		else
		{
			mSoundPool.stop( mSoundId );
		}
	}
	
	public void Release()
	{
		if ( mIsMusic )
		{
			mPlayer.release();
			mPlayer = null;
		}
		else
		{
			mSoundPool.stop( mSoundId );
			mSoundPool.unload( mSoundId );
		}
	}
	
	/**
	 * Sound effects always report false, because SoundPool streams are not tracked.
	 */
	public boolean IsPlaying()
	{
		if ( mIsMusic )
			return mPlayer.isPlaying();
		else
			return false;
	}
	
	public void SetVolume(float volume)
	{
		if ( mIsMusic )
		{
			mPlayer.setVolume( volume, volume );
		}
		else
		{
			mSoundPool.setVolume( mSoundId, volume, volume );
		}
	}
	
	public void StopIfSound()
	{
		if ( !mIsMusic )
		{
			Stop();
		}
	}
	
	public void StopIfMusic()
	{
		if ( mIsMusic )
		{
			Stop();
		}
	}
}
