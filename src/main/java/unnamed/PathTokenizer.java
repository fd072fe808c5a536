/*
 * Walks a string token by token, with position marking where the next search starts; countTokens
 * scans ahead without moving it.
 */
package unnamed;

/**
 * Splits a string at any of the delimiter characters; empty tokens are skipped.
 */
public final class PathTokenizer
{
    private String text;
    private String delimiters;
    private int position;

    public PathTokenizer(String text, String delimiters)
    {
        this.text = text;
        this.delimiters = delimiters;
    }

    private int skipDelimiters(int from)
    {
        while (from < text.length() && delimiters.indexOf(text.charAt(from)) >= 0)
            from++;
        return from;
    }

    private int tokenEnd(int from)
    {
        while (from < text.length() && delimiters.indexOf(text.charAt(from)) < 0)
            from++;
        return from;
    }

    public final boolean hasMoreTokens()
    {
        // Trailing delimiters alone count as no more tokens.
        return skipDelimiters(position) < text.length();
    }

    public final String nextToken()
    {
        // With no token left, start equals the length and an empty string is returned.
        int start = skipDelimiters(position);
        position = tokenEnd(start);
        return text.substring(start, position);
    }

    public final int countTokens()
    {
        int count = 0;
        // For example, "/a//b/" split at "/" gives "a" and "b", so 2.
        int at = skipDelimiters(position);
        while (at < text.length())
        {
            count++;
            at = skipDelimiters(tokenEnd(at));
        }
        return count;
    }
}
