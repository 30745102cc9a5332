/**
 * Builds bytes from a counter that a second thread increments nonstop. collectEntropy starts that
 * thread, waits in 1 ms sleeps until the counter differs from the last sample, and records it. At
 * the end it sets stopped, which ends the spinning loop.
 */
final class ByteReader implements Runnable {
    private volatile int counter = 0;
    private volatile boolean stopped = false;
    
    ByteReader(ByteSource source) {
    }
    
    public final void run() {
        while (!this.stopped) {
            this.counter++;
        }
    }
    
    public final byte[] collectEntropy(int byteCount, boolean rawMode) {
        Thread thread = new Thread(this);
        byte[] result = new byte[byteCount];
        int lastCounter = 0;
        this.counter = 0;
        this.stopped = false;
        thread.start();
        
        // Raw mode keeps each sample's low 8 bits as one byte. Otherwise each byte takes the
        // lowest bits of eight samples, first sample highest, so 4 bytes need 32 samples.
        int sampleCount = rawMode ? byteCount : byteCount << 3;
        
        for (int i = 0; i < sampleCount; i++) {
            // Wait for counter to change
            while (this.counter == lastCounter) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
            
            lastCounter = this.counter;
            
            if (rawMode) {
                result[i] = (byte) lastCounter;
            } else {
                int byteIndex = i / 8;
                result[byteIndex] = (byte) ((result[byteIndex] << 1) | (lastCounter & 1));
            }
        }
        
        this.stopped = true;
        return result;
    }
}
