package com.talsatro.trip.jtk;

import java.util.ArrayList;

/**
  \brief Data transfer class containing the return data from the Server

  The Server calls on the Client send return data between them. The return data is
  divided into the return code, and the return parameters. If there is a String sent
  by the Server in the case of a return code, it will be presented as a string in the
  getMessage() method. Return parameters can be of several types, and thus, the
  method getParameter(String name) returns instances of the Object class. Thus, the
  type for the returned parameter is known only in run-time, and using it requires
  explicit typecasting to Integer, Short, Boolean or depending on the case.

  @see com.talsatro.trip.jtk.Session
  */

public class CallResult {

    private int recvCmdNum;
    private int returnCode;
    private String message;
    
    /**
     * Parameters keep insertion order. Repeated names are allowed, and name lookup returns the
     * first.
     */
    private ArrayList params = new ArrayList();

    protected CallResult(){
    }

    protected CallResult(NetPacket pck) throws Exception {
        init(pck);
    }

    protected void init(NetPacket pck) throws Exception {

        // Decoding skips the first byte, then reads command number (short), return code (int) and
        // message. This order must match the sender.
        pck.setPos(1);
        recvCmdNum = pck.decodeShort();
        returnCode = pck.decodeInt();
        message = pck.decodeString();

    }

    protected void finalize() throws Throwable {
        params.clear();
        params = null;
    }
    
    /**
     * Sets code and message without a packet. The command number keeps its current value, 0 for a
     * new object.
     */
    protected void init(int retcode, String msg){

        returnCode = retcode;
        message = msg;
    }

    /**
     * Each overload wraps the value in a typed holder, and getParameter later returns it boxed.
     */
    protected void addParameter(String name, String value)
    {
        CallResultStringParam p = new CallResultStringParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    protected void addParameter(String name, short value)
    {
        CallResultShortParam p = new CallResultShortParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    protected void addParameter(String name, int value)
    {
        CallResultIntParam p = new CallResultIntParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    protected void addParameter(String name, char value)
    {
        CallResultCharParam p = new CallResultCharParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    protected void addParameter(String name, boolean value)
    {
        CallResultBooleanParam p = new CallResultBooleanParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    protected void addParameter(String name, Object value)
    {
        CallResultObjectParam p = new CallResultObjectParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    protected void addParameter(String name, byte[] value)
    {
        CallResultByteArrayParam p = new CallResultByteArrayParam();
        p.name = name;
        p.value = value;
        params.add(p);
    }

    /**
     * The command number read from the packet, or 0 when the object was filled by init(int,
     * String).
     */
    public int getCommandNumber() {
        
        return recvCmdNum;
    }

    /**
     *  \brief Returns the return code.
     *
     *  This method returns the result code of an operation.
     *  @return Result of the operation.
     */
    public int getReturnCode(){
        return returnCode;
    }

    /**
     *  \brief Returns the message.
     *
     *  When there is a message in return from the Server, a call of this method will return this message.
     *  @return Return message.
     */
    public String getMessage() {
        return message;
    }

    /**
     *  \brief Returns a parameter.
     *
     *  This method retrieves parameters from the Server based on the parameter name. Returns an instance of the
     *  Object class although in reality the actual type depends on the command executed. The types used are:
     *  String, Integer, Short, Boolean, Character, byte[] and Object.
     *  @param name Parameter name to be retrieved.
     *  @return Server command parameter, or null if there is no parameter with this name.
     *
     */
    public Object getParameter(String name) {
        // A linear scan with case-insensitive names, where the first match wins. A null name
        // throws NullPointerException.
        for (int i = 0; i < params.size(); i++){
            CallResultParam p = (CallResultParam)params.get(i);
            if (name.equalsIgnoreCase(p.name)) {
                return p.getValue();
            }
        }
        return null;
    }

    /**
     *  \brief Parameter count.
     *  Returns the number of parameters in this object.
     *  @return Number of parameters.
     */

    public int paramCount() {
        return params.size();
    }


    /**
     *  \brief Returns a parameter.
     *  This method retrieves a specific parameter using an index number in
     *  this CallResult instance. You can get the number of parameters using
     *  paramCount(). A parameter can also be retrieved by its name using the getParameter(String) method.
     *  @param i Parameter to retrieve.
     *  @return Server command parameter.
     *  @exception ArrayIndexOutOfBoundsException
     */


    public Object getParameter(int i)
    throws ArrayIndexOutOfBoundsException {
        // Valid indexes are 0 to paramCount()-1. Others make ArrayList.get throw
        // IndexOutOfBoundsException.
        return ( (CallResultParam) params.get(i)).getValue();
    }
    
    /**
     *  \brief Returns a parameter name.
     *  This method retrieves a parameter name based on a parameter index number.
     *  @param i Parameter position, index.
     *  @return Parameter name.
     *  @exception ArrayIndexOutOfBoundsException
     */

    public String getParameterName(int i)
    throws ArrayIndexOutOfBoundsException {
        return ( (CallResultParam) params.get(i)).name;

    }
}
