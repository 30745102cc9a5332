/**
 * Holds the state of one picture upload. startUpload keeps the callback and hands this panel and
 * the bytes to a new PictureUploader thread. Callers then poll isUploading, the byte counters and
 * the percentage, while cancel only clears the uploading flag.
 */
public final class AccountPanel {
    protected boolean uploading = false;
    protected long bytesSent;
    protected long totalBytes;
    protected ChatScreen2 callback;
    
    public final void startUpload(byte[] data, ChatScreen2 callback) {
        this.callback = callback;
        System.out.println("Starting picture upload");
        new PictureUploader(this, data).start();
    }
    
    public final boolean isUploading() {
        return uploading;
    }
    
    public final void cancel() {
        uploading = false;
    }
    
    public final long getBytesSent() {
        return bytesSent;
    }
    
    public final long getTotalBytes() {
        return totalBytes;
    }
    
    public final int getProgressPercent() {
        // The percentage is integer arithmetic on the two counters: 512 of 2048 bytes gives 51200
        // / 2048 = 25. A totalBytes of zero makes the long division throw ArithmeticException.
        return (int) (bytesSent * 100 / totalBytes);
    }
    
    public static String toDownloadUrl(String response) {
        int start = response.indexOf("http://");
        if (start == -1) {
            return null;
        }
        
        int end = response.indexOf(" ", start);
        if (end == -1) {
            return null;
        }
        
        String url = response.substring(start, end);
        
        try {
            if (url.indexOf("?") == -1) {
                url = url + "?action=download";
            } else {
                url = url + "&action=download";
            }
            return url;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }
}
