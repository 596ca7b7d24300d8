package com.garneto.axonlib.voice.speex;

import android.os.Handler;
import android.os.Message;

/**
 * Routes message codes to callbacks. Codes 4, 5, 6 and 7 go to the record callback; 11, 12 and 13
 * go to the encode callback. Other codes, and codes whose callback is unset, are dropped.
 */
public class SpeexHandler extends Handler {

    /**
     * The decode and recognition callbacks are only stored; handleMessage dispatches to neither.
     */
    SpeexHandler.RecordCallback mRecordCallback;
    SpeexHandler.DecodeCallback mDecodeCallback;
    SpeexHandler.EncodeCallback mEncodeCallback;
    SpeexHandler.RecongnitionCallback mRecongnitionCallback;
	
	 
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
            	if (mRecordCallback != null)
                mRecordCallback.onStart(msg);
                break;
            case 6:
            	if (mRecordCallback != null)
                mRecordCallback.onCancel(msg);
                break;
            case 11:
            	if (mEncodeCallback != null)
                mEncodeCallback.onStart(msg);
                break;
            case 12:
            	if (mEncodeCallback != null)
                mEncodeCallback.onFinish(msg);
                break;
            case 13:
            	if (mEncodeCallback != null)
                mEncodeCallback.onError(msg);
                break;
            case 5:
            	if (mRecordCallback != null)
                mRecordCallback.onFinish(msg);
                break;
            case 7:
            	if (mRecordCallback != null)
                mRecordCallback.onError(msg);
                break;
            
        }
    }

    
    /**
     * Each callback receives the raw Message, and the result data sits in obj, arg1 or its Bundle.
     */
    public interface SpeexCallback {
        public void onStart(Message msg);

        public void onFinish(Message msg);

        public void onError(Message msg);

    }
    
    /**
     * onCancel receives what=6, with errorMsg in the Bundle.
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
