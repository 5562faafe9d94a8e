/*
 * Parses a string of name=value pairs into a table of lower-cased names and their values, then
 * answers lookups by row or by name. The constructor runs the parse once, and after that the table
 * is only read. Lookups by name scan the rows in order and stop at the first row whose name slot
 * is null. A quoted value with no name before it fills a row that has a null name, and that row
 * hides every row after it from getValueOr.
 */
package com.zalmerix.net.ssl.params;

public final class ParameterParser {
    /**
     * Rows are filled from index 0 upward with no gaps in the index. Unused rows keep null in both
     * slots.
     */
    String[][] pairs;
    String input;

    public ParameterParser( String input ) {
        this.input = input;
        // Room for ten pairs, grown in parse for a longer input; slot 0 of each row holds the
        // lower-cased name and slot 1 holds the value.
        this.pairs = new String[10][2];
        parse();
    }

    // Splits the input into name=value pairs separated by spaces or commas; values may be quoted.
    private void parse() {
        if( input == null )
          return;
        // Trimming removes any trailing separator, so the loop never ends on a run of spaces that
        // would leave an empty token at the end.
        input = input.trim();

        int i = 0;
        int start = 0;
        boolean nameExpected = true;
        boolean inQuotes = false;
        int pos = 0;
        char[] cBuf = input.toCharArray();
        int len = cBuf.length;
        // An input of len characters gets len + 1 rows. A shorter input keeps the ten rows made by
        // the constructor.
        if( len >= pairs.length )
            pairs = new String[len + 1][2];
        while( pos < len ) {
            char c = cBuf[pos];
            // An '=' closes the name that runs from start to here and switches the parser to
            // expect a value.
            if( c == '=' ) {
                pairs[i][0] = ( new String(cBuf, start, pos - start) ).toLowerCase();
                nameExpected = false;
                ++pos;
                start = pos;
                continue;
            }

            if( c == '\"' ) {
                if( inQuotes ) {
                    // A closing quote stores the quoted text as the value, spaces and commas
                    // included, and moves to the next row.
                    pairs[i++][1] = new String(cBuf, start, pos - start);
                    inQuotes = false;
                    nameExpected = true;
                
                    // Skips the spaces and commas after the closing quote, so that the next name
                    // starts at its first real character.
                    for( ; ++pos < len; ) {
                        c = cBuf[pos];
                        if( (c != ' ') &&  (c != ',') )
                            break;
                    }
                 
                    start = pos;
                    continue;
                }
                inQuotes = true;
                ++pos;
                start = pos;
                continue;
            }
            // An unquoted space or comma ends the current token. It is stored as a bare name with
            // no value if no '=' came before it, or else as the value.
            if( (c == ' ') || (c == ',') ) {
                if( inQuotes ) {
                    ++pos;
                    continue;
                }
                if( nameExpected ) 
                    pairs[i++][0] = ( new String(cBuf, start, pos - start) ).toLowerCase();
                else
                    pairs[i++][1] = new String(cBuf, start, pos - start);

                // Skips the whole run of separators. For example, in "a=1, b=2" the comma at index
                // 3 stores "1", and the loop then moves past ", " to 'b' at index 5.
                for(; pos < len; ++pos) {
                    char temp = cBuf[pos];
                    if( (temp != ' ') && (temp != ',') )
                        break;
                }

                start = pos;
                nameExpected = true;
            } else
                ++pos;
        } //end while loop

        // The loop leaves pos at len. Stepping back points pos at the last character, so the final
        // token can be stored in the lines below.
        --pos;
        // A final token longer than one character. A value that ends with a quote has that quote
        // left out.
        if( pos > start ) {
            if( !nameExpected ) {
                char c = cBuf[pos];
                if( c == '\"' )
                    pairs[i++][1] = new String(cBuf, start, pos - start);
                else
                    pairs[i++][1] = new String(cBuf, start, (pos - start + 1));
            } else 
                pairs[i][0] = ( new String(cBuf, start, (pos - start + 1)) ).toLowerCase( );
        }
        else if( pos == start ) {
                // A final token of one character. For "a=1 b", pos and start are both 4, so "b" is
                // stored as a name with no value.
                if( nameExpected ) { //param name
                    pairs[i][0] = ( String.valueOf(cBuf[pos]) ).toLowerCase( );
                } else {     //string parameter
                    if( cBuf[pos] == '\"' )
                        pairs[i++][1] = String.valueOf( cBuf[pos-1] );
                    else
                        pairs[i++][1] = String.valueOf( cBuf[pos] );
                } //end nameExpected
            } //end pos==start
        
    } //end parse( )

    /**
     * Indexes outside the slots give null instead of throwing; unused slots also give null.
     */
    public String getName( int i ) {
        if( (i >=0) && (i < pairs.length) )
            return pairs[i][0];
        else
            return null;
    }

    public String getValueAt( int i ) {
        if( (i >= 0) && (i < pairs.length) )
            return pairs[i][1];
        else
            return null;
    }

    public String getValue( String name ) {
        return getValueOr( name, null );
    }

    /**
     * Names are stored in lower case, so lower-casing the argument makes the match ignore case.
     * The first matching row wins over any duplicate. If the matching row has a null value, null
     * is returned, not the default.
     */
    public String getValueOr( String name, String defaultVal ) {
        String strVal = defaultVal;
        if( name==null )
            return strVal;
        
        name = name.toLowerCase();
        for( int i = 0; i < pairs.length; i++ ) {
        if( pairs[i][0] == null )
        return strVal;
            if( name.equals(pairs[i][0]) ) {
                strVal = pairs[i][1];
                break;
            }
        }
        return strVal;
    }

    /**
     * An absent name yields the default as a string, which parses back to itself. For "port=abc",
     * parseInt throws, and the catch returns defaultVal.
     */
    public int getIntValue( String name, int defaultVal ) { 
        try {
            return Integer.parseInt( getValueOr(name, String.valueOf(defaultVal)) );
        }
        catch( Throwable t ) {
            return defaultVal;
        }
    }
}
