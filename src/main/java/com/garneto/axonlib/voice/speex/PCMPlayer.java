package com.garneto.axonlib.voice.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PCMPlayer{
    static PCMPlayer instance;
    private volatile AudioTrack audioTrack;
    private volatile boolean isStop;
    private int bufSize;
    private String path;
    /**
     * 8000 Hz, mono, 16-bit PCM is 16000 bytes per second of audio.
     */
    public static final int FREQUENCY = 8000;
    public static final int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static final int SAMPLEBIT = AudioFormat.ENCODING_PCM_16BIT;
    
    /**
     * Creates the shared instance lazily on the first call.
     */
    public static PCMPlayer getInstance(){
        if(instance == null ){
            instance = new PCMPlayer();
        }
        return instance;
    }

    public void preparePlayer(){
        int minBufferSize = AudioTrack.getMinBufferSize(FREQUENCY ,
                CHANNEL , SAMPLEBIT);
        // Each file read is twice the minimum size. If the minimum is 1024 bytes, each read takes
        // 2048 bytes.
        bufSize = 2 * minBufferSize;
        // The track's own buffer is the minimum size, not bufSize.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, FREQUENCY, CHANNEL,
        		SAMPLEBIT, minBufferSize, AudioTrack.MODE_STREAM);
        
    }


    /**
     * path is set before the thread starts, because PlayTask reads it. The previous track is
     * stopped and released first, so only the new track plays.
     */
    public synchronized void startPlayer(String path){
        this.path = path;
        stopPlayer();
        preparePlayer();
        isStop = false;
        new Thread(new PlayTask()).start();
    }

    public synchronized void stopPlayer(){
        // A track already released (a second stop) is left alone: stop() on it throws.
        if(audioTrack!=null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED){
            isStop = true;
            audioTrack.stop();
            audioTrack.release();
        }
    }

    class PlayTask implements Runnable{
        // The task's own track and file: a later startPlayer replaces the fields, not these.
        private final AudioTrack track = audioTrack;
        private final String file = path;

        @Override
        public void run() {
            FileInputStream is = null;
            try {
                track.play();
                is = new FileInputStream(file);
                byte[] buffer = new byte[bufSize];
                // The loop ends when stopPlayer sets isStop, when a new track replaces this one or
                // when the file reaches its end.
                while(!isStop && track == audioTrack){
                    int read = is.read(buffer);
                    if(read == -1)
                    	break;

                    track.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }catch (IllegalStateException e){
                // stopPlayer released the track before it could play
                e.printStackTrace();
            }finally {
                // The track is stopped but not released here; stopPlayer releases it, and a
                // released track is left alone. Only the current track's end marks the player
                // stopped.
                synchronized (PCMPlayer.this) {
                    if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                        track.stop();
                    }
                    if (track == audioTrack) {
                        isStop = true;
                    }
                }
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
