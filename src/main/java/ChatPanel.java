/**
 * Holds upload state for a chat view: startUpload stores the listener and starts a
 * FileUploadThread given this panel, and the progress getters read bytesUploaded and fileSize.
 */
public final class ChatPanel {

	protected boolean uploading = false;
    protected ChatScreen2 uploadListener;
    
    protected long bytesUploaded;
    protected long fileSize;
    
    public final void startUpload(String filename, String to, ChatScreen2 listener) {
    	this.uploadListener = listener;
    	
    	System.out.println("Starting file upload");
    	FileUploadThread upload = new FileUploadThread(this, filename, to);
		upload.start();
    }
    
    public final boolean isUploading() {
    	return uploading;
    }
    
    public final void stopUpload() {
    	uploading = false;
    }
    
    public final long getBytesSent() {
    	return bytesUploaded;
    }
    
    public final long getTotalBytes() {
    	return fileSize;
    }
    
    public final int getProgress() {
    	// Multiplies before dividing, in long: 512 of 2048 bytes gives 25; a fileSize of 0 throws
    	// ArithmeticException.
    	return (int)((bytesUploaded * 100) / fileSize);
    }
}
