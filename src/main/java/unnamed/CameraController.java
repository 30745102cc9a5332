/*
 * Takes a still photo and hands it to a CaptureCallback. startCapture stores the callback,
 * remembers the screen that is showing and shows a CameraCaptureScreen bound to this controller.
 * That screen later calls deliverFrame with JPEG bytes, or calls stopCapture. Both restore the
 * remembered screen, and deliverFrame also decodes the bytes and passes the image and the raw
 * bytes to the callback. commandAction handles the OK command on the stored form: it takes a
 * 640x480 JPEG snapshot through the video control, stops the player and delivers the frame the
 * same way.
 */
package unnamed;

import com.zalvira.gui.Application;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraController implements CommandListener {
  private CaptureCallback callback;

  // screen that was showing before the capture screen, restored afterwards
  private Callback task;

  public final void startCapture(CaptureCallback callback) {
    this.callback = callback;

    CameraCaptureScreen screen = new CameraCaptureScreen(this);
    // The current screen must be read before show, or the capture screen itself would be
    // remembered as the screen to return to.
    task = Callback.getCurrent();
    Callback.show(screen);
  }

  /**
   * The earlier screen is restored before the callback runs, so anything the callback shows will
   * replace it. frame must not be null, because its length is read.
   */
  public final void deliverFrame(byte[] frame) {
    if(task != null) {
      Callback.show(task);
    }

    if(callback != null) {
      Image image = ImageDecoder.createImage(frame, 0, frame.length);
      callback.onCapture(image, frame);
    }
  }

  public final void stopCapture() {
    if(task != null) {
      Callback.show(task);
    }
  }
  
  
  private Form form;
  private Displayable previousDisplayable;
  
  private Player player;
  private VideoControl videoControl;


  /**
   * Acts only on events from the stored form. Any command other than OK skips the capture, and the
   * form is still dismissed and cleared below.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if(displayable == form) {
      if(command.getCommandType() == Command.OK) {
        try {
          System.out.println("Capturing image");
          
          class CaptureThread extends Thread {
            public byte[] frame;
            public void run() {
              try {
                System.out.println("Capturing image ended");
                frame = getVideoControl(CameraController.this).getSnapshot("encoding=jpeg&width=640&height=480");
              }
              catch(Exception e) {
                System.out.println(e.getMessage());
              }
            }
          }
          
          CaptureThread thread;
          (thread = new CaptureThread()).start();
          // join blocks this thread until the snapshot call returns. If the snapshot threw, frame
          // stays null, the decode below throws, the outer catch logs it, and the callback is not
          // called.
          thread.join();
          
          // The player is stopped and closed before the callback runs, so the callback sees the
          // camera already released.
          player.stop();
          player.close();
          System.out.println("Video capture ended");

          if(callback != null) {
            Image image = ImageDecoder.createImage(thread.frame, 0, thread.frame.length);
            callback.onCapture(image, thread.frame);
          }
        }
        catch(Exception e) {
          System.out.println(e.getClass());
          System.out.println(e.getMessage());
          e.printStackTrace();
        }
      }
      
      // This runs whether or not the capture succeeded, so the user always leaves the form.
      Application.getInstance()._getDisplay().setCurrent(previousDisplayable);
      form = null;
    }
  }

  /**
   * Static accessor that lets the local CaptureThread class read videoControl.
   */
  private static VideoControl getVideoControl(CameraController cameraController) {
    return cameraController.videoControl;
  }
}
