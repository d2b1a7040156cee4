package org.pelsatia.gui.text.syntax;

import java.util.regex.Matcher;

/**
 * Splits a text into the tokens described by a syntax attribute list: each match of the list's
 * combined expression is a token, typed with the name of the attribute whose group matched.
 * Text that no expression matches is skipped.
 */
public class Tokenizer
{
    private SyntaxAttributeList attributeList;
    /**
     * Holds the search position between calls, so a Tokenizer walks its text once.
     */
    private Matcher matcher;

    public Tokenizer(SyntaxAttributeList attributeList, String text)
    {
        this.attributeList = attributeList;
        this.matcher = attributeList.getMatcher(text);
    }

    /**
     * @return the next token of the text, or null when the text is exhausted.
     */
    public Token nextToken()
    {
        // A match with no attribute group set is passed over and the search goes on.
        while (matcher.find())
        {
            // attribute i is group i+1 of the combined expression (see SyntaxAttributeList.getExpression)
            for (int i = 0; i < attributeList.getAttributeCount(); i++)
            {
                if (matcher.group(i + 1) != null)
                {
                    // pos is the start offset of the token in the text given to the constructor.
                    return new Token(attributeList.getName(i), matcher.group(), matcher.start());
                }
            }
        }
        return null;
    }

    /**
     * A piece of text with its type name and its position in the tokenized text.
     */
    public static class Token
    {
        public String type;
        public String token;
        public int pos;

        public Token(String type, String token, int pos)
        {
            this.type = type;
            this.token = token;
            this.pos = pos;
        }

        public String getType()
        {
            return type;
        }

        public String getText()
        {
            return token;
        }

        public int getPos()
        {
            return pos;
        }
    }
}
