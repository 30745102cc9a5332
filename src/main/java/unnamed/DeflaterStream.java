/*
 * Compresses the bytes written to it with a ZStream and forwards the output to a wrapped
 * OutputStream through one reused 512-byte buffer. The constructor sets deflating, so the inflate
 * branches run only if the public compress field is changed. Each write hands the caller's array
 * to the ZStream and drains it in buffer-sized chunks. close must be the last call: it runs a
 * final pass with flush mode 4, releases the ZStream, then closes and drops the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class DeflaterStream extends OutputStream {
 public ZStream zstream;
 public int     bufferSize;
 public byte[]  outBuffer;
 public boolean compress;
 public byte[]  singleByte;
 public int     flushMode;
 public OutputStream out;

 public DeflaterStream(OutputStream out, int level, boolean b){
    zstream = new ZStream();
    bufferSize = 512;
    flushMode = 0;
    outBuffer = new byte[bufferSize];
    singleByte = new byte[1]; 
     
     this.out = out;
     this.zstream.deflateInit(level, b);
     compress = true;
 }

 /**
  * The one-element array is shared by every call, so single-byte writes allocate nothing.
  */
 public final void write(int b) throws IOException{
     singleByte[0]=(byte)b;
     write(singleByte, 0, 1);
 }

 public final void write(byte[] b, int off, int len) throws IOException{
     if(len == 0) return;
     zstream.inputBuffer = b;
     zstream.nextInIndex = off;
     zstream.availIn = len;

     int err;
     // Loops while input remains or the last call filled all 512 bytes, since a full buffer can
     // mean more output is waiting; each pass rewinds the output window to the start of outBuffer.
     do{
         zstream.outputBuffer=outBuffer;
         zstream.nextOutIndex=0;
         zstream.availOut = bufferSize;
         if(compress) err = zstream.deflate(flushMode);
         else err = zstream.inflate(flushMode);

         // Only 0 counts as success here; the message starts with "deflating:" or "inflating:".
         if(err != 0) throw new StoreException((compress?"de":"in")+"flating: "+zstream.msg);
         out.write(outBuffer, 0, bufferSize-zstream.availOut);
     }while(zstream.availIn > 0 || zstream.availOut == 0);
 }

 private void finish() throws IOException{
     int err;
     do{
         zstream.outputBuffer = outBuffer;
         zstream.nextOutIndex = 0;
         zstream.availOut = bufferSize;
         if(compress) err = zstream.deflate(4);
         else err = zstream.inflate(4);

         // In this final pass a return of 1 is also accepted, along with 0.
         if(err != 1 && err != 0){
             throw new StoreException((compress?"de":"in")+"flating: "+zstream.msg);
         }

         // Writes only when the pass produced bytes, so an empty final chunk is not passed on.
         if(bufferSize-zstream.availOut>0) out.write(outBuffer, 0, bufferSize-zstream.availOut);

     }while(zstream.availIn > 0 || zstream.availOut == 0);

     flush();
 }

 private void end(){
     // The null check lets end run more than once; only the first call ends and frees the ZStream.
     if(zstream == null) return;

     if(compress) zstream.deflateEnd();
     else zstream.inflateEnd();
     zstream.free();
     zstream=null;
 }

 public final void close() throws IOException{
     // Errors from finishing are passed to the caller; the stream is still released and the
     // underlying stream closed.
     try{
         finish();
     }catch(IOException e){
         throw e;
     }finally{
         end();
         out.close();
         // Dropping the reference makes any later write or flush fail instead of reaching a closed
         // stream.
         out = null;
     }
 }

 public final void flush() throws IOException{out.flush();}
}
