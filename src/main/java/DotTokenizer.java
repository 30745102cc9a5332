/**
 * Splits text at each '.', one token per call, with position -1 marking the end. "a.b" yields "a",
 * "b", then null, and a trailing dot gives a final empty token: "a." yields "a" and "".
 */
public final class DotTokenizer {
    private String text;
    private int position;
    
    public DotTokenizer(String text) {
        this.text = text;
        this.position = 0;
    }
    
    public final boolean hasMore() {
        return this.position != -1;
    }
    
    public final String nextToken() {
        if (this.position == -1) {
            return null;
        }
        int dotIndex = this.text.indexOf('.', this.position);
        if (dotIndex == -1) {
            String remaining = this.text.substring(this.position);
            this.position = -1;
            return remaining;
        }
        String token = this.text.substring(this.position, dotIndex);
        this.position = dotIndex + 1;
        return token;
    }
}
