package com.talsatro.trip.jtk;

/**
 * A TRIP command or reply packet: the encode and decode operations that
 * TRIPapi, TcpConnection and CallResult use on the wire data.
 */
interface NetPacket
{
    public int getCommandNumber();

    public byte[] getBytes();

    public int length();

    public void setPos(int x);

    public short decodeShort() throws Exception;

    public void encodeInt(int x);

    public int decodeInt() throws Exception;

    public void encodeChar(char c);

    public char decodeChar() throws Exception;

    public void encodeFixString(String s, int len);

    public void encodeString(String s);

    public String decodeString() throws Exception;

    public void encodeShortData(byte[] data);

    public void encodeShortData(byte[] data, int offset, short len);

    public byte[] decodeShortData() throws Exception;

    public void encodeLongData(byte[] data);

    public void encodeLongData(byte[] data, int offset, int len);

    public byte[] decodeLongData() throws Exception;
}
