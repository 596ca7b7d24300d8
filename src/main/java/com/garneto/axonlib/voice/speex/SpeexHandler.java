/*
 * Hands the recording and encoding results that PCMRecoder and Encoder post to the registered
 * callbacks, on the thread whose Looper the handler was created on. The setters store the
 * callbacks in fields, and handleMessage reads those fields again for each message.
 */
package com.garneto.axonlib.voice.speex;

import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonHelperConstant;

/**
 * Routes message codes to callbacks. The EVENT_RECORD_* codes go to the record callback; the
 * EVENT_ENCODE_* codes go to the encode callback. Other codes, and codes whose callback is unset,
 * are dropped.
 */
public class SpeexHandler extends Handler {

    SpeexHandler.RecordCallback mRecordCallback;
    SpeexHandler.DecodeCallback mDecodeCallback;
    SpeexHandler.EncodeCallback mEncodeCallback;
    SpeexHandler.RecongnitionCallback mRecongnitionCallback;
	
	 
    @Override
    public void handleMessage(Message msg) {
        // Case labels must be distinct compile-time constants, so each SpeexConst code reaches at
        // most one callback.
        switch (msg.what) {
            case AxonHelperConstant.SpeexConst.EVENT_RECORD_START:
            	if (mRecordCallback != null)
                mRecordCallback.onStart(msg);
                break;
            case AxonHelperConstant.SpeexConst.EVENT_RECORD_CANEL:
            	if (mRecordCallback != null)
                mRecordCallback.onCancel(msg);
                break;
            case AxonHelperConstant.SpeexConst.EVENT_ENCODE_START:
            	if (mEncodeCallback != null)
                mEncodeCallback.onStart(msg);
                break;
            // Encoder's success message carries the file name in msg.obj, not in a Bundle.
            case AxonHelperConstant.SpeexConst.EVENT_ENCODE_OK:
            	if (mEncodeCallback != null)
                mEncodeCallback.onFinish(msg);
                break;
            case AxonHelperConstant.SpeexConst.EVENT_ENCODE_ERROR:
            	if (mEncodeCallback != null)
                mEncodeCallback.onError(msg);
                break;
            // For a recording, onFinish runs after the .spx encoding has finished, because
            // PCMRecoder encodes before it posts.
            case AxonHelperConstant.SpeexConst.EVENT_RECORD_STOP:
            	if (mRecordCallback != null)
                mRecordCallback.onFinish(msg);
                break;
            // Record errors carry their reason in the Bundle under errorMsg.
            case AxonHelperConstant.SpeexConst.EVENT_RECORD_ERROR:
            	if (mRecordCallback != null)
                mRecordCallback.onError(msg);
                break;
            
        }
    }

    
    /**
     * These are the three stages shared by every callback kind; only RecordCallback adds a method.
     */
    public interface SpeexCallback {
        public void onStart(Message msg);

        public void onFinish(Message msg);

        public void onError(Message msg);

    }
    
    /**
     * onCancel receives what=EVENT_RECORD_CANEL, with errorMsg in the Bundle.
     */
    public interface RecordCallback extends SpeexCallback{
		public void onCancel(Message msg);
    }
    
    public interface DecodeCallback extends SpeexCallback{
    }

    public interface EncodeCallback extends SpeexCallback{
    }
    
    public interface RecongnitionCallback extends SpeexCallback{
    }
    
    
   /**
    * Replaces any earlier callback; the change applies from the next message handled.
    */
   public void setRecordCallback(RecordCallback mRecordCallback){
    	this.mRecordCallback = mRecordCallback;
    }
   
   public void setDecodeCallback(DecodeCallback mDecodeCallback){
    	this.mDecodeCallback = mDecodeCallback;
    }
   
   public void setEncodeCallback(EncodeCallback mEncodeCallback){
    	this.mEncodeCallback = mEncodeCallback;
    }
   public void setRecongnitionCallback(RecongnitionCallback mRecongnitionCallback){
    	this.mRecongnitionCallback = mRecongnitionCallback;
    }
    
    
}
