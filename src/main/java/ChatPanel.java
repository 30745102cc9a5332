public final class ChatPanel {

	protected boolean running = false;
    protected ChatScreen2 listener;
    
    protected long bytesSent;
    protected long totalBytes;
    
    public final void startUpload(String filename, String to, ChatScreen2 listener) {
    	this.listener = listener;
    	
    	System.out.println("Starting file upload");
    	FileUploadThread upload = new FileUploadThread(this, filename, to);
		upload.start();
    }
    
    public final boolean isUploading() {
    	return running;
    }
    
    public final void stopUpload() {
    	running = false;
    }
    
    public final long getBytesSent() {
    	return bytesSent;
    }
    
    public final long getTotalBytes() {
    	return totalBytes;
    }
    
    public final int getProgress() {
    	return (int)((bytesSent * 100) / totalBytes);
    }
}
