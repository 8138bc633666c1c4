/*
 * Keeps one AudioPlayer per file path and a SoundPool shared by all of them. Init must run before
 * PlaySound and before any AudioPlayer is built, because players fetch the pool through
 * GetSoundPool. Each load-complete notice from the pool goes to every player, and each player
 * checks the id. PlaySound creates players on first use. Shutdown releases them all along with the
 * pool, after which Init builds both again.
 */
package com.fenvimex.framework;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

class SoundManager
{
	private static HashMap<String, AudioPlayer> playersMap	= null;
	private static SoundPool 					mSoundPool	= null;
	
	public static SoundPool GetSoundPool()
	{
		return mSoundPool;
	}
	
	public static void Init()
	{
		// A repeated Init keeps the existing pool and map, but registers a new listener.
		if( mSoundPool == null )
		{
			playersMap = new HashMap<String, AudioPlayer>();
			// At most 10 streams at once, on the music stream, with a source quality of 0.
			mSoundPool = new SoundPool( 10, AudioManager.STREAM_MUSIC, 0 );
		}
		
		//add load complete listener
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				// Holds the map lock so a put from PlaySound cannot happen during this iteration.
				synchronized (playersMap)
				{
					for (Object key : playersMap.keySet())
					{
						AudioPlayer player = playersMap.get(key);
						
						player.LoadComplete(sampleId);
					}
				}
			}
		});
	}

	
	public static void PlaySound( String pFilePath, int pNumPlayers, boolean pIsMusic )
	{
		// Keyed by path. pNumPlayers and pIsMusic only take effect on the first call for a path.
		AudioPlayer player = playersMap.get(pFilePath);
		if( player == null )
		{
			Trace.TraceDebug( "SoundManager::PlaySound() " + pFilePath );
			player = new AudioPlayer( pFilePath, pNumPlayers, pIsMusic );
			synchronized (playersMap)
			{
				playersMap.put( pFilePath, player );
			}
		}
		player.Play();
	}
	
	public static void StopSound( String pFilePath )
	{
		AudioPlayer player = playersMap.get( pFilePath );
		if( player != null )
		{
			player.Stop();
		}
	}

	public static boolean IsSoundPlaying( String pFilePath )
	{
		AudioPlayer player = playersMap.get( pFilePath );
		if( player != null)
		{
			return player.IsPlaying();
		}
		return false;
	}
	
	public static void SetSoundVolume( String pFilePath, float volume )
	{
		AudioPlayer player = playersMap.get( pFilePath );
		if( player != null)
		{
			player.SetVolume( volume );
		}
	}
	
	public static void StopSounds()
	{
		for( Object key : playersMap.keySet() )
		{
			AudioPlayer player = playersMap.get( key );
			player.StopIfSound();
		}
	}
	
	public static void StopMusic()
	{
		for( Object key : playersMap.keySet() )
		{
			AudioPlayer player = playersMap.get( key );
			player.StopIfMusic();
		}
	}
	
	public static void Shutdown()
	{
		for( Object key : playersMap.keySet() )
		{
			AudioPlayer player = playersMap.get( key );
			player.Release();
		}
		mSoundPool.release();
		// Setting the pool to null makes the next Init create a new pool and a new map.
		mSoundPool = null;
		
		playersMap.clear();
		
		// Unload all sounds properly.
		AudioManager mgr = ( AudioManager )AudioPlayer.mContext.getSystemService(Context.AUDIO_SERVICE);
		mgr.unloadSoundEffects(); // unloads sound modules from memory
	}

}
