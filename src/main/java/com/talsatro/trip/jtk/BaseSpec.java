package com.talsatro.trip.jtk;

import java.lang.reflect.Field;

/**
 \brief Base specifications.
 */

public class BaseSpec {

    /**
     * Protected, so instances come only from this package or subclasses.
     */
    protected BaseSpec(){
    }

    /** \brief Name of the database. */
    protected String name;
    /** \brief BAF file name. */
    public String baf_file;
    /** \brief BIF file name. */
    public String bif_file;
    /** \brief VIF file name. */
    public String vif_file;
    /** \brief Log file name. */
    public String log_file;

    /** \brief Word characters. */
    public String word_chars;

    /** \brief Primary BAFFIT ASE. */
    public String baffit_ase1;
    /** \brief Secondary BAFFIT ASE. */
    public String baffit_ase2;

    /** \brief Base-specific records. */
    public boolean xml;
    /** \brief Base-specific generic records. */
    public boolean chi_words;
    /** \brief Base-specific automatic reorganization flag. */
    public boolean auto_reorg;
    /** \brief Is base audit enabled. */
    public boolean audit;
    /** \brief Delete log file on delete flag. */
    public boolean log_delete;

    /** \brief PID field name in BAF (NULL if PIDs are not used). */
    public String pid_field;
    /** \brief Identification number for encoding chart. */
    public String char_set;
    /** \brief Field name containing application ID (NULL if appl.IDs are not used). */
    public String appl_id;
    /** \brief Name of the output format to be used with this base (NULL for the default output format). */
    public String output_format;
    /** \brief Name of the entry form to be used with this base (NULL for the default entry form). */
    public String entry_form;
    /** \brief Field name of RID. */
    public String rid_field;    
    /** \brief Base-specific old record count. */
    public String counter_field;
    /** \brief Character folding definitions. */
    public String char_folding;
    /** \brief Database descriptive name. */
    public String base_desc;

    /** \brief Submission queue symbol. */
    public String submit_que;
    /** \brief Submission options. */
    public int submit_opt;
    
    /** \brief Primary submission ASE. */
    public String submit_ase1;
    /** \brief Secondary submission ASE. */
    public String submit_ase2;

    /** Get the name of the database. */
    public String getName() {
        return name;
    }

    /**
     * Writes one name=value line per field declared by the runtime class. getDeclaredFields does
     * not include fields inherited from a superclass.
     */
    public String toString(){

        StringBuffer buffer = new StringBuffer();
        Field [] flds = this.getClass().getDeclaredFields();
        for(int i=0;i<flds.length;i++){
            buffer.append(flds[i].getName());
            buffer.append("=");
            try{
                Class t = flds[i].getType();
                // Only String, int and boolean fields get a value. Other types print "name=" with
                // nothing after it.
                if(t.getName().equals("java.lang.String") || t.getName().equals("int")){

                    // A field not reachable from BaseSpec throws here, and its exception class
                    // name is printed in place of the value. A null String prints "null".
                    buffer.append(flds[i].get(this));
                }
                else if(t.getName().equals("boolean")){
                    
                    buffer.append(flds[i].getBoolean(this));
                }
            }
            catch(Exception ex) {
                buffer.append(ex.getClass().getName());
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

}
