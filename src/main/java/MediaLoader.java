import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;

public final class MediaLoader extends Thread {

    private String url;
    
    private ContactsPanel owner;
    
    public MediaLoader(ContactsPanel owner, String url)
    {
        this.owner = owner;
        this.url = url;
    }
    
    public void run()
    {
        int index = url.indexOf("http://");
        
        if (index == -1)
        {
            return;
        }
        
        int endIndex = url.indexOf(" ", index);
        if (endIndex == -1)
        {
            return;
        }

        String uri = url.substring(index, endIndex);
        long start;
        HttpConnection ct = null;
        DataInputStream dis = null;
        
        try
        {
            this.owner.playing = true;
            start = new Date().getTime();
            
            // Download the media only if it is not cached yet
            NamedData nd = (NamedData)owner.cache.get(uri);
            if (nd == null)
            {
                String httpUrl;
                if (uri.indexOf("?") == -1)
                {
                    httpUrl = new StringBuffer(String.valueOf(uri)).append("?action=download").toString();
                }
                else
                {
                    httpUrl = new StringBuffer(String.valueOf(uri)).append("&action=download").toString();
                }

                ct = (HttpConnection)Connector.open(httpUrl);
                int response = ct.getResponseCode();

                // Any status other than 200 aborts through the catch below, and nothing is cached.
                if (response != HttpConnection.HTTP_OK)
                {
                    throw new IOException(new StringBuffer("HTTP response code: ").append(response).toString());
                }

                String contentType = ct.getType();
                System.out.println(new StringBuffer("Playback message Type ").append(contentType).toString());

                dis = ct.openDataInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Reads one byte at a time until end of stream, holding the whole body in memory.
                for (int ch; (ch = dis.read()) != -1; baos.write(ch))
                {
                }

                // The stream and connection are closed and set to null here, so the finally block
                // does not close them a second time.
                if (dis != null)
                {
                    dis.close();
                    dis = null;
                }

                if (ct != null)
                {
                    ct.close();
                    ct = null;
                }

                // Downloaded bytes are counted only when the owner has a listener set.
                if (owner.listener != null)
                {
                    Instango.connection.addRead(baos.size());
                }

                nd = new NamedData(owner);
                nd.data = baos.toByteArray();
                nd.name = contentType;

                // The key is the address without the download parameter, which matches the lookup
                // above, so a later play of the same message skips the network.
                owner.cache.put(uri, nd);
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(nd.data);

            // The cached content type string is passed as the player's content type.
            owner.messagePlayer = Manager.createPlayer(bais, nd.name);

            owner.messagePlayer.addPlayerListener(owner);
            // A player moves through realize and prefetch before start, so this order walks the
            // player through each state in turn.
            owner.messagePlayer.realize();
            owner.messagePlayer.prefetch();
            owner.messagePlayer.start();
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException e)
                {
                }
            }

            if (ct != null)
            {
                try
                {
                    ct.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
