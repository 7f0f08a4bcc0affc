package com.talsatro.trip.jtk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

/**
 * The Interface TField represents field in one tuple of one record. 
 * <p><strong>Example:</strong> For the field <code>"BSC"</code> in record
 * <code>ABC</code>, there is a <code>TField</code> for every tuple of the
 * field <code>"BSC"</code> in record <code>ABC</code>.</p> 
 * 
 */
public interface TField {

    /**
     * Gets the field name.
     * 
     * @return Title of field
     */
    String getName();

    /**
     * Gets the data size.
     * 
     * @return Size of value in bytes
     * 
     * @throws TRIPException the TRIP exception
     */
    int getSize() throws TRIPException;

    /**
     * Gets the data size depending on subfield position.
     * 
     * @param subfieldNo Subfield position
     * 
     * @return Size of chosen subfield in bytes
     * 
     * @throws TRIPException the TRIP exception
     */
    int getSize(int subfieldNo) throws TRIPException;

    /**
     * Gets the field number.
     * 
     * @return Number of the field
     */
    int getFieldNumber();

    /**
     * Gets the type number.
     * 
     * @return Type number of the field
     */
    int getTypeNumber();

    /**
     * Gets the type name.
     * 
     * @return Type title of the field
     */
    String getTypeName();

    /**
     * Gets the index of last subfield.
     * 
     * @return Index of last subfield
     * 
     * @throws TRIPException the TRIP exception
     */
    int getLastSub() throws TRIPException;

    /**
     * Gets the value of field.
     * 
     * @return Full value of field
     * @throws TRIPException the TRIP exception
     */
    String getValue() throws TRIPException;

    /**
     * Gets the value depending on subfield position.
     * 
     * @param subfieldNo Subfield position
     * 
     * @return Value of chosen subfield
     * 
     * @throws TRIPException the TRIP exception
     */
    String getValue(int subfieldNo) throws TRIPException;

    /**
     * Gets the value of date field.
     * 
     * @return Value of the date field
     * 
     * @throws TRIPException the TRIP exception
     * @throws ParseException Unknown date format
     */
    Date getDateValue() throws TRIPException, ParseException;

    /**
     * Gets the value of a date subfield.
     * 
     * @param subfieldNo Subfield position
     * 
     * @return Value of the date subfield
     * 
     * @throws TRIPException the TRIP exception
     * @throws ParseException Unknown date format
     */
    Date getDateValue(int subfieldNo) throws TRIPException, ParseException;

    /**
     * Gets the value as an integer.
     * 
     * @return Integer value
     * @throws TRIPException the TRIP exception
     */
    int getIntValue() throws TRIPException;

    /**
     * Sets the value.
     * 
     * @param newValue New value of the field
     * @throws TRIPException the TRIP exception
     */
    void setValue(String newValue) throws TRIPException;

    /**
     * Sets the value depending on subfield.
     * 
     * @param subfieldNo Subfield position
     * @param newValue New value of the subfield
     * @throws TRIPException the TRIP exception
     */
    void setValue(int subfieldNo, String newValue) throws TRIPException;

    /**
     * Sets the value with an int. 
     * 
     * @param newValue New value of field as an integer
     * @throws TRIPException the TRIP exception
     */
    void setValue(int newValue) throws TRIPException;

    /**
     * Clear field and set value with date.
     * 
     * @param newValue New value of the field as a date
     * @throws TRIPException the TRIP exception
     */
    void setValue(Date newValue) throws TRIPException;

    /**
     * Sets the value of subfield.
     * 
     * @param subfieldNo Subfield position
     * @param newValue New value of the field
     * @throws TRIPException the TRIP exception
     */
    void setValue(int subfieldNo, Date newValue) throws TRIPException;

    /**
     * Copy field value from InputStream.
     * 
     * @param istream InputStream instance where data is read from
     * 
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    void copyFromStream(InputStream istream) throws TRIPException, IOException;

    /**
     * Erases value of field.
     * 
     * @throws TRIPException the TRIP exception
     */
    void eraseValue() throws TRIPException;

    /**
     * Erases value of subfield.
     * 
     * @param subfieldNo Subfield position
     * @throws TRIPException the TRIP exception
     */
    void eraseValue(int subfieldNo) throws TRIPException;

    /**
     * Gets bitmask of search and fetch flags for field.
     * 
     * @return Bitmask of search and fetch flags
     */
    int getFlags();

    /**
     * Gets number of paragraphs in field.
     * 
     * @return Number of paragraphs in field
     * 
     * @throws TRIPException the TRIP exception
     */
    int getParagraphCount() throws TRIPException;

    /**
     * Gets number of sentences in field.
     * 
     * @return Number of sentences in field
     * 
     * @throws TRIPException the TRIP exception
     */
    int getSentenceCount() throws TRIPException;

    /**
     * Gets number of subfields in field.
     * 
     * @return Number of subfields in field
     * 
     * @throws TRIPException the TRIP exception
     */
    int getSubFieldCount() throws TRIPException;

    /**
     * Gets value of global subfield delimiter (empty if not set).
     * 
     * @return Value of global subfield delimiter
     */
    String getSubFieldDelimiter();

    /**
     * Sets value of global subfield delimiter (NULL will remove previous
     * delimiter).
     * 
     * @param subdelim Delimiter value
     */
    void setSubFieldDelimiter(String subdelim);

    /**
     * Copy the field value from a file.
     * 
     * @param srcFileName Name of the file you want to copy data from
     * 
     * @throws IOException IO exception
     * @throws SecurityException Open file for access was denied
     * @throws TRIPException the TRIP exception
     */
    void copyFromFile(String srcFileName) throws IOException,
        SecurityException, TRIPException;

    /**
     * Copy the whole field content to a file.
     * 
     * @param destFileName Name of the file you want to copy data to
     * 
     * @throws IOException IO exception
     * @throws SecurityException Open file for access was denied
     * @throws TRIPException the TRIP exception
     */
    void copyToFile(String destFileName) throws IOException,
        SecurityException, TRIPException;

    /**
     * Copy value from input file and extract plain text.
     * 
     * @param inputFilePath Path and name of input file
     * @param fileName Name of file with optional path (relative)
     * 
     * @return Integer field format after text extraction
     * 
     * @throws IOException IO exception
     * @throws SecurityException Access was denied
     * @throws TRIPException the TRIP exception
     */
    int copyFromFileExtractText(String inputFilePath, String fileName)
        throws IOException, SecurityException, TRIPException;

    /**
     * Copy value from input stream and extract plain text.
     * 
     * @param inputStream Path and name of input file
     * @param dataSize Size of data that can be read from inputStream
     * @param fileName Name of file with optional path (relative)
     * 
     * @return Integer field format after text extraction
     * 
     * @throws TRIPException the TRIP exception
     */
    int copyFromExtractText(InputStream inputStream, long dataSize,
        String fileName) throws TRIPException;

    /**
     * Copy value from input file and extract plain text.
     * 
     * @param inputFile Input file
     * @param fileName Name of file with optional path (relative)
     * 
     * @return Integer field format after text extraction
     * 
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    int copyFromExtractText(File inputFile, String fileName)
        throws TRIPException, IOException;

    /**
     * Copy field value into an HTML file.
     * 
     * @param destFile Name of the file you want to copy data to
     * @param title Title for HTML file
     * @param cssURL URL for a user-define css (optional)
     * @param encoding Character encoding
     * @return Number of bytes copied to output file
     * @throws TRIPException the TRIP exception
     */
    public int copyToHTMLFile(String destFile, String title, String cssURL,
            String encoding) throws TRIPException;

    /**
     * Permanently extracts plain text from complex input data to given file.
     * @param fileName Name of output file with optional relative path
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    void extractText(String fileName) throws TRIPException, IOException;

    /**
     * Permanently extracts plain text from complex input data to given buffer.
     * @param buffer Buffer for output data
     * @throws TRIPException the TRIP exception
     */
    public void extractText(byte[] buffer) throws TRIPException;

    /**
     * Gets the whole field content to a byte array.
     * @return Destination of content
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    byte[] copyToBuffer() throws TRIPException, IOException;

    /**
     * Gets the whole field content to OutputStream.
     * @param os Destination of content
     * @return A reference to output stream
     *
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    OutputStream copyToOutputStream(OutputStream os)
        throws TRIPException, IOException;

    /**
     * Gets the whole field content to a file.
     * @param outputFile Destination of content
     *
     * @throws IOException IO exception
     * @throws TRIPException the TRIP exception
     */
    void copyToFile(File outputFile)
        throws IOException, TRIPException;

    /**
     * Copy field value from buffer and extract plain text.
     * 
     * @param buffer Buffer with source data
     * @param ofs Offset of data in buffer
     * @param len Length of data
     * @param fileName Filename with optional relative path for guessing data
     *                 format 
     * 
     * @return Integer field format after text extraction
     * 
     * @throws IOException IO exception
     * @throws TRIPException the TRIP exception
     */
    int copyFromBuffer(byte[] buffer, int ofs, int len, String fileName)
        throws TRIPException, IOException;

    /**
     * Converts contents of the field to HTML format.
     * @param htFile Name of the output file
     * @param encoding Charset name to be used
     * @param htFormat HTML format ID
     * @param title Content of header title tag
     * @param cssURL URL for a user-define css (optional)
     *
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    void convertToHTML(String htFile, String encoding, HTFormat htFormat,
        String title, String cssURL) throws TRIPException, IOException;
    /**
     * Converts contents of the field to HTML format.
     * @param htFile File instance representing new file
     * @param htFormat HTML format ID
     * @param title Content of header title tag
     * @param cssURL URL for a user-define css (optional)
     *
     * @throws TRIPException the TRIP exception
     * @throws IOException IO exception
     */
    void convertToHTML(File htFile, HTFormat htFormat, String title,
            String cssURL) throws TRIPException, IOException;
    /**
     * Gets HTML data from a TRIP field and copies it to OutputStream.
     * @param os Destination of content
     * @param htFormat HTML format ID
     * @param title Content of header title tag
     * @param cssURL URL for a user-define css (optional)
     *
     * @throws TRIPException the TRIP exception
     * @throws IOException the IO exception
     */
    void convertToHTML(OutputStream os, HTFormat htFormat, String title,
            String cssURL) throws TRIPException, IOException;

    /**
     * Extracts plain text from complex input data (e.g. MS Word).
     * @param inputStream Input stream to read data from
     * @param dataSize Size of data that can be read from inputStream
     * @param charset Character encoding of output data
     * @param title Content of header title tag
     * @param cssURL URL for a user-define css (optional)
     * @throws TRIPException the TRIP exception
     */
    public void extractContent(InputStream inputStream, long dataSize,
            String charset, String title, String cssURL)
        throws TRIPException;
}
