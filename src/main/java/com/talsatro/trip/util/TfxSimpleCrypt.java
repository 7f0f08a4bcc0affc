package com.talsatro.trip.util;

import java.lang.reflect.Array;

/**
 * Combination of Base64 encoding and character shifting
 * to achieve unreadable output.
 */
public class TfxSimpleCrypt
{
    /**
     * Enctypts given string using password.
     * @param strText Text to be encrypted
     * @param strPwd Encryption password
     * @return Encrypted text.
     */
    public static String encryptText( String strText, String strPwd )
    {
        // One byte per char. Only the low 8 bits of char plus password char are kept. For example,
        // 'A'(65) + 'b'(98) = 163, stored as 0xA3.
        byte[] bac = new byte[strText.length()];
        
        int bacix  = 0, pwdlen = strPwd.length();
        if (pwdlen > 0)
        {
            for ( int i = 0; i < strText.length(); i++ )
            {
                int c         = (int )strText.charAt( i );
                int idx       = i % pwdlen;
                c += (int )strPwd.substring( idx ).charAt( 0 );
                bac[bacix++] = (byte )( c & 0x0FF );
            }
        }
        else
            bac = strText.getBytes();

        return textify(bac);
    }

    /**
     * Decrypts text using password
     * @param strText Text to be decrypted.
     * @param strPwd Decryption password
     * @return Decrypted text.
     */
    public static String decryptText( String strText, String strPwd )
    {
        StringBuffer strBuf = new StringBuffer();
        byte[] baText = binify( strText );
        // The byte is signed, so 0xA3 reads as -93. Then -93 - 98 = -191, and -191 & 0xFF = 65,
        // which is 'A' again. An empty password gives plain Base64 using the default charset.
        if ( strPwd.length() > 0 )
        {
            for ( int i = 0; i < Array.getLength( baText ); i++ )
            {
                int c = (int )baText[i];
                int idx = i % strPwd.length();
                c -= (int )strPwd.substring( idx ).charAt( 0 );
                strBuf.append( (char )( c & 0x0FF ) );
            }
        }
        else
            strBuf.append( new String( baText ) );

        return strBuf.toString();
    }

    /**
     * Converts binary byte array into Base-64 string.
     */
    private static String textify( byte[] ba )
    {
        char[] caB64 = Base64.encode( ba );
        return new String( caB64 );
    }
    
    /**
     * Converts Base-64 string to binary byte array
     */
    private static byte[] binify( String str )
    {
        char[] caB64 = new char[str.length()];
        str.getChars( 0, str.length(), caB64, 0 );
        return Base64.decode( caB64 );
    }

    /**
     * Encrypts the first argument with the second, then decrypts it to show the round trip.
     */
    public static void main(String[] args)
    {
        if ( Array.getLength( args ) < 2 )
        {
            System.out.println( "USAGE: TfxSimpleCrypt text password" );
            return;
        }

        String strCrypt = encryptText( args[0], args[1] );
        System.out.println( "Encrypted: '" + strCrypt+"'" );
        String strNormal = decryptText( strCrypt, args[1] );
        System.out.println( "Decrypted: '" + strNormal+"'" );
    }
}
