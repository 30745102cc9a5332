import org.junit.Test;
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        Phone.wipe();
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "Instango", "--propertiesjad", new java.io.File("instango.jad").getAbsolutePath() });
        Thread.sleep(1000);
        MessageList ml = new MessageList(new java.util.Vector());
        ml.setBounds(0, 0, 176, 150);
        String pic = "You have received an instango picture message. Click to download http://media.chatapp.example/files/0 #pic#5082#";
        ml.addMessage(pic, "me");
        ml.addMessage(pic, "bob");
        ml.addMessage("see http://www.example.org/x now", "bob");
        for (int i = 0; ml.getLinkHref(i) != null; i++) {
            Bounds b = ml.getLinkBounds(i);
            System.out.println("DBG " + i + " " + b.x + "," + b.y + " " + b.width + "x" + b.height + " scroll " + ml.getScrollOffset() + " content " + ml.getContentHeight() + " " + ml.getLinkHref(i).substring(0, 20));
        }
    }
}
