/*
 * Builds XML text in a buffer through startTag, attribute, text and endTag, escaping attribute
 * values and text. While tagPending is set, a start tag stays open so attributes can follow. The
 * next startTag, text or toXml closes it with '>', while endTag closes it as an empty element. A
 * stack of open names lets endTag write the matching closing tag.
 */
import java.util.EmptyStackException;
import java.util.Stack;

public final class XmlWriter {

    private Stack openTags = new Stack();
    private boolean tagPending = false;
    private StringBuffer buffer = new StringBuffer( 1024 );

    private void appendChar( int val )
    {
       this.buffer.append( (char) val );
    }

    private void append( String text )
    {
       this.buffer.append( text );
    }

    public final void reset()
    {
       this.buffer.setLength( 0 );
    }

    public final String toXml()
    {
       if( this.tagPending )
       {
          this.appendChar( 62 );
          this.tagPending = false;
       }

       return this.buffer.toString();
    }

    /**
     * Codes 60 and 62 are '<' and '>'; a previous start tag still pending is closed first.
     */
    public final void startTag( String tag )
    {
       if( this.tagPending )
          this.appendChar( 62 );

       this.appendChar( 60 );
       this.append( tag );
       this.openTags.push( tag );
       this.tagPending = true;
    }

    /**
     * A null value writes nothing; otherwise the pair is written as name="value" with the value
     * escaped.
     */
    public final void attribute( String attr, String value )
    {
       if( value != null )
       {
          this.appendChar( 32 );
          this.append( attr );
          this.append( "=\"" );
          this.escape( value );
          this.appendChar( 34 );
       }
    }

    public final void endTag()
    {
       try
       {
          // With no open tag, pop throws EmptyStackException and nothing is written. startTag("a")
          // then endTag gives <a/>, while adding text("x") between them gives <a>x</a>.
          String tag = (String)this.openTags.pop();
          if( this.tagPending )
          {
             this.append( "/>" );
             this.tagPending = false;
          }
          else
          {
             this.append( "</" );
             this.append( tag );
             this.appendChar( 62 );
          }

       }
       catch( EmptyStackException e )
       {
       }
    }

    public final void text( String text )
    {
       if( this.tagPending )
       {
          this.appendChar( 62 );
          this.tagPending = false;
       }

       this.escape( text );
    }

    /**
     * Quotes, apostrophes, ampersands and angle brackets become entities; every other character is
     * copied unchanged.
     */
    private void escape( String text )
    {
       for( int i = 0; i < text.length(); ++i )
       {
          char ch;
          switch( ch = text.charAt( i ) )
          {
             case '\"':
                this.append( "&quot;" );
                continue;
             case '&':
                this.append( "&amp;" );
                continue;
             case '\'':
                this.append( "&apos;" );
                continue;
             case '<':
                this.append( "&lt;" );
                continue;
             case '>':
                this.append( "&gt;" );
                continue;

          }
          this.appendChar( ch );
       }

    }

}
